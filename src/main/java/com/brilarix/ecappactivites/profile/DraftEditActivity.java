/*
 * Runs the form for creating a shipping order or editing a saved draft, then sends it to the
 * server either as a draft or as a submitted order. viewDidLoad wires the views and calls
 * loadOrder, which fills the form from a Session order, from intent extras or from saved AppConfig
 * defaults. onSubmit copies and validates the fields into mOrder, and editDraft or order turns
 * them into a JSON body for a POST request. Every reply comes back through handler, which routes
 * on the request tag. Area lists are fetched lazily, contact and address-book picks return through
 * onActivityResult, and a shake or the locate button restarts the location client.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.order.OrderSuccessActivity;
import com.brilarix.ecappdatamodel.OrderModel;
import com.brilarix.ecappdatamodel.PosterModel;
import com.brilarix.ecappdatamodel.ProvinceModel;
import com.brilarix.ecappdatamodel.ProvinceRepository;
import com.brilarix.ecappdatamodel.ReceiverModel;
import com.brilarix.ecapphelper.App;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.MtitlePopupWindow;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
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
 * Acts as its own click and sensor listener, so one onClick switch on view id serves every
 * tappable view, and onSensorChanged gets accelerometer events only between onResume's register
 * and onPause's unregister.
 */
public class DraftEditActivity extends Activity implements View.OnClickListener, SensorEventListener {
	private EditText etPosterName, etPosterPhone,
			etReceiverName, etReceiverPhone, etReceiverAddress, etCargoName,
			etCargoQuantity, etCargoWeight, etCargoVolume, etInsurance,
			etDelegateAmount, etRemark, etCouponCode;

	public TextView tvPosterAreaName;
	public TextView tvReceiverAreaName;
	public EditText etPosterAddress;
	private LinearLayout llFormMore, loadingView;
	private ImageView btnAddPosterArea, btnAddReceiverArea, ivArrowDown;
	
	public TextView tvLocationFail;
	
	private TextView sSignType, sDelegateType, sDeliverType, tvShowMore;
	private MtitlePopupWindow mtitlePopupWindow;
	
	private ArrayList<ProvinceModel> provinces;	
	private DataPickWheelDialog dataPickWheelDialog;
	
	private SoundPool soundPool; // 声音池
	private SensorManager sensorMgr;  //传感类
	private Vibrator vibrator;   // 震动类
	
	private String id;		//id号
	
	
	/**
	 * Wall-clock stamps converted to doubles by AppHelper: actDate is set on each resume and
	 * endDate on each pause, and onPause posts both under tag 107.
	 */
	private double	actDate;
	private double	endDate;
	
	/**
	 * 0 means a new order; any other value makes loadOrder read SelectedOrder from Session and
	 * sets the drafts title, while editDraft adds item_id only when it is exactly 1.
	 */
	private int type = 0;
	private boolean isMore = false;

	private OrderModel mOrder = new OrderModel();
	private Animation aRotateUp, aRotateDown;
	
	/**
	 * Indexed by popIndex in showPopup: 0 delegate, 1 sign and 2 deliver choices, 3 and 4 poster
	 * and receiver source menus, 5 the save-on-exit prompt; the order must match the branches in
	 * the popup listener.
	 */
	private final int[] textRids = {R.array.DelegateText, R.array.SignText, R.array.DeliverText, 
			R.array.PosterSelection, R.array.ReceiverSelection, R.array.SaveSelection };
	
	/**
	 * Index i of each array is the server code sent by editDraft for choice i; loadOrder searches
	 * them in reverse to turn a stored code back into an index.
	 */
	private int[] delegateValue = {100, 110, 0};
	private int[] deliverValue = {15, 16, 1};
	
	private String branchCode = "";
	/**
	 * Hold the selected row index, not the server code; viewDidLoad starts them at 2, 0 and 2 to
	 * match the default labels it shows.
	 */
	private int delegateType, signType, deliverType;
	/**
	 * Shared by showPopup, showAreaPicker, getContactInfo and getResponse; a contact or
	 * address-book result is applied to the poster when it is still 3 and to the receiver
	 * otherwise, so it must not change between launching the picker and the result.
	 */
	private int popIndex = 0;
	/**
	 * Set by watcher and never cleared; because loadOrder runs before the watchers are attached,
	 * prefilled values do not count as changes.
	 */
	private boolean isChanged = false;
	public boolean flag = false;

