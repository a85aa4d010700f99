/*
 * Adds or edits one sender address (type 0) or receiver address (any other type). The intent's
 * operation picks the mode. With 1, the selected model is loaded from Session and the screen
 * starts read-only; any other value starts editable with a blank model. doSubmit validates the
 * fields, builds a JSON body and posts it with tag 100 for an add or 200 for an edit. The shared
 * handler finishes on 100, locks the fields again on 200, and on 300 fills the province list for
 * the area picker. The picker sets areaName and areaCode, and doSubmit sends them.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.PosterModel;
import com.brilarix.ecappdatamodel.ProvinceModel;
import com.brilarix.ecappdatamodel.ProvinceRepository;
import com.brilarix.ecappdatamodel.ReceiverModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.brilarix.wheelview.DataPickWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditActivity extends Activity implements View.OnClickListener
{
	private PageTopBar topbar;
	private LinearLayout loadingView;
	/**
	 * 0 selects the sender address; any other value selects the receiver address.
	 */
	private int type;
	/**
	 * 1 means editing an existing entry; any other value adds a new one.
	 */
	private int operation = 0;
	/**
	 * Whether the inputs accept text. It also decides whether the right top-bar button submits or
	 * only unlocks the fields.
	 */
	private boolean editable = true;
	
	private PosterModel poster;
	private ReceiverModel receiver;
	
	private EditText etName;
	private EditText etTel;
	private EditText etAddr;
	private ImageView btnArea;
	private TextView tvArea;
	
	/**
	 * Set from the loaded model or by the area picker. areaName is validated and shown; both
	 * values are sent.
	 */
	private String areaName;
	private String areaCode;
	
	/**
	 * Taken from ProvinceRepository. When that list is empty, onClick fetches the data from the
	 * server.
	 */
	private ArrayList<ProvinceModel> provinces;
	/**
	 * Built lazily by showPicker once provinces exist, then reused for every later opening.
	 */
	private DataPickWheelDialog dataPickWheelDialog;

	@Override
	public void finish()
	{
		// -1 is Activity.RESULT_OK, returned on every call to finish, including the top bar's left
		// button and a successful add.
		setResult(-1);
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_edit);
		viewDidLoad();
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("AddressEditActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("AddressEditActivity");
		MobclickAgent.onPause(this);
	}
	
	public void viewDidLoad()
	{
		// Both extras default to 0, which means a new sender address.
		type = getIntent().getIntExtra("type", 0);
		operation = getIntent().getIntExtra("operation", 0);
		
		topbar = (PageTopBar)findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener(){
			@Override
			public void RightBtnClicked() {
				// While editable, the right button submits. While read-only, it only unlocks the
				// fields; a successful edit reply (tag 200) locks them again.
				if (editable)
					doSubmit();
				else
				{
					editable = !editable;
					setEditable();
				}
			}
			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		
		etName = (EditText)findViewById(R.id.addressDetail_name);
		etTel = (EditText)findViewById(R.id.addressDetail_phone);
		etAddr = (EditText)findViewById(R.id.addressDetail_locAddress);
		
		tvArea = (TextView)findViewById(R.id.addressDetail_area);
		tvArea.setOnClickListener(this);
		btnArea = (ImageView)findViewById(R.id.addressDetail_btnAddArea);
		btnArea.setOnClickListener(this);
				
		if (type == 0)
		{
			topbar.setTitle(getString(R.string.text_poster_address));
			poster = new PosterModel();
			
			if (operation == 1)
			{
				editable = false;
				// Replaces the blank model with the entry another screen stored in Session under
				// this key.
				poster = (PosterModel)Session.getSession().get("SelectedPoster");
				loadPoster();
			}
		}
		else
		{
			topbar.setTitle(getString(R.string.text_receiver_address));
			receiver = new ReceiverModel();
			
			if (operation == 1)
			{
				editable = false;
				receiver = (ReceiverModel)Session.getSession().get("SelectedReceiver");
				loadReceiver();
			}
		}
		
		// Runs after any load, so the initial lock state follows operation.
		setEditable();
		
		provinces = new ArrayList<>();
		// The empty list created above is replaced by the repository's result.
		provinces = ProvinceRepository.getProvinces();
		
		loadingView = (LinearLayout)findViewById(R.id.loading_view);
	}
	
	/**
	 * Applies the editable flag to every input and the area button. It also swaps the right button
	 * label between done and edit.
	 */
	public void setEditable()
	{
		etName.setEnabled(editable);
		etTel.setEnabled(editable);
		etAddr.setEnabled(editable);
		btnArea.setClickable(editable);
		
		if (editable)
		{
			btnArea.setVisibility(View.VISIBLE);
			tvArea.setEnabled(true);
			tvArea.setTextColor(getResources().getColor(R.color.black_color));
			topbar.setRightText("完成");
		}
		else
		{
			btnArea.setVisibility(View.INVISIBLE);
			tvArea.setEnabled(false);
			tvArea.setTextColor(getResources().getColor(R.color.gray_color));
			topbar.setRightText("编辑");
		}
	}
	
	public void loadPoster()
	{
		etName.setText(poster.RealName);
		
		// The mobile number is preferred; the landline is shown only when the mobile number is
		// null or empty.
		String tel = poster.MobilePhone;
		if (AppHelper.isNullOrEmpty(tel))
			tel = poster.Telephone;
		etTel.setText(tel);
		
		etAddr.setText(poster.PosterAddress);
		areaName = poster.PosterAreaName;
		areaCode = poster.PosterAreaCode;
		tvArea.setText(areaName);
	}
	
	public void loadReceiver()
	{
		etName.setText(receiver.RealName);
		
		// Same mobile-then-landline choice as loadPoster.
		String tel = receiver.MobilePhone;
		if (AppHelper.isNullOrEmpty(tel))
			tel = receiver.Telephone;
		etTel.setText(tel);
		
		etAddr.setText(receiver.ReceiverAddress);
		areaName = receiver.ReceiverAreaName;
		areaCode = receiver.ReceiverAreaCode;
		tvArea.setText(areaName);
	}
	
	// Escapes user input placed inside a JSON string literal
	private static String escapeJson(String value)
	{
		// Null passes through, and String.format then writes it as the text null.
		if (value == null)
			return null;
		// Backslashes are doubled first so that the backslashes added for quotes and line breaks
		// are not doubled again. For example, a"b becomes a\"b, and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	public void doSubmit()
	{
		String name = etName.getText().toString();
		// Name, phone, area and address are required only for a sender (type 0).
		if (type == 0 && AppHelper.isNullOrEmpty(name))
		{
			AppHelper.ShowToast("请输入姓名！");
			return;
		}
		
		String telephone = etTel.getText().toString();
		if (type == 0 && AppHelper.isNullOrEmpty(telephone))
		{
			AppHelper.ShowToast("请输入电话！");
			return;
		}
		String mphone = "";
		// A number that passes the mobile check moves to mobile_phone and telephone is sent empty;
		// otherwise it stays in telephone. For example, a landline leaves mphone as "".
		if (AppHelper.isMobileNO(telephone))
		{
			mphone = telephone;
			telephone = "";
		}
		
		if (type == 0 && AppHelper.isNullOrEmpty(areaName))
		{
			AppHelper.ShowToast("请选择城市！");
			return;
		}
		
		String address = etAddr.getText().toString();
		if (type == 0 && AppHelper.isNullOrEmpty(address))
		{
			AppHelper.ShowToast("请输入详细地址！");
			return;
		}
		
		// Catches a receiver submitted with every field blank, since the checks above only apply
		// to type 0.
		if (AppHelper.isNullOrEmpty(name) && AppHelper.isNullOrEmpty(telephone) &&
				AppHelper.isNullOrEmpty(mphone) && AppHelper.isNullOrEmpty(address) &&
				AppHelper.isNullOrEmpty(areaName))
		{
			AppHelper.ShowToast("你还没有填写任何信息");
			return;
		}
		
		// Tag 100 marks an add and 200 an edit; the handler reacts differently to each.
		int tag = 100;
		String url = "";
		String params = "";
		if (type == 0)
		{
			String appendParam = "";
			if (operation == 1)
			{
				tag = 200;
				url = "/member/poster_edit.jspa";
				// For an edit, the item id with a trailing comma fills the leading %s, so it
				// becomes the first JSON member. For an add it is empty and the object starts with
				// real_name.
				appendParam = String.format("\"item_id\":\"%s\",", poster.ItemId);
			}
			else
				url = "/member/poster_add.jspa";
	
			// Sender bodies carry fixed departure codes and is_default false.
			params = String.format("{%s\"real_name\":\"%s\",\"mobile_phone\":\"%s\",\"telephone\":\"%s\",\"poster_area_code\":\"%s\",\"poster_area_name\":\"%s\",\"poster_address\":\"%s\",\"departure_area_code\":\"%s\",\"departure_branch_code\":\"%s\",\"is_default\":%b}",
						appendParam, escapeJson(name), escapeJson(mphone), escapeJson(telephone), areaCode, areaName, escapeJson(address), "2233", "3344", false);
		}
		else
		{
			String appendParam = "";
			if (operation == 1)
			{
				tag = 200;
				url = "/member/receiver_edit.jspa";
				appendParam = String.format("\"item_id\":\"%s\",", receiver.ItemId);
			}
			else
				url = "/member/receiver_add.jspa";
	
			params = String.format("{%s\"real_name\":\"%s\",\"mobile_phone\":\"%s\",\"telephone\":\"%s\",\"receiver_area_code\":\"%s\",\"receiver_area_name\":\"%s\",\"receiver_address\":\"%s\"}",
					appendParam, escapeJson(name), escapeJson(mphone), escapeJson(telephone), areaCode == null ? "" : areaCode, areaName == null ? "" : areaName, escapeJson(address));
		}
		
		// The loading overlay stays up until the handler runs, and the handler hides it for every
		// reply.
		loadingView.setVisibility(View.VISIBLE);
		WebDataRequest.requestPost(tag, handler, url, params);
	}
	
	@Override
	public void onClick(View view)
	{
		// The keyboard is hidden before the picker can cover the screen.
		AppHelper.HideSoftPad(this);
		switch(view.getId())
		{
		case R.id.addressDetail_btnAddArea:
		case R.id.addressDetail_area:
			// With no provinces cached, the district list is requested with tag 300, and the
			// picker opens when that reply arrives.
			if (provinces.size() == 0)
			{
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest.requestGet(300, handler, "/system/district_list.jspa?province_code&cit_code&pageSize=5000&page=0&keywords");
			}
			else
				showPicker();
			break;
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			String json = msg.getData().getString("ResponseText");
			loadingView.setVisibility(View.GONE);
			
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(json)) {
				JSONObject response = WebDataRequestHelper.getJsonObject(json);
				if (WebDataRequestHelper.validateJsonObject(response, AddressEditActivity.this)) {
					try
					{
						switch(msg.arg1)
						{
						case 100:
							// Add succeeded: finish returns RESULT_OK to the caller.
							finish();
							break;
						case 200:
							// Edit succeeded: editable was true at submit time, so this returns
							// the screen to read-only.
							editable = !editable;
							setEditable();
							break;
						case 300:
							// Each entry is parsed into the in-memory list and also handed to
							// ProvinceRepository as its JSON text.
							JSONArray array = response.getJSONArray("detail");
							for (int i = 0; i < array.length(); i++)
							{
								ProvinceModel p = new ProvinceModel();
					                	p.loadWithJson(array.getJSONObject(i));
								provinces.add(p);
								ProvinceRepository.addProvince(array.getJSONObject(i).toString());
							}
							showPicker();
							break;
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			} else {
				// On a failed request or invalid body, only a toast is shown and the screen stays
				// open.
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}

			super.handleMessage(msg);
		}
	};
	
	public void showPicker()
	{
		// The dialog is built once, and only when provinces is non-empty.
		if (dataPickWheelDialog == null && provinces.size() > 0)
		{
			dataPickWheelDialog = new DataPickWheelDialog(this, provinces, 3);
			dataPickWheelDialog.setOnChangedListener(new DataPickWheelDialog.OnChangedListener(){
				@Override
				public void onChanged(int indexProvince, int indexCity, int indexArea) {
					// The three wheel indexes pick a province, its city and that city's area. For
					// example, indexes 0, 1, 2 give "Province-City-Area" from those entries plus
					// the area's code. The dialog then closes.
					areaName = provinces.get(indexProvince).ProvinceName +
							"-" + provinces.get(indexProvince).CityList.get(indexCity).CityName +
							"-" + provinces.get(indexProvince).CityList.get(indexCity).AreaList.get(indexArea).AreaName;
					areaCode = provinces.get(indexProvince).CityList.get(indexCity).AreaList.get(indexArea).AreaCode;
					tvArea.setText(areaName);
					dataPickWheelDialog.dismiss();
				}
			});
		}
		
		// When provinces is still empty no dialog exists, and nothing opens.
		if (dataPickWheelDialog != null)
			dataPickWheelDialog.showAtLocation(btnArea, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
