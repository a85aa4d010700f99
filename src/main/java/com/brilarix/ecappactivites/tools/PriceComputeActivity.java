/*
 * Runs a freight price calculator screen. The user picks sender and receiver areas from a wheel
 * picker and can fill in weight, volume, declared value, collect-on-delivery type and amount, and
 * sign-back type. A search then posts a JSON body, and the returned items are drawn as rows. Every
 * network reply arrives on one Handler, which dispatches on msg.arg1: 100 carries price results,
 * and 200 carries the district list, which is fetched the first time an area field is tapped while
 * no provinces are held. The popIndex field is shared state that tells the callbacks which area
 * field or which popup a choice belongs to. The order button is wired only after a search returns
 * items, and it opens either login or draft editing with the current form values.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappdatamodel.PriceItemModel;
import com.brilarix.ecappdatamodel.PriceResultModel;
import com.brilarix.ecappdatamodel.ProvinceModel;
import com.brilarix.ecappdatamodel.ProvinceRepository;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.MtitlePopupWindow;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.brilarix.wheelview.DataPickWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles every click on the screen itself, so onClick dispatches on view id rather than using one
 * listener per view.
 */
public class PriceComputeActivity extends Activity implements View.OnClickListener {

	/**
	 * sDelegateType and sSignType are plain TextViews used as selectors; tapping them opens a
	 * popup list instead of accepting typed input.
	 */
	private TextView tvPosterArea, tvReceiverArea, tvShowMore, sDelegateType,
			sSignType;
	private LinearLayout llFormMore, llPriceList;
	private ImageView ivArrowDown;
	private EditText etVolume, etWeight, etValue, etDelegateAmount;
	private DataPickWheelDialog dataPickWheelDialog;
	private ArrayList<ProvinceModel> provinces;
	private boolean isMore = false;
	/**
	 * postArea and receiveArea hold area codes, not display text, and stay null until the picker
	 * sets them; onSearchClicked refuses to search while either is empty. delegateType holds an
	 * entry of delegateValue.
	 */
	private String postArea, receiveArea, delegateType;
	private LinearLayout loadingView;
	/**
	 * The same result model is reused for every search; the handler clears its list before loading
	 * a new reply.
	 */
	private PriceResultModel priceModel = new PriceResultModel();
	private MtitlePopupWindow mtitlePopupWindow;
	private Animation aRotateUp, aRotateDown;
	/**
	 * Indexed by popIndex, so index 0 must stay the collect-on-delivery labels and index 1 the
	 * sign-back labels. Each label array needs at least as many entries as the matching value
	 * array, because one popup position indexes both.
	 */
	private final int textRids[] = { R.array.DelegateText, R.array.SignText };
	/**
	 * The popup position maps to the agent_type string that is sent; for example, position 1 sends
	 * "110". Entry 2, "0", is the default that viewDidLoad sets.
	 */
	String delegateValue[] = { "100", "110", "0" };
	/**
	 * Each value equals its position, so sign_back carries the chosen popup position directly.
	 */
	int returnBillValue[] = { 0, 1, 2 };
	/**
	 * popIndex is 0 or 1 and is written both by area taps (0 sender, 1 receiver) and by showPopup
	 * (0 delegate, 1 sign); each callback reads it as it stands when the user makes a choice.
	 */
	private int returnBillType, popIndex = 0;
    //起始时间
    private double actDate;
    //结束时间
    private double endDate;
	
    /** 友盟统计 使用 */
    @Override
    public void onResume() {
        super.onResume();
        // Page tracking is paired: onPageStart here matches onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onPageStart("PriceComputeActivity");
        MobclickAgent.onResume(this);
        // 获取当前开始时间
        actDate=AppHelper.getDoubleFromDateTime(new Date());
    }