	/**
	 * One instance is attached to every editable field and choice label, so any edit sets
	 * isChanged.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isChanged = true;
		}
	
	};
	
	/**
	 * Created as a field during construction on the main thread, so request replies and the
	 * delayed shake message run there and may touch views; every message first hides loadingView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 处理返回信息  
			String responseText = msg.getData().getString("ResponseText");
			loadingView.setVisibility(View.GONE);
			// The message sent by onSensorChanged three seconds after a shake; it re-enables shake
			// detection.
			if (msg.what == 10) {
				allowShake = true;
			}
			else if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject jsonObject = WebDataRequestHelper.getJsonObject(responseText);
				if (WebDataRequestHelper.validateJsonObject(jsonObject,	DraftEditActivity.this)) {
					try {
						// arg1 is matched against the tags given to WebDataRequest: 100 draft
						// added, 150 draft edited, 200 order submitted, 300/400 area list for
						// poster/receiver, 500 coupon list.
						switch (msg.arg1) {
						case 100:
							finish();
							AppHelper.ShowToast("");
							break;
						case 150:
							// Result code 150 lets the caller tell an edited draft apart from
							// other returns.
							setResult(150);
							finish();
							AppHelper.ShowToast("");
							break;
						case 200:
							// Stores the sender as the default that loadOrder shows on the next
							// new order, then asks the server to delete the draft by id; tag 280
							// has no case here, so its reply only hides the loading view.
							AppConfig config = AppConfig.sharedInstance();
							config.PosterName = mOrder.Poster.RealName;
							config.PosterAddress = mOrder.Poster.PosterAddress;
							config.PosterPhone = mOrder.Poster.MobilePhone;
							config.PosterAreaName = mOrder.Poster.PosterAreaName;
							config.saveToPreference();
							Intent newpage = new Intent(DraftEditActivity.this, OrderSuccessActivity.class);
							WebDataRequest.requestGet(280, handler, "/order/draft_delete.jspa?item_id=" + id);
							startActivity(newpage);
							finish();
							break;
						case 300: //寄件人地区
							// Each province goes into the in-memory list used by the picker and
							// into ProvinceRepository, so later taps with a non-empty list skip
							// the request.
							JSONArray ja1 = jsonObject.getJSONArray("detail");
							for (int i = 0; i < ja1.length(); i++) {
								ProvinceModel province = new ProvinceModel();
								province.loadWithJson(ja1.getJSONObject(i));
								provinces.add(province);
								ProvinceRepository.addProvince(ja1.getJSONObject(i).toString());
							}
							// 0 makes the picker write to the poster area label; case 400 passes 1
							// for the receiver.
							showAreaPicker(0, btnAddPosterArea);
							break;
						case 400: //收件人地区
							JSONArray ja2 = jsonObject.getJSONArray("detail");
							for (int i = 0; i < ja2.length(); i++) {
								ProvinceModel province = new ProvinceModel();
								province.loadWithJson(ja2.getJSONObject(i));
								provinces.add(province);
								ProvinceRepository.addProvince(ja2.getJSONObject(i).toString());
							}
							showAreaPicker(1, btnAddReceiverArea);
							break;
						case 500:
							// Only non-empty coupon codes are listed; choosing a row copies it
							// into etCouponCode. An empty detail array shows a toast instead of
							// the dialog.
							JSONArray detail = jsonObject.getJSONArray("detail");
							if (detail != null && detail.length() > 0) {
								final ArrayList<String> coupons = new ArrayList<String>();
								coupons.clear();
								for (int i = 0; i < detail.length(); i++) {
									String couponCode = AppHelper.computeString(detail.optJSONObject(i).optString("coucode"));
									if (!AppHelper.isNullOrEmpty(couponCode))
										coupons.add(couponCode);
								}
								AlertDialog.Builder dialog = 
										new AlertDialog.Builder(DraftEditActivity.this).setItems(coupons.toArray(new String[0]), new  DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										etCouponCode.setText(coupons.get(which));
										dialog.dismiss();
									}
								});
								dialog.show();
							}
							else {
								AppHelper.ShowToast("");
							}
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else {
				// Reached for any what other than 10 and 0, or when the raw response fails
				// validation; a failure inside validateJsonObject is left to that helper, which is
				// handed this activity.
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DraftEditActivity"); // 统计页面
		MobclickAgent.onResume(this);
		
		//记录时间
		actDate = AppHelper.getDoubleFromDateTime(new Date());
		sensorMgr.registerListener(this, sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		// Retries location only while the failure marker is showing, so returning to the screen
		// after a failed lookup tries again.
		if (tvLocationFail != null && tvLocationFail.getVisibility() == View.VISIBLE) {
			App.mLocationClient.start();
			App.currentActivity = this;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DraftEditActivity"); // 保证 onPageEnd 在 onPause 之前调用
		MobclickAgent.onPause(this);
		
		//记录时间
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		// Sends the time span of this visit, from the last onResume to now, under tag 107.
		WebDataRequest.doPost(107, actDate, endDate);
		// Stops shake detection while the screen is not in front.
		sensorMgr.unregisterListener(this);
	}
	
	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drafts_edit);	
		
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);   //第一个参数为同时播放数据流的最大个数，第二数据流类型，第三为声音质量    
        // onSensorChanged plays this sample by sound id 1.
        soundPool.load(this, R.raw.shake_sound, 1);              // 1为声音优先级
        
        // 载入页面
        viewDidLoad();
	}

	/**
	 * Reads the intent, binds every view, sets default choices, loads the order and only then
	 * attaches the change watcher; sensorMgr and vibrator are fetched here, before onResume first
	 * uses them.
	 */
	public void viewDidLoad() {

		// 判断是否传入网点信息
		if (getIntent().hasExtra("BranchCode")) {
			// A non-empty branchCode is sent as the departure station and also stops loadOrder
			// from prefilling both parties from extras.
			branchCode = getIntent().getStringExtra("BranchCode");
			((TextView) findViewById(R.id.order_branch))
					.setText(""
							+ getIntent().getStringExtra("BranchName"));
		}

		// Defaults to "" when the extra is absent, so the draft-delete URL built after submitting
		// never contains the word null.
		type = getIntent().getIntExtra("type", 0);
		// 获得intent传递进来的参数
		id = (getIntent().getStringExtra("id") == null) ? "" : getIntent()
				.getStringExtra("id").toString();
		
		sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		
		tvLocationFail = (TextView) findViewById(R.id.order_locationMarker);
		// Location is requested once on every open, not only on retry.
		App.mLocationClient.start();
		App.currentActivity = this;
		
		// 显示更多
		tvShowMore = (TextView) findViewById(R.id.show_more);
		tvShowMore.setPaintFlags(tvShowMore.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		tvShowMore.setOnClickListener(this);
		llFormMore = (LinearLayout) findViewById(R.id.form_more);
		ivArrowDown = (ImageView) findViewById(R.id.arrow_down);

		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			// 重写右边按钮点击方法
			public void RightBtnClicked() {
				// Same as the bottom submit button: action 1 enforces the required sender fields.
				onSubmit(1);
			}
			public void LeftBtnClicked() {
				// With unsaved edits the exit prompt (popup 5) offers saving as a draft or
				// discarding; otherwise the screen just closes.
				if (isChanged)
					showPopup(5);
				else 
					finish();
			}
		});

