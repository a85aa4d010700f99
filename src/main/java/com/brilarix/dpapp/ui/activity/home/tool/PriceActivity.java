/*
 * Shipping price and delivery-time lookup screen. The user picks a sending area and a receiving
 * area through a shared city dialog, and may enter weight, volume, insured value, a
 * collect-on-delivery type and amount, and a return-receipt mode. The confirm button checks these
 * inputs and then posts them as JSON to the price endpoint. The province list is loaded once and
 * kept in a field for later dialogs, and codeInt records which city row opened the dialog so the
 * shared callback stores the right area code. Results are shown with one of two adapters, chosen
 * by whether weight or volume was entered.
 */
package com.brilarix.dpapp.ui.activity.home.tool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.HomeToolPriceBean;
import com.brilarix.dpapp.domain.ProvinceBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.ABViewUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.adapter.HomeToolPriceAdapter;
import com.brilarix.dpapp.ui.adapter.HomeToolPriceMoreAdapter;
import com.brilarix.dpapp.ui.view.AddressCityDialog;
import com.brilarix.dpapp.ui.view.BottomDialog;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//运价时效
public class PriceActivity extends BaseKeyBoardActivity implements View.OnClickListener{
	private TextView sendCity;
	private TextView receiptCity;
	private LinearLayout moreLayout;
	private TextView type;
	private TextView back;
	private EditText kg;
	private EditText cm;
	private EditText kgMore;
	private Button ok;
	
	private ListView listView;
	private LinearLayout priceLayout;
	private TextView priceLine;
	private EditText price;
	private ImageView img;
	private ImageView moreImg;//价格明细箭头
	
	private BottomDialog bottomDialog;

	/**
	 * Read only inside cityDialog's confirm callback, so it must be set before initCity opens the
	 * dialog.
	 */
	private int codeInt = 0;//城市onclick标记，0发货城市1收货城市
	private String sendCityCode;	//发货区域编码
	private String receiptCityCode;	//收货区域编码
	
	private TextView tv_no_weight; //无货重，无报价详情
	private TextView tv_yes_weight; //有货重，无报价详情
	
	private HomeToolPriceAdapter homeToolPriceAdapter;
	private HomeToolPriceMoreAdapter homeToolPriceMoreAdapter;
	
	private ScrollView scrollView;
	
	private List<ProvinceBean> provinceList;
	