    /** 友盟统计 使用 */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PriceComputeActivity");
        // actDate comes from the most recent onResume, so each visible period of the screen is
        // reported once as a start and end pair under request code 117.
        MobclickAgent.onPause(this);
        //获取当前离开时间
        endDate=AppHelper.getDoubleFromDateTime(new Date());
        // 调用保存上一页面浏览时间方法
        WebDataRequest.doPost(117, actDate, endDate);
    }
    
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 回调 */
	private Handler handler = new Handler() {
		// Runs on the main thread. The loading view is hidden first, so a failed or malformed
		// reply also removes the spinner.
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			String responseText = data.getString("ResponseText");
			loadingView.setVisibility(View.GONE);
			// msg.what 0 marks a completed request; any other code, or a body that fails
			// validateJsonResponse, ends in the generic error toast instead of parsing.
			if (msg.what == 0
					&& WebDataRequestHelper
							.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper
						.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(responseJson,
						PriceComputeActivity.this)) {
					try {
						JSONArray ja = null;
						ProvinceModel province = null;
						// arg1 is the request code passed to requestGet or requestPost, and it
						// routes the reply to the matching case.
						switch (msg.arg1) {
						case 100:
							// Clearing first keeps results from an earlier search out of the list
							// that loadData redraws.
							priceModel.priceList.clear();
							JSONArray json = responseJson
									.getJSONArray("detail");
							priceModel.loadWithJson(json);
							loadData();
							break;
						case 200:
							// Each district object is parsed into the in-memory list and also
							// stored as raw JSON in ProvinceRepository, so later screens can load
							// the list without another request.
							ja = responseJson.getJSONArray("detail");
							for (int i = 0; i < ja.length(); i++) {
								province = new ProvinceModel();
								province.loadWithJson(ja.getJSONObject(i));
								provinces.add(province);
								ProvinceRepository.addProvince(ja
										.getJSONObject(i).toString());
							}
							// The picker opens for whichever field set popIndex when it was
							// tapped.
							showAreaPicker();
							break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				AppHelper.ShowToast(getResources().getString(
						R.string.toast_text10));
			}
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_price_compute);

		// Runs once after the layout is set, because every findViewById below depends on it.
		viewDidLoad();
	}

	public void viewDidLoad() {
		// 初始化界面元素
		tvShowMore = (TextView) findViewById(R.id.show_more);
		// 设置下划线
		tvShowMore.setPaintFlags(tvShowMore.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		tvShowMore.setOnClickListener(this);
		llFormMore = (LinearLayout) findViewById(R.id.form_more);
		ivArrowDown = (ImageView) findViewById(R.id.arrow_down);
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void LeftBtnClicked() {
				finish();
			}

			@Override
			public void RightBtnClicked() {
			}
		});
		((Button) findViewById(R.id.priceCompute_btnSearch))
				.setOnClickListener(this);

		// 初始化动画元素
		initAnimation();
		tvPosterArea = (TextView) findViewById(R.id.priceCompute_posterArea);
		tvReceiverArea = (TextView) findViewById(R.id.priceCompute_receiverArea);
		llPriceList = (LinearLayout) findViewById(R.id.priceCompute_priceList);
		etWeight = (EditText) findViewById(R.id.priceCompute_weight);
		etVolume = (EditText) findViewById(R.id.priceCompute_volume);
		etValue = (EditText) findViewById(R.id.priceCompute_value);
		etDelegateAmount = (EditText) findViewById(R.id.priceCompute_delegateAmount);

		// 代收货款类型：初始化
		sDelegateType = (TextView) findViewById(R.id.priceCompute_delegateType);
		// The shown label index 2 must match delegateValue[2] below, or the text and the submitted
		// value would disagree until the user picks again.
		sDelegateType.setText(getResources()
				.getStringArray(R.array.DelegateText)[2]);
		delegateType = delegateValue[2];
		// 签收返单类型：初始化
		sSignType = (TextView) findViewById(R.id.priceCompute_signType);
		// Sign-back defaults to position 0 for both label and value.
		sSignType
				.setText(getResources().getStringArray(R.array.SignText)[0]);
		returnBillType = returnBillValue[0];

		// 事件监听
		tvPosterArea.setOnClickListener(this);
		tvReceiverArea.setOnClickListener(this);
		sDelegateType.setOnClickListener(this);
		sSignType.setOnClickListener(this);

		// 初始化地区选择器
		provinces = new ArrayList<ProvinceModel>();
		// The list created above is replaced by the repository's; if that holds nothing, the first
		// area tap downloads the districts.
		provinces = ProvinceRepository.getProvinces();
		// 异步加载控件
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	/** 初始化动画 */
	private void initAnimation() {
		aRotateUp = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		aRotateDown = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
	}

	@Override
	public void onClick(View v) {
		// The keypad is hidden before any action, so popups and pickers are not covered by it.
		AppHelper.HideSoftPad(this);
		switch (v.getId()) {
		case R.id.show_more:// 更多页面
			if (isMore) {
				hideMore();
			} else {
				showMore();
			}
			// The flag flips after the animation starts, so it always records the state just
			// shown.
			isMore = !isMore;
			break;
		case R.id.priceCompute_posterArea:
		case R.id.priceCompute_receiverArea:
			// popIndex must be set before the request, because the asynchronous reply opens the
			// picker using this value.
			popIndex = v.getId() == R.id.priceCompute_posterArea ? 0 : 1;
			// An empty list triggers one district download of up to 5000 rows with code 200; the
			// loading view blocks the screen until the handler hides it.
			if (provinces.size() == 0) {
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest
						.requestGet(
								200,
								handler,
								"/system/district_list.jspa?province_code&cit_code&pageSize=5000&page=0&keywords");
			} else {
				showAreaPicker();
			}
			break;
		case R.id.priceCompute_delegateType:
			// 代收货款类型
			showPopup(0);
			break;
		case R.id.priceCompute_signType:
			// 签收返单类型
			showPopup(1);
			break;
		case R.id.priceCompute_btnSearch:
			onSearchClicked();
			break;
		// This id only receives clicks after loadData has attached the listener to a non-empty
		// result.
		case R.id.priceCompute_btnOrder://在线下单
			// Both branches pass the same keys, SignType as an int and the rest as strings. The
			// login path adds loginIn 10 and sends the values as single extras, while the
			// logged-in path wraps them in a Bundle.
			if (!AppConfig.sharedInstance().isUserLogin()) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("loginIn", 10);
				intent.putExtra("PosterCity", tvPosterArea.getText().toString());
				intent.putExtra("ReceiverCity",
						tvReceiverArea.getText().toString());
				intent.putExtra("TotalWeight", etWeight.getText().toString());
				intent.putExtra("Insurance", etValue.getText().toString());
				intent.putExtra("DelegateType", delegateType);
				intent.putExtra("DelegateAmount", etDelegateAmount.getText()
						.toString());
				intent.putExtra("SignType", returnBillType);
				startActivity(intent);
			} else {
				Intent newpage = new Intent(PriceComputeActivity.this,
						DraftEditActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("PosterCity", tvPosterArea.getText()
						.toString());
				bundle.putString("ReceiverCity", tvReceiverArea.getText()
						.toString());
				bundle.putString("TotalWeight", etWeight.getText().toString());
				bundle.putString("Insurance", etValue.getText().toString());
				bundle.putString("DelegateType", delegateType);
				bundle.putString("DelegateAmount", etDelegateAmount.getText()
						.toString());
				bundle.putInt("SignType", returnBillType);
				newpage.putExtras(bundle);
				startActivity(newpage);
			}
			break;
		}
	}

	/** 弹出选择框 */
	private void showPopup(int id) {
		// Overwriting popIndex here also changes which area field a later picker choice would
		// fill, until an area tap sets it again.
		popIndex = id;
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		String texts[] = getResources().getStringArray(textRids[id]);
		for (int i = 0; i < texts.length; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("label", texts[i]);
			data.add(m);
		}
		// The popup is built once and reused, but its data and listener are replaced on every
		// call.
		if (mtitlePopupWindow == null)
			mtitlePopupWindow = new MtitlePopupWindow(this, 1);
		mtitlePopupWindow.setDatasources(data);
		mtitlePopupWindow
				.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {

					@Override
					public void onPopupWindowItemClick(int position) {
						TextView v;
						if (popIndex == 0) {
							v = sDelegateType;
							delegateType = delegateValue[position];
						} else {
							v = sSignType;
							returnBillType = returnBillValue[position];
						}
						v.setText(getResources().getStringArray(
								textRids[popIndex])[position]);
					}
				});
		mtitlePopupWindow.setRoot_masking(findViewById(R.id.root_masking));
		// Both popups anchor to sDelegateType at the bottom of the window, whichever field was
		// tapped.
		mtitlePopupWindow.showAtLocation(sDelegateType, Gravity.BOTTOM, 0, 0);
	}

	/** 显示地区选择框 */
	private void showAreaPicker() {
		// The dialog is built only once, from the provinces held at that moment, and needs at
		// least one province.
		if (dataPickWheelDialog == null) {
			if (provinces.size() > 0)
				dataPickWheelDialog = new DataPickWheelDialog(this, provinces,
						1);
		}
		// 没有地区数据时无法显示选择框
		if (dataPickWheelDialog == null) {
			// With no district data no dialog exists yet, so the tap does nothing.
			return;
		}
		dataPickWheelDialog
				.setOnChangedListener(new DataPickWheelDialog.OnChangedListener() {
					@Override
					public void onChanged(int pi, int ci, int ai) {
						String s = new StringBuilder(String.valueOf(provinces
								.get(pi).ProvinceName))
								.append("-")
								.append(provinces.get(pi).CityList.get(ci).CityName)
								.append("-")
								.append(provinces.get(pi).CityList.get(ci).AreaList
										.get(ai).AreaName).toString();
						if (popIndex == 0) {
							tvPosterArea.setText(s);
							postArea = provinces.get(pi).CityList.get(ci).AreaList
									.get(ai).AreaCode;
						} else {
							tvReceiverArea.setText(s);
							receiveArea = provinces.get(pi).CityList.get(ci).AreaList
									.get(ai).AreaCode;
						}
						// The dialog is closed only after a full three-level choice has been
						// applied.
						dataPickWheelDialog.dismiss();
					}
				});
		dataPickWheelDialog.showAtLocation(tvPosterArea,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/** 显示更多选项 */
	private void showMore() {
		llFormMore.setVisibility(View.VISIBLE);
		ivArrowDown.startAnimation(aRotateUp);
	}

	/** 隐藏更多选项 */
	private void hideMore() {
		llFormMore.setVisibility(View.GONE);
		ivArrowDown.startAnimation(aRotateDown);
	}

	/** 查询价格 */
	private void onSearchClicked() {
		// 校验发货地区
		if (AppHelper.isNullOrEmpty(postArea)) {
			AppHelper.ShowToast("请选择发货城市！");
			return;
		}
		// 校验到达地区
		if (AppHelper.isNullOrEmpty(receiveArea)) {
			AppHelper.ShowToast("请选择到达城市！");
			return;
		}
		// 校验货物重量
		String weight = etWeight.getText().toString();
		// Weight, volume, insurance and collect amount are optional: an empty field passes, and
		// only non-empty text that fails the check stops the search. Areas are checked first.
		if (!AppHelper.isNullOrEmpty(weight) && !AppHelper.isNumber(weight)) {
			AppHelper.ShowToast("请输入正确的货物重量！");
			return;
		}
		// 校验货物体积
		String volume = etVolume.getText().toString();
		// Volume uses its own check because it may be a plain number or a length*width*height
		// expression, as the toast text says.
		if (!AppHelper.isNullOrEmpty(volume) && !AppHelper.isVolume(volume)) {
			AppHelper.ShowToast("请输入正确的货物体积（数字或长*宽*高）！");
			return;
		}
		// 校验保价声明
		String insurance = etValue.getText().toString();
		if (!AppHelper.isNullOrEmpty(insurance) && !AppHelper.isNumber(insurance)) {
			AppHelper.ShowToast("请输入正确的保价声明！");
			return;
		}
		// 校验代收货款
		String delegateAmount = etDelegateAmount.getText().toString();
		if (!AppHelper.isNullOrEmpty(delegateAmount)
				&& !AppHelper.isNumber(delegateAmount)) {
			AppHelper.ShowToast("请输入正确的代收货款！");
			return;
		}

		// The %f fields print six decimals, so 12.5 becomes "12.500000", and they always use a
		// dot as decimal separator. The numbers are quoted as JSON strings, while sign_back is a
		// bare integer.
		String body = String.format(Locale.US,
				"{\"leavedAreaCode\":\"%s\",\"arrivedAreaCode\":\"%s\","
						+ "\"weight\":\"%f\",\"volume\":\"%f\",\"insured_money\":\"%f\",\"agent_type\":\"%s\",\"agent_money\":\"%f\","
						+ "\"sign_back\":%d}", postArea, receiveArea,
				AppHelper.computeNumber(weight),
				AppHelper.computeNumber(volume),
				AppHelper.computeNumber(insurance), delegateType,
				AppHelper.computeNumber(delegateAmount), returnBillType);
		// 调用接口
		loadingView.setVisibility(View.VISIBLE);
		// Code 100 routes the reply to the price branch of the handler, which refills priceModel
		// and calls loadData.
		WebDataRequest.requestPost(100,
				handler, "/tools/price_compute.jspa", body);
	}

	/** 加载数据 */
	public void loadData() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Old rows are removed first, so repeated searches replace the list instead of stacking
		// it.
		llPriceList.removeAllViews();
		llPriceList.setBackgroundResource(R.drawable.round_rect_background);
		// With no items the order button is hidden, so no order can start from an empty result.
		if (priceModel.priceList.size() <= 0) {
			// 无结果
			TextView tv = new TextView(this);
			tv.setText("亲，该网点暂未开通相关业务，换个网点试一下吧");
			llPriceList.addView(tv);
			((Button) findViewById(R.id.priceCompute_btnOrder))
					.setVisibility(View.GONE);
		} else {
			// 有结果
			((Button) findViewById(R.id.priceCompute_btnOrder))
					.setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.priceCompute_btnOrder))
					.setOnClickListener(this);
			// 未填写重量和体积时只显示不带时效的items
			if (AppHelper.isNullOrEmpty(etWeight.getText().toString())
					&& AppHelper.isNullOrEmpty(etVolume.getText().toString())) {
				// With neither weight nor volume filled in, each item shows its unit price, start
				// price and delivery time. The start price is truncated to an int, so 35.8 shows
				// as 35. The fallback text is used only when both PriceList and DaysCost are
				// empty.
				for (int i = 0; i < priceModel.priceList.size(); i++) {
					PriceItemModel pim = priceModel.priceList.get(i);
					LinearLayout ll = (LinearLayout) inflater.inflate(
							R.layout.public_price_list_item, null);
					TextView tvName = (TextView) ll
							.findViewById(R.id.price_mode);
					tvName.setText(pim.ShippingMode);
					// The right padding keeps the mode name apart from the content text in the
					// row.
					tvName.setPadding(0, 0, 10, 0);
					TextView tvContent = (TextView) ll
							.findViewById(R.id.price_content);
					String strContent = "详细价格与时效请咨询当地营业部";
					if (!AppHelper.isNullOrEmpty(pim.PriceList)
							|| !AppHelper.isNullOrEmpty(pim.DaysCost)) {
						strContent = String
								.format("单价：%s\n起运价：%d\n时效：%s", pim.PriceList,
										(int) pim.ShippingPrice, pim.DaysCost);
					}
					tvContent.setText(strContent);
					llPriceList.addView(ll);
				}
			} else {
				// 根据有无价格显示对应的带时效的items
				for (int i = 0; i < priceModel.priceList.size(); i++) {
					LinearLayout ll;
					PriceItemModel pim = priceModel.priceList.get(i);
					// Items missing TransCost or with CountMoney 0 get the plain layout with the
					// fallback text. Other items use the time layout, which puts TransCost in the
					// days slot and shows CountMoney truncated, so 128.6 becomes "128元".
					if (AppHelper.isNullOrEmpty(pim.TransCost)
							|| pim.CountMoney == 0) {
						// 无金额显示
						ll = (LinearLayout) inflater.inflate(
								R.layout.public_price_list_item, null);
						TextView tvName = (TextView) ll
								.findViewById(R.id.price_mode);
						tvName.setText(pim.ShippingMode);
						tvName.setPadding(0, 0, 10, 0);
						TextView tvContent = (TextView) ll
								.findViewById(R.id.price_content);
						String strContent = "详细价格与时效请咨询当地营业部";
						tvContent.setText(strContent);
					} else {
						// 有金额显示
						ll = (LinearLayout) inflater.inflate(
								R.layout.public_price_time_item, null);
						TextView tvName = (TextView) ll
								.findViewById(R.id.price_mode);
						tvName.setText(pim.ShippingMode);
						TextView tvDays = (TextView) ll
								.findViewById(R.id.price_days);
						tvDays.setText(pim.TransCost);
						TextView tvAmount = (TextView) ll
								.findViewById(R.id.price_amount);
						tvAmount.setText(new StringBuilder(String.valueOf(
								(int) pim.CountMoney)).append("元").toString());
					}
					llPriceList.addView(ll);
				}
			}
		}
	}
}