		this.initAnimation();
		// 初始化界面组件
		((ImageView) findViewById(R.id.order_btnAddPoster))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.order_btnAddPosterAddress))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.order_btnAddReceiver))
				.setOnClickListener(this);
		((ImageView) findViewById(R.id.order_btnAddCoupon))
				.setOnClickListener(this);
		
		btnAddPosterArea = (ImageView) findViewById(R.id.order_btnAddPosterArea);
		btnAddPosterArea.setOnClickListener(this);
		tvPosterAreaName = (TextView) findViewById(R.id.order_tvPosterAreaName);
		tvPosterAreaName.setOnClickListener(this);
		etPosterName = (EditText) findViewById(R.id.order_etPosterName);
		etPosterPhone = (EditText) findViewById(R.id.order_etPosterPhone);
		etPosterAddress = (EditText) findViewById(R.id.order_etPosterAddress);
		((EditText) etPosterAddress).setTag("HIDE");
		
		btnAddReceiverArea = (ImageView) findViewById(R.id.order_btnAddReceiverArea);
		btnAddReceiverArea.setOnClickListener(this);
		etCouponCode = (EditText) findViewById(R.id.order_etCouponCode);
		etReceiverName = (EditText) findViewById(R.id.order_etReceiverName);
		etReceiverPhone = (EditText) findViewById(R.id.order_etReceiverPhone);
		etReceiverAddress = (EditText) findViewById(R.id.order_etReceiverAddress);
		tvReceiverAreaName = (TextView) findViewById(R.id.order_tvReceiverAreaName);
		tvReceiverAreaName.setOnClickListener(this);

		etCargoName = (EditText) findViewById(R.id.order_etCargoName);
		etCargoQuantity = (EditText) findViewById(R.id.order_etCargoQuantity);
		etCargoWeight = (EditText) findViewById(R.id.order_etCargoWeight);
		etCargoVolume = (EditText) findViewById(R.id.order_etCargoVolume);

		etInsurance = (EditText) findViewById(R.id.order_etInsurance);
		etDelegateAmount = (EditText) findViewById(R.id.order_delegateAmount);
		etRemark = (EditText) findViewById(R.id.order_etRemark);

		sSignType = (TextView) findViewById(R.id.order_signType);
		// Labels shown here must match the default indices set below: sign row 0, delegate row 2,
		// deliver row 2.
		sSignType.setText(this.getResources().getStringArray(R.array.SignText)[0]);
		sDelegateType = (TextView) findViewById(R.id.order_delegateType);
		sDelegateType.setText(this.getResources().getStringArray(R.array.DelegateText)[2]);
		sDeliverType = (TextView) findViewById(R.id.order_deliverType);
		sDeliverType.setText(this.getResources().getStringArray(R.array.DeliverText)[2]);
		delegateType = 2;
		signType = 0;
		deliverType = 2;
		
		sSignType.setOnClickListener(this);
		sDelegateType.setOnClickListener(this);
		sDeliverType.setOnClickListener(this);
		
		if (type == 0) {
			topbar.setTitle(getString(R.string.text_create_order));
		} else {
			topbar.setTitle(getString(R.string.text_drafts));
		}

		// 载入订单
		this.loadOrder();
		
		sDelegateType.addTextChangedListener(watcher);
		sSignType.addTextChangedListener(watcher);
		sDeliverType.addTextChangedListener(watcher);
		
		etCargoName.addTextChangedListener(watcher);
		etCargoQuantity.addTextChangedListener(watcher); 
		etCargoWeight.addTextChangedListener(watcher);
		etCargoVolume.addTextChangedListener(watcher);
		
		etInsurance.addTextChangedListener(watcher);
		etDelegateAmount.addTextChangedListener(watcher);
		etReceiverName.addTextChangedListener(watcher);
		etReceiverPhone.addTextChangedListener(watcher); 
		etReceiverAddress.addTextChangedListener(watcher);
		tvReceiverAreaName.addTextChangedListener(watcher);
		tvPosterAreaName.addTextChangedListener(watcher);
		etPosterName.addTextChangedListener(watcher);
		etPosterPhone.addTextChangedListener(watcher);
		etPosterAddress.addTextChangedListener(watcher);
		
		provinces = new ArrayList<ProvinceModel>();
		// Uses the repository's stored provinces; when it is empty, the first area tap fetches
		// them and the handler fills this same field.
		provinces = ProvinceRepository.getProvinces();
		
		((Button) findViewById(R.id.btn_Submit)).setOnClickListener(this);
		// Bound last, but nothing reads it until a tap or a reply after viewDidLoad returns.
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	/**
	 * 初始化动画
	 */
	private void initAnimation() {
		aRotateUp = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		aRotateDown = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_tvPosterAreaName:
		case R.id.order_btnAddPosterArea:
			// Fetches the whole district list once (one page of up to 5000) under tag 300, showing
			// the loading view until the handler answers; later taps open the picker directly.
			if (provinces.size() == 0) {
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest.requestGet(300, handler, "/system/district_list.jspa?province_code&cit_code&pageSize=5000&page=0&keywords");
			}
			else showAreaPicker(0, btnAddPosterArea);
		break;
		case R.id.order_btnAddPosterAddress:
			// Vibrates for 500 ms to confirm, marks the address field as the target, then restarts
			// the location client with this activity as current.
			vibrator.vibrate(500);
			((EditText) etPosterAddress).setTag("SHOW");
			App.mLocationClient.start();
			App.currentActivity = this;
		break;
		case R.id.order_tvReceiverAreaName:
		case R.id.order_btnAddReceiverArea:
		// Same as the poster case but tag 400, so the reply opens the picker for the receiver.
		if (provinces.size() == 0) {
			loadingView.setVisibility(View.VISIBLE);
			WebDataRequest.requestGet(400, handler, "/system/district_list.jspa?province_code&cit_code&pageSize=5000&page=0&keywords");
		}
		else showAreaPicker(1, btnAddReceiverArea);
		break;
		case R.id.btn_Submit:
			onSubmit(1);
			break;
		case R.id.order_btnAddReceiver:
			showPopup(4);
			break;
		case R.id.order_btnAddPoster:
			showPopup(3);
			break;
		case R.id.order_delegateType:
			showPopup(0);
			break;
		case R.id.order_signType:
			showPopup(1);
			break;
		case R.id.order_deliverType:
			showPopup(2);
			break;
		case R.id.order_btnAddCoupon:
			// Lists up to 100 usable coupons; the reply is shown as a picker dialog by handler
			// case 500.
			loadingView.setVisibility(View.VISIBLE);
			WebDataRequest.requestGet(500, handler, "/coupon/owned_list.jspa?status=ABLE_USE&page_index=0&page_size=100");
			break;
		case R.id.show_more:
			if (isMore)
				hideMore();
			else showMore();
			break;
		default:
			break;
		}
	}
	
	/**
	 * id selects both the label array from textRids and the branch taken on click; the popup is
	 * built once and reused, and the listener is replaced on each call but reads the popIndex
	 * field at click time.
	 */
	private void showPopup(final int id) {
		// Any view in this window supplies the token needed to close the keyboard, so the poster
		// area button is used for every popup.
		hideSoftInput(btnAddPosterArea);
		popIndex = id;

		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		String[] texts = getResources().getStringArray(textRids[id]);
		for (int i = 0 ; i < texts.length; i++) {
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("label", texts[i]);
            data.add(m);
        }
		
		if (mtitlePopupWindow == null) {
			mtitlePopupWindow = new MtitlePopupWindow(this, 1);
		}
		mtitlePopupWindow.setDatasources(data);
		mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {

			public void onPopupWindowItemClick(int item_position_num) {
				// Exit prompt: row 0 saves as a draft without the required-field checks, row 1
				// closes; any other row does nothing.
				if (popIndex == 5) {
					if (item_position_num == 0) {
						onSubmit(0);
					} else if (item_position_num == 1) {
						finish();
					}
				}
				else if (popIndex < 3) {
					TextView v; 
					if (popIndex == 0) {
						v = sDelegateType;
						delegateType = item_position_num;
					}
					else if (popIndex == 1){
						v = sSignType;
						signType = item_position_num;
					}
					else {
						v = sDeliverType;
						deliverType = item_position_num;
					}
						
					v.setText(getResources().getStringArray(textRids[popIndex])[item_position_num]);
				}
				else {
					Intent newpage;
					int requestCode;
					// Row 0 opens the system contact picker (request 100); any other row opens
					// AddressListActivity in poster (0) or receiver (1) mode (request 200).
					if (item_position_num == 0) {
						newpage = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						requestCode = 100;
					} else {
						newpage = new Intent(DraftEditActivity.this, AddressListActivity.class);
						if (popIndex == 3)
							newpage.putExtra("type", 0);
						else newpage.putExtra("type", 1);
						newpage.putExtra("willBack", true);
						requestCode = 200;
					}
					
					startActivityForResult(newpage, requestCode);
				}
				
			}
		});
		mtitlePopupWindow.setRoot_masking(findViewById(R.id.root_masking));
		// Shown at the bottom of the window; the masking view is handed to the popup before it
		// appears.
		mtitlePopupWindow.showAtLocation(sDelegateType, Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * Builds the wheel dialog on first use only if provinces are loaded, then reuses it; the label
	 * is Province-City-Area, e.g. indices 0, 1, 2 give province 0's name, its city 1's name and
	 * that city's area 2's name joined by hyphens.
	 */
	private void showAreaPicker(final int id, View view) {
		hideSoftInput(view);
		popIndex = id;

		if (dataPickWheelDialog == null && provinces.size() > 0) {
			dataPickWheelDialog = new DataPickWheelDialog(this, provinces, 3);
		}

		dataPickWheelDialog.setOnChangedListener(new DataPickWheelDialog.OnChangedListener() {

			public void onChanged(int provinceIndex, int cityIndex, int areaIndex) {
				String s = provinces.get(provinceIndex).ProvinceName + "-"
						+ provinces.get(provinceIndex).CityList.get(cityIndex).CityName + "-"
						+ provinces.get(provinceIndex).CityList.get(cityIndex).AreaList.get(areaIndex).AreaName;

				// Poster when called with 0, receiver for any other id.
				if (popIndex == 0)
					tvPosterAreaName.setText(s);
				else
					tvReceiverAreaName.setText(s);

				dataPickWheelDialog.dismiss();
			}
		});

		dataPickWheelDialog.showAtLocation(tvPosterAreaName, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers are ignored; 100 is the contact picker and 200 the address list, both
		// launched from showPopup.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100)
				getContactInfo(data);
			else if (requestCode == 200) {
				getResponse();
				
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 获取联系人信息保存
	 * 
	 * @param intent
	 */
	protected void getContactInfo(Intent intent) {
		// For each selected contact row it gathers the phones and the postal street, then fills
		// name and address on the side popIndex names; phones are set directly when there is one,
		// offered in a dialog when there are several, and left untouched when there are none.
		ContentResolver resolver = getContentResolver();
		// 获得选中的联系人
		Cursor cursor = resolver.query(intent.getData(), null, null, null, null);
		while (cursor.moveToNext()) {
			String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			String name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME));
			String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			
			ArrayList<String> phoneNumbers = new ArrayList<String>();
			// 若该联系人存在电话号码
			if (hasPhone.equalsIgnoreCase("1")) {
				phoneNumbers.clear();
				
				// 获取联系人电话
				Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
				
				// 将联系人电话添加到phoneNumbers地址
				while (phones.moveToNext()) {
					// Dashes and spaces are stripped, e.g. "12-34 56" becomes "123456", so the
					// number can match the mobile and phone checks in onSubmit.
					String phoneItem = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("-", "").replaceAll(" ", "");
					phoneNumbers.add(phoneItem);
				}
				phones.close();
			}
	
			// 通过获取的ID来获取地址信息
			Cursor address = getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId, null, null);
			// 地址
			String locaddress = "";
			// Each row overwrites locaddress, so only the last postal address is kept; with none
			// it stays "" and clears the address field.
			while (address.moveToNext()) {
				String currentAddress = address.getString(address
						.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
				locaddress = currentAddress;
			}
			address.close();
			
			if (popIndex == 3) {
				etPosterName.setText(name);
				etPosterAddress.setText(locaddress);
			} else {
				etReceiverName.setText(name);
				etReceiverAddress.setText(locaddress);
			}
			
			// 若联系人电话号码只存在一个，直接改变主界面的电话号码编辑框
			if (phoneNumbers.size() == 1) {
				if (popIndex == 3)
					etPosterPhone.setText(phoneNumbers.get(0));
				else etReceiverPhone.setText(phoneNumbers.get(0) );
			}
			else if(phoneNumbers.size() > 1) {
				// 通过下拉的复选框来选择电话号码
				AlertDialog.Builder dialog = 
					new AlertDialog.Builder(DraftEditActivity.this).setItems(phoneNumbers.toArray(new String[0]),
												new  DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											if (popIndex == 3)
												etPosterPhone.setText(phoneNumbers.get(which));
											else etReceiverPhone.setText(phoneNumbers.get(which));
											dialog.dismiss();
										}
									});
				dialog.show();
			}
		}
		cursor.close(); 
	}
	
	protected void getResponse() {
		// Expects the picked entry in Session under SelectedPoster or SelectedReceiver; the
		// receiver phone falls back to the landline when the mobile is empty, as in loadOrder.
		if (popIndex == 3) {
			PosterModel poster = (PosterModel) Session.getSession().get(
					"SelectedPoster");
			etPosterName.setText(poster.RealName);
			etPosterPhone.setText(poster.MobilePhone);
			tvPosterAreaName.setText(poster.PosterAreaName);
			etPosterAddress.setText(poster.PosterAddress);
		} else {
			ReceiverModel receiver = (ReceiverModel) Session.getSession().get("SelectedReceiver");
			etReceiverName.setText(receiver.RealName);

			String phone = receiver.MobilePhone;
			if (AppHelper.isNullOrEmpty(phone))
				phone = receiver.Telephone;
			etReceiverPhone.setText(phone);

			tvReceiverAreaName.setText(receiver.ReceiverAreaName);
			etReceiverAddress.setText(receiver.ReceiverAddress);
		}
	}
	
	/**
	 * isMore tracks the expanded state so the show-more link toggles; the arrow turns up on open
	 * and down on close.
	 */
	private void showMore() {
		isMore = true;
		llFormMore.setVisibility(View.VISIBLE);
		ivArrowDown.startAnimation(aRotateUp);
	}
	
	private void hideMore() {
		isMore = false;
		llFormMore.setVisibility(View.GONE);
		ivArrowDown.startAnimation(aRotateDown);
	}
	
	
	/**
	 * Returns true when the value is empty, after a toast and moving focus to the field, so
	 * callers return on true.
	 */
	private boolean checkEmpty(View editText, String fieldText, String toastText) {
		boolean res = false;
		if(AppHelper.isNullOrEmpty(fieldText)) {
			AppHelper.ShowToast(toastText);
			editText.requestFocus();
			res = true;
		}
		return res;
	}

	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0); 
	}
	// 载入订单
	private void loadOrder() {
		
		// Editing an existing order: numeric fields equal to 0 are shown empty instead of "0" or
		// "0.0", e.g. CargoQuantity 3 shows "3" and 0 shows nothing.
		if (type != 0) {
			mOrder = (OrderModel) Session.getSession().get("SelectedOrder");
			etPosterName.setText(mOrder.Poster.RealName);
			etPosterPhone.setText(mOrder.Poster.MobilePhone);
			tvPosterAreaName.setText(mOrder.Poster.PosterAreaName);
			etPosterAddress.setText(mOrder.Poster.PosterAddress);
			
			// 若订单带有发件人信息则显示更多
			if (mOrder.Poster != null)
				this.showMore();
			
			etReceiverName.setText(mOrder.Receiver.RealName);
			
			String phone = mOrder.Receiver.MobilePhone;
			if (AppHelper.isNullOrEmpty(mOrder.Receiver.MobilePhone))
				phone = mOrder.Receiver.Telephone;
			etReceiverPhone.setText(phone);
			
			tvReceiverAreaName.setText(mOrder.Receiver.ReceiverAreaName);
			etReceiverAddress.setText(mOrder.Receiver.ReceiverAddress);
	
			// 物品信息
			etCargoName.setText(mOrder.CargoName);
			etCargoQuantity.setText((mOrder.CargoQuantity == 0) ? "" : String.valueOf(mOrder.CargoQuantity));
			etCargoWeight.setText((mOrder.CargoWeight == 0.0) ? "" : String.valueOf(mOrder.CargoWeight));
			etCargoVolume.setText((mOrder.CargoVolume == 0.0) ? "" : String.valueOf(mOrder.CargoVolume));
			etInsurance.setText((mOrder.InsuranceAmount == 0.0) ?"" : String.valueOf(mOrder.InsuranceAmount));
			etDelegateAmount.setText((mOrder.DelegateAmount == 0.0) ? "" :String.valueOf(mOrder.DelegateAmount));
			etRemark.setText(mOrder.Remark);
			
			// Reverse lookup of the stored codes, e.g. DelegateType 110 gives index 1 and
			// DeliverType 16 gives index 1; a code matching no entry keeps the default 2 from
			// viewDidLoad.
			for (int i = 0; i < 3; i++) {   
				if (mOrder.DelegateType == delegateValue[i])
					delegateType = i;
				if (mOrder.DeliverType == deliverValue[i])
					deliverType = i;
			}
			// The modulo keeps the index within 0..2, e.g. SignType 4 gives 1.
			signType = mOrder.SignType % 3;
			
			sDelegateType.setText(this.getResources().getStringArray(R.array.DelegateText)[delegateType]);
			sDeliverType.setText(this.getResources().getStringArray(R.array.DeliverText)[deliverType]);
			sSignType.setText(this.getResources().getStringArray(R.array.SignText)[signType]);
		}
		else {
			// 回加地址信息
			if (this.getIntent().getExtras() != null && AppHelper.isNullOrEmpty(branchCode) && !this.getIntent().hasExtra("CouponCode")) {
				this.showMore();
				Bundle b = this.getIntent().getExtras();
				etPosterName.setText(b.getString("PosterName"));
				etPosterPhone.setText(b.getString("PosterMobile"));
				tvPosterAreaName.setText(b.getString("PosterCity"));
				etPosterAddress.setText(b.getString("PosterAddress"));
				etReceiverName.setText(b.getString("ReceiverName"));
				etReceiverPhone.setText(b.getString("ReceiverMobile"));
				tvReceiverAreaName.setText(b.getString("ReceiverCity"));
				etReceiverAddress.setText(b.getString("ReceiverAddress"));
			}
			else {
				// Otherwise the sender comes from the AppConfig defaults that the handler saves
				// after a successful submit, plus any coupon passed in.
				etPosterName.setText(AppConfig.sharedInstance().PosterName);
				etPosterPhone.setText(AppConfig.sharedInstance().PosterPhone);
				tvPosterAreaName.setText(AppConfig.sharedInstance().PosterAreaName);
				etPosterAddress.setText(AppConfig.sharedInstance().PosterAddress);
				if (this.getIntent().hasExtra("CouponCode")) {
					etCouponCode.setText(this.getIntent().getStringExtra("CouponCode"));
				}
			}
		}
	}
	//提交订单
	private void onSubmit(int action) {

		// 检验其余组件是否为空
		mOrder.Poster.RealName = etPosterName.getText().toString();
		// Action 1 (submit) enforces sender name, mobile, area and address; action 0 (draft) skips
		// those but still runs the format checks below. Fields are written into mOrder one by one,
		// so an early return leaves the earlier fields already updated.
		if (action == 1 && checkEmpty(etPosterName, mOrder.Poster.RealName, ""))
			return;

		String phone = etPosterPhone.getText().toString();
		if (action == 1 && !AppHelper.isMobileNO(phone)) {
			AppHelper.ShowToast("");
			etPosterPhone.requestFocus();
			return;
		}
		mOrder.Poster.MobilePhone = phone;
		
		mOrder.Poster.PosterAreaName = tvPosterAreaName.getText().toString();
		if (action == 1 && checkEmpty(tvPosterAreaName,	mOrder.Poster.PosterAreaName, ""))
			return;
		
		mOrder.Poster.PosterAddress = etPosterAddress.getText().toString();
		if (action == 1 && checkEmpty(etPosterAddress, mOrder.Poster.PosterAddress, ""))
			return;
		mOrder.Receiver.RealName = etReceiverName.getText().toString();

		String receiverPhone = etReceiverPhone.getText().toString();
		// The receiver phone is optional, but when given it must pass as either a landline or a
		// mobile number.
		if (!AppHelper.isNullOrEmpty(receiverPhone) && (!AppHelper.isPhone(receiverPhone) && !AppHelper.isMobileNO(receiverPhone))) {
			AppHelper.ShowToast("");
			etReceiverPhone.requestFocus();
			return;
		}
		// A mobile number fills MobilePhone and clears Telephone; anything else, including empty,
		// goes into Telephone.
		if (AppHelper.isMobileNO(receiverPhone)) {
			mOrder.Receiver.MobilePhone = receiverPhone;
			mOrder.Receiver.Telephone = "";
		}
		else {
			mOrder.Receiver.MobilePhone = "";
			mOrder.Receiver.Telephone = receiverPhone;
		}

		mOrder.Receiver.ReceiverAreaName = tvReceiverAreaName.getText().toString();
		mOrder.Receiver.ReceiverAddress = etReceiverAddress.getText().toString();
		mOrder.CargoName = etCargoName.getText().toString();
		String quantity = etCargoQuantity.getText().toString();
		// Quantity is optional but must be an integer; the parsed number is cast to int.
		if (!AppHelper.isNullOrEmpty(quantity) && !AppHelper.isInteger(quantity)) {
			AppHelper.ShowToast("");
			etCargoQuantity.requestFocus();
			return;
		}
		mOrder.CargoQuantity = (int) AppHelper.computeNumber(quantity);

		String weight = etCargoWeight.getText().toString();
		if (!AppHelper.isNullOrEmpty(weight) && !AppHelper.isNumber(weight)) {
			AppHelper.ShowToast("");
			etCargoWeight.requestFocus();
			return;
		}
		mOrder.CargoWeight = AppHelper.computeNumber(weight);

		String volume = etCargoVolume.getText().toString();
		if (!AppHelper.isNullOrEmpty(volume) && !AppHelper.isVolume(volume)) {
			AppHelper.ShowToast("");
			// Scrolls the field into view before focusing it.
			etCargoVolume.requestRectangleOnScreen(new Rect());
			etCargoVolume.requestFocus();
			return;
		}
		mOrder.CargoVolume = AppHelper.computeNumber(volume);

		String insurance = etInsurance.getText().toString();
		if (!AppHelper.isNullOrEmpty(insurance) && !AppHelper.isNumber(insurance)) {
			AppHelper.ShowToast("");
			return;
		}
		mOrder.InsuranceAmount = AppHelper.computeNumber(insurance);

		String delegateAmount = etDelegateAmount.getText().toString();
		if (!AppHelper.isNullOrEmpty(delegateAmount) && !AppHelper.isNumber(delegateAmount)) {
			AppHelper.ShowToast("");
			return;
		}
		mOrder.DelegateAmount = AppHelper.computeNumber(delegateAmount);
		// Shown until the handler receives the reply.
		loadingView.setVisibility(View.VISIBLE);
		// 0 保存草稿，其他提交订单
		if (action == 0)
			editDraft();
		else order();
	}

	private void editDraft() {
		// Local id is the optional JSON fragment and shadows the id field.
		String id = "";
		if (type == 1) {
			id = "\"item_id\":\"" + jsonText(mOrder.ItemId) + "\",";
		}
		// Locale.US keeps a dot decimal separator in %f, e.g. weight 2.5 becomes 2.500000; the
		// choice indices are sent as server codes through deliverValue and delegateValue, while
		// signType goes as the index itself.
		String body = String
				.format(Locale.US, "{%s\"poster_name\":\"%s\",\"poster_mobile_phone\":\"%s\",\"poster_telephone\":\"%s\",\"poster_area_code\":\"%s\",\"poster_area_name\":\"%s\",\"poster_address\":\"%s\",\"departure_branch_code\":\"%s\",\"receiver_name\":\"%s\",\"receiver_mobile_phone\":\"%s\",\"receiver_telephone\":\"%s\",\"receiver_area_code\":\"%s\",\"receiver_area_name\":\"%s\",\"receiver_address\":\"%s\",\"cargo_name\":\"%s\",\"cargo_weight\":%f,\"cargo_volume\":%f,\"cargo_quantity\":%d,\"cargo_package\":\"%s\",\"shipping_type\":%d,\"delievery_type\":%d,\"payment_type\":%d,\"sign_type\":%d,\"is_self_take\":%b,\"remark\":\"%s\",\"delegate_type\":%d,\"delegate_amount\":%f,\"insurance_amount\":%f}",
						id, jsonText(mOrder.Poster.RealName), jsonText(mOrder.Poster.MobilePhone),
						jsonText(mOrder.Poster.Telephone), null, jsonText(mOrder.Poster.PosterAreaName),
						jsonText(mOrder.Poster.PosterAddress), jsonText(branchCode), jsonText(mOrder.Receiver.RealName),
						jsonText(mOrder.Receiver.MobilePhone), jsonText(mOrder.Receiver.Telephone), null,
						jsonText(mOrder.Receiver.ReceiverAreaName), jsonText(mOrder.Receiver.ReceiverAddress),
						jsonText(mOrder.CargoName), mOrder.CargoWeight, mOrder.CargoVolume,
						mOrder.CargoQuantity, jsonText(mOrder.CargoPackage), 0 , 
						deliverValue[deliverType], 0 , signType, true,
						jsonText(etRemark.getText().toString()), delegateValue[delegateType], mOrder.DelegateAmount,
						mOrder.InsuranceAmount);
		String url;
		int tag; 
		// Tag 100 for a new draft and 150 for an edited one, matching the handler cases that close
		// the screen.
		if (type == 0) {
			url = "/order/draft_add.jspa";
			tag = 100;
		}
		else {
			url = "/order/draft_edit.jspa";
			tag = 150;
		}
		
		WebDataRequest.requestPost(tag, handler, url, body);	
	}
	//提交订单事件
	private void order() {
		// Uses other key names than editDraft and takes the deliver, sign and delegate codes from
		// resource arrays indexed by the selected row; it adds the coupon code and AppConfig's
		// Address, and posts under tag 200.
		String body = String
		.format(Locale.US, "{\"shipperName\":\"%s\",\"contactMobile\":\"%s\",\"contactPhone\":\"%s\",\"contactCity\":\"%s\",\"contactAddress\":\"%s\",\"startStation\":\"%s\",\"receiverCustName\":\"%s\",\"receiverCustMobile\":\"%s\",\"receiverCustPhone\":\"%s\",\"receiverCustCity\":\"%s\",\"receiverCustAddress\":\"%s\",\"goodsName\":\"%s\",\"totalWeight\":%f,\"totalVolume\":%f,\"goodsNumber\":%d,\"packing\":\"%s\",\"deliveryMode\":\"%s\",\"paymentType\":\"%s\",\"returnBillType\":\"%s\",\"isReceiveGoods\":%b,\"userAddress\":\"%s\",\"remark\":\"%s\",\"reciveLoanType\":\"%s\",\"reviceMoneyAmount\":%f,\"insuredAmount\":%f,\"couponNumber\":\"%s\"}",
				jsonText(mOrder.Poster.RealName), jsonText(mOrder.Poster.MobilePhone),
				jsonText(mOrder.Poster.Telephone), jsonText(mOrder.Poster.PosterAreaName),
				jsonText(mOrder.Poster.PosterAddress), jsonText(branchCode), jsonText(mOrder.Receiver.RealName),
				jsonText(mOrder.Receiver.MobilePhone), jsonText(mOrder.Receiver.Telephone),
				jsonText(mOrder.Receiver.ReceiverAreaName), jsonText(mOrder.Receiver.ReceiverAddress),
				jsonText(mOrder.CargoName), mOrder.CargoWeight, mOrder.CargoVolume,
				mOrder.CargoQuantity, jsonText(mOrder.CargoPackage), 
				this.getResources().getStringArray(R.array.DeliverValue)[deliverType], "",
				this.getResources().getStringArray(R.array.SignValue)[signType],true, 
				jsonText(AppConfig.sharedInstance().Address),
				jsonText(etRemark.getText().toString()), this.getResources().getStringArray(R.array.DelegateValue)[delegateType],
				mOrder.DelegateAmount, mOrder.InsuranceAmount, jsonText(etCouponCode.getText().toString()));
		
		WebDataRequest.requestPost(200, handler,
				"/order/submit.jspa", body);
	}

	/**
	 * JSONObject.quote escapes the text and wraps it in quotes; the quotes are cut off so the
	 * value fits inside the format string's own quotes, e.g. a"b becomes a\"b. A null value
	 * becomes the text null.
	 */
	private static String jsonText(Object value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}


	/**
	 * Cleared on each detected shake and set again by the handler's delayed message 10, so shakes
	 * are ignored for three seconds after one fires.
	 */
	private boolean allowShake = true;
	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		int sensorType = event.sensor.getType();
		if (sensorType == Sensor.TYPE_ACCELEROMETER) {
			
			// Accelerometer values are in m/s² and include gravity (about 9.8), so only a sharp
			// jolt pushes any one axis past 18.
			if ((Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math.abs(values[2]) > 18) && allowShake ) {
				soundPool.play(1, 1, 1, 0, 0, 1);
				vibrator.vibrate(500);
				
				allowShake = false;
				((EditText) etPosterAddress).setTag("SHOW");
				App.mLocationClient.start();
				App.currentActivity = this;
				Message msg = new Message();
				msg.what = 10;
				handler.sendMessageDelayed(msg, 3000);
			}
		}
	}

}