	/**
	 * Holds the position picked in the return-receipt dialog as text ("0", "1" or "2"); okHttp
	 * parses it to an int for sign_back.
	 */
	private String backCode = "0";	//返单方式
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_tool_price);
		initView();
	}
	public void initView() {
		sendCity = (TextView) findViewById(R.id.price_city_send);
		receiptCity = (TextView) findViewById(R.id.price_city_receipt);
		moreLayout = (LinearLayout) findViewById(R.id.price_more_layout);
		type = (TextView) findViewById(R.id.price_more_type);
		back = (TextView) findViewById(R.id.price_more_back);
		
		kg = (EditText) findViewById(R.id.price_kg);
		cm = (EditText) findViewById(R.id.price_cm);
		kgMore = (EditText) findViewById(R.id.price_more_kg);
		ok = (Button) findViewById(R.id.price_ok);
		
		listView = (ListView) findViewById(R.id.price_list);
		priceLayout = (LinearLayout) findViewById(R.id.price_more_price_layout);
		priceLine = (TextView) findViewById(R.id.price_more_price_line);
		price = (EditText) findViewById(R.id.price_more_price);
		img = (ImageView) findViewById(R.id.price_list_img);
		moreImg = (ImageView) findViewById(R.id.price_more_img);
		
		scrollView = (ScrollView) findViewById(R.id.price_scroll);
		
		tv_no_weight = (TextView) findViewById(R.id.tv_no_weight);
		tv_yes_weight = (TextView) findViewById(R.id.tv_yes_weight);
		
		findViewById(R.id.price_exit).setOnClickListener(this);
		findViewById(R.id.price_right).setOnClickListener(this);
		findViewById(R.id.price_city_send_layout).setOnClickListener(this);
		findViewById(R.id.price_city_receipt_layout).setOnClickListener(this);
		findViewById(R.id.price_more).setOnClickListener(this);
		findViewById(R.id.price_more_type_layout).setOnClickListener(this);
		findViewById(R.id.price_more_back_layout).setOnClickListener(this);
		ok.setOnClickListener(this);
		
		// Starting state: the collection amount row stays hidden until a type other than "无" is
		// chosen, confirm stays disabled until both area codes exist, and the result arrow stays
		// hidden until a non-empty result arrives.
		priceLayout.setVisibility(View.GONE);
		priceLine.setVisibility(View.GONE);
		ok.setEnabled(false);
		img.setVisibility(View.GONE);
		moreImg.setImageResource(R.drawable.icon_triangle_red_top);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.price_exit:
			finish();
			break;
		case R.id.price_right:
			Intent intent = new Intent(this, MakeOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.price_city_send_layout:
			codeInt = 0;
			initCity(sendCity);
			break;
		case R.id.price_city_receipt_layout:
			codeInt = 1;
			initCity(receiptCity);
			break;
		case R.id.price_more:
			// Toggles the extra options panel and flips the arrow to match, pointing up while open
			// and down while closed.
			if (moreLayout.getVisibility() == View.GONE) {
				moreLayout.setVisibility(View.VISIBLE);
				moreImg.setImageResource(R.drawable.icon_triangle_red_top);
			}else {
				moreLayout.setVisibility(View.GONE);
				moreImg.setImageResource(R.drawable.icon_triangle_red_bottom);
			}
			break;
		case R.id.price_more_type_layout:
			// Order matters: position 2 ("无") hides the amount row, and okHttp maps the shown text
			// back to agent_type codes.
			final String[] types = new String[]{"三日退","即日退","无"};
			// A new dialog is built on each click and kept in the field so the item listener can
			// cancel it.
			bottomDialog = new BottomDialog(this, R.style.gt_dialog, types ,new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					type.setText(types[position]);
					bottomDialog.cancel();
					if (position != 2) {
						priceLayout.setVisibility(View.VISIBLE);
						priceLine.setVisibility(View.VISIBLE);
					}else {
						priceLayout.setVisibility(View.GONE);
						priceLine.setVisibility(View.GONE);
					}
				}
			});
			ABViewUtil.setDialog(this, bottomDialog);
			break;
		case R.id.price_more_back_layout:
			final String[] backs = new String[]{"无需返单","签收单传真返回","签收单原件返回"};
			bottomDialog = new BottomDialog(this, R.style.gt_dialog, backs ,new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					back.setText(backs[position]);
					bottomDialog.cancel();
					// The position becomes the return code, e.g. picking "签收单原件返回" (position 2)
					// sends sign_back 2.
					backCode = position+"";
				}
			});
			ABViewUtil.setDialog(this, bottomDialog);
			break;
		case R.id.price_ok:
			// Checks run in order and stop at the first failure, each with its own toast; the
			// request is sent only when all pass. Insured value is optional, but when entered it
			// must be at least 100 (e.g. "50" is rejected). The collection amount is required and
			// must be at least 10 whenever the type is not "无".
			if (sendCityCode == null || sendCityCode.length() <1) {
				Toast.makeText(this, "请选择发货城市", Toast.LENGTH_SHORT).show();
			}else if (receiptCityCode == null || receiptCityCode.length() <1) {
				Toast.makeText(this, "请选择到达城市", Toast.LENGTH_SHORT).show();
			}else if (kgMore.getText().toString().length() >0 && Double.parseDouble(kgMore.getText().toString()) < 100) {
				Toast.makeText(this, "保价声明不能少于100元", Toast.LENGTH_SHORT).show();
			}else if (!"无".equalsIgnoreCase(type.getText().toString().trim()) && ((price.getText().toString().length()<1)||Double.parseDouble(price.getText().toString()) < 10)) {
				Toast.makeText(this, "代收货款金额不能少于10元", Toast.LENGTH_SHORT).show();
			}else {
				okHttp();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Uses the cached province list when it is non-empty. Otherwise it loads the list through
	 * ProvinceBean.getCityData, showing a loading dialog from onStart to onFinish, and cityDialog
	 * then caches the result.
	 */
	public void initCity(final TextView city) {
		if(provinceList != null && provinceList.size() > 0){
			cityDialog( city,provinceList);
		}else{
			ProvinceBean.getCityData(this,new ProvinceBean.OnDateListening() {
				@Override
				public void onStart() {
					LoadUtil.getInstance().showDialog(getSupportFragmentManager().beginTransaction());
				}
				@Override
				public void onFinish() {
					LoadUtil.getInstance().cancelDialog();
				}
				@Override
				public void onDateListening(List<ProvinceBean> object) {
					cityDialog( city,object);
				}
			});
		}
	}
	
	public void cityDialog(final TextView city,List<ProvinceBean> object){
		// Caching the list here lets later city clicks skip the load.
		provinceList = object;
		LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(object));
		
		AddressCityDialog addressCityDialog = new AddressCityDialog(this, R.style.gt_dialog, object, new AddressCityDialog.OnClickListening() {
			@Override
			public void onOkClick(String cityOne, String cityTwo, String cityThree,String areaCode) {
				city.setText(cityOne + " - " + cityTwo + " - " + cityThree);
				// One callback serves both city rows, and codeInt decides which code field
				// receives areaCode.
				if (codeInt == 0) {
					sendCityCode = areaCode;
				}else {
					receiptCityCode = areaCode;
				}
				LogUtil.logMsg("aaa", "areaCode="+areaCode);
				// Confirm is enabled only once both codes are non-empty, so choosing the first
				// city alone leaves it disabled.
				if (sendCityCode != null && sendCityCode.length() > 0 && 
					receiptCityCode != null && receiptCityCode.length() > 0) {
					ok.setEnabled(true);
				}else {
					ok.setEnabled(false);
				}
			}
		});
		ABViewUtil.setDialog(this, addressCityDialog);
	}
	
	//网络请求运费
	private void okHttp(){
		// The map only gathers values to fill the JSON template below; its keys match the
		// template's fields.
		final Map<String, Object> params = new HashMap<String, Object>();
		params.put("arrivedAreaCode", receiptCityCode);
		params.put("leavedAreaCode", sendCityCode);
		params.put("sign_back", Integer.parseInt(backCode));
		//不管有没有值，都必须传两个字段给后台
		final String kgStr = kg.getText().toString().trim();
		final String cmStr = cm.getText().toString().trim();
		
		// An empty weight or volume is sent as "0.000000", so both fields are always present.
		if(kgStr != null && kgStr.length() > 0){
			params.put("weight", kg.getText().toString().trim());
		}else{
			params.put("weight", "0.000000");
		}
		
		if(cmStr != null && cmStr.length() > 0){
			params.put("volume", cm.getText().toString().trim());
		}else{
			params.put("volume", "0.000000");
		}
		
		//根据保价金额处理是否选保价
		if(kgMore.getText().toString().trim().length()>0){
			// The insured value is formatted to two decimals through df, e.g. "150" becomes
			// "150.00". Empty input sends an empty string.
			params.put("insured_money", df.format(Double.parseDouble(kgMore.getText().toString().trim())));
		}else {
			params.put("insured_money", "");
		}
		
		/**
		 * 代收货款类型（0：无；100：三日退，110：即日退）
		 * 代收货款金额（未填写时设为0.00，无代收货款时设为0.000000）
		 */
		if (!"无".equalsIgnoreCase(type.getText().toString().trim())) {
			// Any type text other than "三日退" maps to "110"; for example, "即日退" gives "110".
			params.put("agent_type", "三日退".equalsIgnoreCase(type.getText().toString().trim())?"100":"110");  
			params.put("agent_money", "".equals(price.getText().toString().trim())?"0.00":price.getText().toString().trim());
		}else{
			params.put("agent_type", "0");
			params.put("agent_money", "0.000000");
		}
		
		//请求体的JSON格式
		String json = "{\"leavedAreaCode\":\"%s\",\"arrivedAreaCode\":\"%s\",\"weight\":\"%s\",\"volume\":\"%s\",\"insured_money\":\"%s\",\"agent_type\":\"%s\",\"agent_money\":\"%s\",\"sign_back\":%s}";
		// Values are placed into the template as they are through %s. sign_back has no quotes
		// around it, so it stays a JSON number.
		json = String.format(json, 
				params.get("leavedAreaCode"),
				params.get("arrivedAreaCode"),
				params.get("weight"),
				params.get("volume"),
				params.get("insured_money"),
				params.get("agent_type"),
				params.get("agent_money"),
				params.get("sign_back")
		);
		
		HttpUtil.addLoad(this);
		HttpUtil.posts(this, "/tools/price_computes.jspa",json,new MyJsonHttpFailureResponseHandler() {
			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					// Only code "1000" counts as success; any other code shows the server's
					// message as a toast.
					if("1000".equals(code)){
						String detail = response.getJSONArray("detail").toString();
						List<HomeToolPriceBean> list = (List<HomeToolPriceBean>) JsonUtil.paraseObject(detail, new TypeToken<List<HomeToolPriceBean>>() {}.getType());
						
						// If weight or volume was entered, results use HomeToolPriceAdapter with
						// the tv_yes_weight hint. If neither was entered, they use
						// HomeToolPriceMoreAdapter with tv_no_weight. Each request builds a fresh
						// adapter that replaces earlier results. An empty list hides the arrow and
						// the hint and shows a toast instead.
						if((kgStr != null && kgStr.length() > 0) || (cmStr != null && cmStr.length() > 0)){
							homeToolPriceAdapter = new HomeToolPriceAdapter(PriceActivity.this);
							listView.setAdapter(homeToolPriceAdapter);
							listView.setBackgroundResource(R.drawable.shape_home_tool_price_list);
							
							homeToolPriceAdapter.setList(list);
							img.setVisibility(View.GONE);
							tv_no_weight.setVisibility(View.GONE);
							if(homeToolPriceAdapter.getCount() != 0){
								tv_yes_weight.setVisibility(View.VISIBLE);
								img.setVisibility(View.VISIBLE);
								img.setImageResource(R.drawable.icon_home_tool_price_top);
							}else{
								tv_yes_weight.setVisibility(View.GONE);
								img.setVisibility(View.GONE);
								ToastUtil.showToast(PriceActivity.this, "没有该时效详情，请去当地营业部了解");
							}
						}else{
							homeToolPriceMoreAdapter = new HomeToolPriceMoreAdapter(PriceActivity.this);
							listView.setAdapter(homeToolPriceMoreAdapter);
							listView.setBackgroundResource(R.drawable.shape_white00ffffff);
							
							homeToolPriceMoreAdapter.setList(list);
							tv_yes_weight.setVisibility(View.GONE);
							if(homeToolPriceMoreAdapter.getCount() != 0){
								tv_no_weight.setVisibility(View.VISIBLE);
								img.setVisibility(View.VISIBLE);
								img.setImageResource(R.drawable.icon_home_tool_price_top);
							}else{
								tv_no_weight.setVisibility(View.GONE);
								img.setVisibility(View.GONE);
								ToastUtil.showToast(PriceActivity.this, "没有该时效详情，请去当地营业部了解");
							}
						}
					}else{
						ToastUtil.showToast(PriceActivity.this, response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		});
		
	}

	/**
	 * Used by okHttp. "###0.00" keeps at least one integer digit and exactly two decimals, so
	 * 99.999 becomes "100.00".
	 */
	DecimalFormat df = new DecimalFormat("###0.00");//格式化小数
}
