/*
 * Lets a user fill in a shipment form and send it either as a draft or as a submitted order; the
 * form is either a new order or an edit of a draft taken from the session. viewDidLoad wires the
 * listeners, prefills fields through loadOrder and only then attaches the change watcher, so
 * prefilled text does not count as an edit. Field taps open option popups, the area wheel picker,
 * the address list, the contact picker or a coupon list, and their results return through
 * onActivityResult or the shared handler, which dispatches network replies on the request tag in
 * arg1. onSubmit validates the form into mOrder and passes it to editDraft or order. A strong
 * shake or the locate button restarts the app-wide location client.
 */
package com.brilarix.ecappactivites.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.profile.AddressListActivity;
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
 * Acts as its own click listener for every form control, and as the accelerometer listener that
 * onResume registers and onPause removes.
 */
public class DraftEditActivity extends Activity implements View.OnClickListener,
		SensorEventListener {
	private SoundPool soundPool;
	private LinearLayout llFormMore;
	private ImageView ivArrowDown;
	/**
	 * 0 means a new order. Any other value makes loadOrder edit the SelectedOrder from the
	 * session, and editDraft adds item_id only when the value is 1.
	 */
	private int type = 0; // 普通订单
	private LinearLayout loadingView;
	private Vibrator vibrator;
	private TextView tvShowMore;
	/**
	 * Tracks whether form_more is expanded; showMore and hideMore keep it in step with the
	 * section's visibility and the arrow animation.
	 */
	private boolean isMore = false;
	private Animation aRotateUp;
	private Animation aRotateDown;
	/**
	 * Timestamps from AppHelper taken in onResume and onPause; onPause posts the pair through
	 * WebDataRequest.doPost.
	 */
	private double actDate;
	private double endDate;
	private SensorManager sensorMgr;
	/**
	 * Its visibility decides in onResume whether the location client is started again.
	 */
	public TextView tvLocationFail;
	// 发货人
	public EditText etPosterAddress;
	private EditText etPosterName;
	private EditText etPosterPhone;

	public TextView tvPosterAreaName;
	private ImageView btnAddPosterArea;

	// 收货人
	private EditText etReceiverName;
	private EditText etReceiverPhone;
	private EditText etReceiverAddress;
	private EditText etCouponCode;

	public TextView tvReceiverAreaName;
	private ImageView btnAddReceiverArea;

	// 货物信息
	private EditText etCargoName;
	private EditText etCargoQuantity;
	private EditText etCargoWeight;
	private EditText etCargoVolume;
	private EditText etInsurance;
	private EditText etDelegateAmount;
	private EditText etRemark;
	// 下拉菜单
	private TextView sSignType;
	private TextView sDelegateType;
	private TextView sDeliverType;

	/**
	 * Draft id from the intent, or empty when none is given; after a successful order it is
	 * appended to the draft_delete request.
	 */
	private String id;
	/**
	 * Filled field by field in onSubmit; when a draft is edited, loadOrder replaces it with the
	 * order held in the session.
	 */
	private OrderModel mOrder = new OrderModel();
	/**
	 * Indexed by popIndex in showPopup: 0 delegate type, 1 sign type, 2 deliver type, 3 poster
	 * source, 4 receiver source, 5 the save-or-discard prompt.
	 */
	private final int[] textRids = { R.array.DelegateText, R.array.SignText,
			R.array.DeliverText, R.array.PosterSelection,
			R.array.ReceiverSelection, R.array.SaveSelection };
	/**
	 * Selected positions in DelegateText, SignText and DeliverText; the same position picks the
	 * code sent to the server from delegateValue, deliverValue or the matching Value resource
	 * arrays.
	 */
	private int delegateType, signType, deliverType;
	/**
	 * Delegate type codes by list position, so the default position 2 sends 0 in a draft;
	 * loadOrder reverses this lookup.
	 */
	private int[] delegateValue = { 100, 110, 0 };
	/**
	 * Deliver type codes by list position, so the default position 1 sends 16 in a draft.
	 */
	private int[] deliverValue = { 15, 16, 1 };

	/**
	 * Departure branch from the BranchCode extra, otherwise empty; an empty value is one of the
	 * conditions for loadOrder to prefill both parties from intent extras.
	 */
	private String branchCode = "";
	/**
	 * Created in showAreaPicker once provinces are known, then reused for both area fields.
	 */
	private DataPickWheelDialog dataPickWheelDialog;

	/**
	 * Marks the form as edited on any text change, so the back button asks whether to save a draft
	 * instead of closing.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			isChanged = true;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};

	/**
	 * Set only by the watcher and never cleared; read by the top bar's back button.
	 */
	private boolean isChanged;

	public boolean flag;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DraftEditActivity");
		MobclickAgent.onResume(this);
		// Start of the visible period, sent together with the end time when the page pauses.
		actDate = AppHelper.getDoubleFromDateTime(new Date());
		// Shake detection runs only while the page is in the foreground; onPause unregisters it.
		sensorMgr.registerListener(this,
				sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// When the location marker is showing, the location client is started again and this
		// activity is made App.currentActivity once more.
		if (tvLocationFail != null && tvLocationFail.getVisibility() == View.VISIBLE) {
			App.mLocationClient.start();
			App.currentActivity = DraftEditActivity.this;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DraftEditActivity");
		MobclickAgent.onPause(this);
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		// Sends this visit's start and end timestamps.
		WebDataRequest.doPost(107, actDate, endDate);
		sensorMgr.unregisterListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drafts_edit);
		// The pool allows up to 10 streams; the single shake sample loaded here is played by
		// onSensorChanged.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundPool.load(this, R.raw.shake_sound, 1);
		viewDidLoad();
	}

	/**
	 * Must run after setContentView, because every field is looked up by id. Defaults and
	 * loadOrder set their texts before the watchers are attached, so only later changes set
	 * isChanged.
	 */
	public void viewDidLoad() {

		// A branch passed by the caller fixes the departure branch and shows its name in the
		// order_branch label.
		if (getIntent().hasExtra("BranchCode")) {
			branchCode = getIntent().getStringExtra("BranchCode");
			((TextView) findViewById(R.id.order_branch)).setText("始发网点："
					+ getIntent().getStringExtra("BranchName"));
		}

		type = getIntent().getIntExtra("type", 0);
		// A missing id becomes an empty string, so the later draft_delete URL never contains null.
		id = (getIntent().getStringExtra("id") == null) ? "" : getIntent()
				.getStringExtra("id").toString();

		sensorMgr = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		tvLocationFail = (TextView) findViewById(R.id.order_locationMarker);
		App.mLocationClient.start();
		App.currentActivity = DraftEditActivity.this;
		tvShowMore = (TextView) findViewById(R.id.show_more);
		// ORs the underline flag into the existing paint flags, so the toggle keeps its other text
		// settings and looks like a link.
		tvShowMore.setPaintFlags(tvShowMore.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		tvShowMore.setOnClickListener(this);
		llFormMore = (LinearLayout) findViewById(R.id.form_more);
		ivArrowDown = (ImageView) findViewById(R.id.arrow_down);
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		// The right button submits with full validation. The left button opens popup 5 to save or
		// discard when something changed, and otherwise closes at once.
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			public void RightBtnClicked() {
				onSubmit(1);
			}

			public void LeftBtnClicked() {
				if (isChanged)
					showPopup(5);
				else
					finish();
			}
		});

		initAnimation();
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
		// HIDE goes with the automatic location start above; the locate button and a shake switch
		// the tag to SHOW before they start the client.
		etPosterAddress.setTag("HIDE");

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
		// Default selections are sign position 0, delegate position 2 and deliver position 1; the
		// int fields set just below must match these shown texts.
		sSignType.setText(getResources().getStringArray(R.array.SignText)[0]);
		sDelegateType = (TextView) findViewById(R.id.order_delegateType);
		sDelegateType.setText(getResources().getStringArray(R.array.DelegateText)[2]);
		sDeliverType = (TextView) findViewById(R.id.order_deliverType);
		sDeliverType.setText(getResources().getStringArray(R.array.DeliverText)[1]);
		delegateType = 2;
		signType = 0;
		deliverType = 1;
		sSignType.setOnClickListener(this);
		sDelegateType.setOnClickListener(this);
		sDeliverType.setOnClickListener(this);
		if (type == 0)
			topbar.setTitle(getString(R.string.text_create_order));
		else
			topbar.setTitle(getString(R.string.text_drafts));
		// Prefilling happens before the watchers are added below, so filling the form does not set
		// isChanged.
		loadOrder();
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

		// The repository's cached list replaces the empty one; when it is empty, tapping an area
		// field downloads the districts first.
		provinces = new ArrayList<ProvinceModel>();
		provinces = ProvinceRepository.getProvinces();

		((Button) findViewById(R.id.btn_Submit)).setOnClickListener(this);
		
		// Shown before each request and hidden again by every handler message.
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
	}

	/**
	 * Read by the area picker and appended to by the district responses in the handler.
	 */
	private ArrayList<ProvinceModel> provinces;

	private void initAnimation() {
		aRotateUp = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		aRotateDown = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_btnAddPoster: {
			showPopup(3);
		}
			break;
		case R.id.order_tvPosterAreaName:
		case R.id.order_btnAddPosterArea:
			// With no provinces loaded, the area list is requested with tag 300 for the poster
			// (400 for the receiver) and the handler opens the picker after adding the results;
			// otherwise the picker opens at once.
			if (provinces.size() == 0) {
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest
						.requestGet(
								300,
								handler,
								"/system/district_list.jspa?province_code&cit_code&pageSize=5000&page=0&keywords");
			} else {
				showAreaPicker(0, btnAddPosterArea);
			}
			break;
		case R.id.order_btnAddPosterAddress: {
			// Vibrates for 500 ms, then starts a location lookup with the address tag set to SHOW,
			// the same steps a shake takes.
			vibrator.vibrate(500);
			etPosterAddress.setTag("SHOW");
			App.mLocationClient.start();
			App.currentActivity = DraftEditActivity.this;
		}
			break; 
		case R.id.order_btnAddCoupon: {
			// Requests up to 100 usable coupons; handler case 500 lists them for choosing.
			loadingView.setVisibility(View.VISIBLE);
			WebDataRequest
					.requestGet(
							500,
							handler,
							"/coupon/owned_list.jspa?status=ABLE_USE&page_index=0&page_size=100");
		}
			break;
		case R.id.show_more:
			if (isMore) {
				hideMore();
			} else {
				showMore();
			}
			break;
		case R.id.order_btnAddReceiver: {
			showPopup(4);
		}
			break;
		case R.id.order_tvReceiverAreaName:
		case R.id.order_btnAddReceiverArea: 
			if (provinces.size() == 0) {
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest
						.requestGet(
								400,
								handler,
								"/system/district_list.jspa?province_code&cit_code&pageSize=5000&page=0&keywords");
			} else {
				showAreaPicker(1, btnAddReceiverArea);
			}
			break; 
		case R.id.order_delegateType: {
			showPopup(0);
		}
			break;
		case R.id.order_signType: {
			showPopup(1);
		}
			break;
		case R.id.order_deliverType: {
			showPopup(2);
		}
			break;
		case R.id.btn_Submit: {

			// A logged-out user gets a dialog to cancel or to open LoginActivity; the order is
			// submitted only when a user is logged in.
			if (!AppConfig.sharedInstance().isUserLogin()) {
				final Dialog dialog = new Dialog(DraftEditActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_login_check);
				dialog.show();
				
				Button quit=(Button)dialog.findViewById(R.id.dialog_exit);
				
				Button relogin=(Button)dialog.findViewById(R.id.dialog_relogin);
				
				quit.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						dialog.cancel();
					}
				});
				
				relogin.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						startActivity(new Intent(DraftEditActivity.this,
								LoginActivity.class));
					}
				});
			
			} else {
				onSubmit(1);
			}

		}
			break;
		default:
			break;
		}
	}

	private MtitlePopupWindow mtitlePopupWindow;

	/**
	 * Builds a one-column list from textRids[id] and shows it at the bottom of the screen;
	 * popIndex keeps the id so the shared click listener knows which menu was used.
	 */
	private void showPopup(final int id) {
		hideSoftInput(btnAddPosterArea);

		popIndex = id;

		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		final String[] texts = getResources().getStringArray(textRids[id]);
		for (int i = 0; i < texts.length; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("label", texts[i]);
			data.add(m);
		}

		// 菜单选择弹出框
		
		if(mtitlePopupWindow==null) mtitlePopupWindow = new MtitlePopupWindow(DraftEditActivity.this,1);
		// The popup window is created once and reused; each call replaces its data and its click
		// listener.
		mtitlePopupWindow.setDatasources(data);
		mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {

			@Override
			public void onPopupWindowItemClick(int position) {
				// In the save prompt, position 0 saves a draft without the poster checks and
				// position 1 closes without saving; any other position does nothing.
				if(popIndex==5) {
					if(position==0) {
						onSubmit(0);
					} 
					else if(position==1) {
						DraftEditActivity.super.finish();
					}
				}
				else {
					// Menus 0 to 2 store the chosen position and show its label; for example,
					// position 1 in menu 0 sets delegateType to 1 and the text to DelegateText[1].
					if (popIndex < 3) {
						TextView v;
						if (popIndex == 0) {
							v = sDelegateType;
							delegateType = position;
						} else if (popIndex == 1) {
							v = sSignType;
							signType = position;
						} else {
							v = sDeliverType;
							deliverType = position;
						}
						v.setText(getResources().getStringArray(textRids[popIndex])[position]);
					} else {
	
						Intent newpage;
						int requestCode;
						// Position 0 opens the saved address list (type 0 for the poster, 1 for
						// the receiver), answered with request code 200; any other position opens
						// the system contact picker with request code 100.
						if (position == 0)// start for add contact
						{
							newpage = new Intent(DraftEditActivity.this,
									AddressListActivity.class);
							if (popIndex == 3)
								newpage.putExtra("type", 0);
							else
								newpage.putExtra("type", 1);
							newpage.putExtra("willBack", true);
							requestCode = 200;
						} else {
							newpage = new Intent(Intent.ACTION_PICK,
									ContactsContract.Contacts.CONTENT_URI);
							requestCode = 100;
						}
	
						startActivityForResult(newpage, requestCode);
	
					}
				}
			}
		});
		mtitlePopupWindow.setRoot_masking(findViewById(R.id.root_masking));
		mtitlePopupWindow.showAtLocation(sDelegateType, Gravity.BOTTOM, 0, 0);

	}

	/**
	 * popIndex 0 fills the poster area and 1 the receiver area; the listener reads popIndex when
	 * it fires, not when it is set.
	 */
	private void showAreaPicker(final int id, View view) {

		hideSoftInput(view);

		popIndex = id; // 0-posterAreaName , 1-receiverAreaName

		// The dialog is built only when provinces exist; later calls reuse it with the same list.
		if (dataPickWheelDialog == null && provinces.size() > 0) {
			dataPickWheelDialog = new DataPickWheelDialog(this, provinces, 3);
		}

		dataPickWheelDialog
				.setOnChangedListener(new DataPickWheelDialog.OnChangedListener() {

					@Override
					public void onChanged(int pi, int ci, int ai) {

						// Joins the three chosen levels with dashes into Province-City-Area, using
						// the wheel indexes pi, ci and ai into the nested lists.
						String s = provinces.get(pi).ProvinceName
								+ "-"
								+ provinces.get(pi).CityList.get(ci).CityName
								+ "-"
								+ provinces.get(pi).CityList.get(ci).AreaList
										.get(ai).AreaName;
						if (popIndex == 0)
							tvPosterAreaName.setText(s);
						else
							tvReceiverAreaName.setText(s);
						dataPickWheelDialog.dismiss();
					}

				});

		dataPickWheelDialog.showAtLocation(tvPosterAreaName,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results are handled: request 100 comes from the contact picker and 200
		// from AddressListActivity.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 100)
				getContactInfo(data);
			else if (requestCode == 200)
				getResponse();
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Reads the picked contact's name, phone numbers and postal street, and writes them to the
	 * poster fields when popIndex is 3 or to the receiver fields otherwise.
	 */
	protected void getContactInfo(Intent intent) {
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(intent.getData(), null, null, null, null);
		while (cursor.moveToNext()) {
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			String name = cursor
					.getString(cursor
							.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			String hasPhone = cursor
					.getString(cursor
							.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
			final ArrayList<String> phoneNumbers = new ArrayList<String>();
			// Phone rows are queried only when the contact reports having a number; each number
			// loses its dashes and spaces, so 12-34 56 becomes 123456.
			if (hasPhone.equalsIgnoreCase("1")) {
				phoneNumbers.clear();
				Cursor phones = getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
								null, null);
				while (phones.moveToNext()) {
					String phoneItem = phones
							.getString(phones
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
							.replaceAll("-", "").replaceAll(" ", "");
					phoneNumbers.add(phoneItem);
				}
				phones.close();
			}
			Cursor address = getContentResolver()
					.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + contactId,
							null, null);
			String locaddress = "";
			// With several postal rows the last street read wins; with none, the address field is
			// set to an empty string.
			while (address.moveToNext()) {
				String street = address
						.getString(address
								.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
				locaddress = street;
			}
			address.close();

			if (popIndex == 3) {
				etPosterName.setText(name);
				etPosterAddress.setText(locaddress);
			} else {
				etReceiverName.setText(name);
				etReceiverAddress.setText(locaddress);
			}

			// One number fills the phone field directly, several open a chooser, and none leaves
			// the phone field as it was.
			if (phoneNumbers.size() == 1) {
				if (popIndex == 3)
					etPosterPhone.setText(phoneNumbers.get(0));
				else
					etReceiverPhone.setText(phoneNumbers.get(0));
			} else if (phoneNumbers.size() > 1) {
				new AlertDialog.Builder(this).setItems(
						phoneNumbers.toArray(new String[0]),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (popIndex == 3)
									etPosterPhone.setText(phoneNumbers
											.get(which));
								else
									etReceiverPhone.setText(phoneNumbers
											.get(which));
								dialog.dismiss();
							}

						}).show();

			}
		}
		cursor.close();
	}

	/**
	 * Reads the selection that AddressListActivity left in the session; popIndex 3 means the
	 * poster, and any other value the receiver.
	 */
	protected void getResponse() {

		if (popIndex == 3) {
			PosterModel poster = (PosterModel) Session.getSession().get(
					"SelectedPoster");
			etPosterName.setText(poster.RealName);
			etPosterPhone.setText(poster.MobilePhone);
			tvPosterAreaName.setText(poster.PosterAreaName);
			etPosterAddress.setText(poster.PosterAddress);
		} else {
			ReceiverModel receiver = (ReceiverModel) Session.getSession().get(
					"SelectedReceiver");
			etReceiverName.setText(receiver.RealName);
			String phone = receiver.MobilePhone;
			// A receiver without a mobile number falls back to the landline number.
			if (AppHelper.isNullOrEmpty(phone))
				phone = receiver.Telephone;
			etReceiverPhone.setText(phone);
			tvReceiverAreaName.setText(receiver.ReceiverAreaName);
			etReceiverAddress.setText(receiver.ReceiverAddress);
		}
	}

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
	 * Returns true when content is empty, after showing msg and focusing v, so callers continue
	 * only on false.
	 */
	private boolean checkEmpty(View v, String content, String msg) {
		if (AppHelper.isNullOrEmpty(content)) {
			AppHelper.ShowToast(msg);
			v.requestFocus();
			return true;
		} else
			return false;
	}

	/**
	 * Any view in the window supplies the token needed to close the keyboard.
	 */
	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Shared selector: the menu id in showPopup, 0 or 1 in showAreaPicker, and 3 against any other
	 * value when contact and address results are routed.
	 */
	private int popIndex = 0;

	/**
	 * When a draft is edited, every field is filled from the session order, and numbers equal to
	 * zero are shown as empty fields rather than 0.
	 */
	private void loadOrder() {
		if (type != 0) {
			mOrder = (OrderModel) Session.getSession().get("SelectedOrder");

			etPosterName.setText(mOrder.Poster.RealName);
			etPosterPhone.setText(mOrder.Poster.MobilePhone);
			tvPosterAreaName.setText(mOrder.Poster.PosterAreaName);
			etPosterAddress.setText(mOrder.Poster.PosterAddress);
			
			if (mOrder.Poster != null)
				showMore();
			
			etReceiverName.setText(mOrder.Receiver.RealName);
			etReceiverPhone.setText(AppHelper.isNullOrEmpty(
					mOrder.Receiver.MobilePhone) ? mOrder.Receiver.Telephone
					: mOrder.Receiver.MobilePhone);
			tvReceiverAreaName.setText(mOrder.Receiver.ReceiverAreaName);
			etReceiverAddress.setText(mOrder.Receiver.ReceiverAddress);
			etCargoName.setText(mOrder.CargoName);
			etCargoQuantity.setText((mOrder.CargoQuantity == 0) ? ""
					: String.valueOf(mOrder.CargoQuantity));
			etCargoWeight.setText((mOrder.CargoWeight == 0) ? ""
					: String.valueOf(mOrder.CargoWeight));
			etCargoVolume.setText((mOrder.CargoVolume == 0) ? ""
					: String.valueOf(mOrder.CargoVolume));
			etInsurance.setText((mOrder.InsuranceAmount == 0) ? ""
					: String.valueOf(mOrder.InsuranceAmount));
			etDelegateAmount.setText((mOrder.DelegateAmount == 0) ? ""
					: String.valueOf(mOrder.DelegateAmount));
			etRemark.setText(mOrder.Remark);
			// Reverses the code tables: a draft with DelegateType 110 selects position 1, and a
			// code found in neither table keeps the default set in viewDidLoad.
			for (int i = 0; i < 3; i++) {
				if (mOrder.DelegateType == delegateValue[i])
					delegateType = i;
				if (mOrder.DeliverType == deliverValue[i])
					deliverType = i;
			}
			// The modulo keeps a non-negative code between 0 and 2, so 4 maps to position 1.
			signType = mOrder.SignType % 3;
			sDelegateType.setText(getResources().getStringArray(
					R.array.DelegateText)[delegateType]);
			sDeliverType.setText(getResources().getStringArray(
					R.array.DeliverText)[deliverType]);
			sSignType.setText(getResources()
					.getStringArray(R.array.SignText)[signType]);
		} else {
			// A new order is prefilled from the caller's extras only when extras exist, no branch
			// was passed and no coupon came along.
			if (getIntent().getExtras() != null
					&& AppHelper.isNullOrEmpty(branchCode)
					&& !getIntent().hasExtra("CouponCode")) {
				showMore();
				Bundle b = getIntent().getExtras();
				etPosterName.setText(b.getString("PosterName"));
				etPosterPhone.setText(b.getString("PosterMobile"));
				tvPosterAreaName.setText(b.getString("PosterCity"));
				etPosterAddress.setText(b.getString("PosterAddress"));
				etReceiverName.setText(b.getString("ReceiverName"));
				etReceiverPhone.setText(b.getString("ReceiverMobile"));
				tvReceiverAreaName.setText(b.getString("ReceiverCity"));
				etReceiverAddress.setText(b.getString("ReceiverAddress"));
			} else {
				// Otherwise the poster defaults come from AppConfig, which the handler updates
				// after each successful order.
				etPosterName.setText(AppConfig.sharedInstance().PosterName);
				etPosterPhone.setText(AppConfig.sharedInstance().PosterPhone);
				tvPosterAreaName
						.setText(AppConfig.sharedInstance().PosterAreaName);
				etPosterAddress.setText(AppConfig.sharedInstance().PosterAddress);
				if(getIntent().hasExtra("CouponCode")) {
					etCouponCode.setText(getIntent().getStringExtra("CouponCode"));
				}
			}
		}
	}

	/**
	 * Action 1 is a real order, and only it runs the four poster checks; action 0 saves a draft
	 * and skips them. The receiver phone and cargo checks run for both actions, and any failing
	 * check shows a toast and stops before a request is sent.
	 */
	private void onSubmit(int action) {
		mOrder.Poster.RealName = etPosterName.getText().toString();
		if (action != 1
				|| !checkEmpty(etPosterName, mOrder.Poster.RealName, "请填写发货人姓名！")) {
			String phone = etPosterPhone.getText().toString();

			if (action != 1 || AppHelper.isMobileNO(phone)) {
				mOrder.Poster.MobilePhone = phone;
				mOrder.Poster.PosterAreaName = tvPosterAreaName.getText()
						.toString();
				if (action != 1
						|| !checkEmpty(tvPosterAreaName,
								mOrder.Poster.PosterAreaName, "请选择发货人城市")) {
					mOrder.Poster.PosterAddress = etPosterAddress.getText()
							.toString();
					if (action != 1
							|| !checkEmpty(etPosterAddress,
									mOrder.Poster.PosterAddress, "请填写发货人详细地址")) {
						mOrder.Receiver.RealName = etReceiverName.getText()
								.toString();
						String receiverPhone = etReceiverPhone.getText()
								.toString();

						// An empty phone is accepted. A mobile number goes to MobilePhone, while
						// any other accepted value, empty included, goes to Telephone with
						// MobilePhone cleared.
						if (AppHelper.isNullOrEmpty(receiverPhone)
								|| AppHelper.isPhone(receiverPhone)
								|| AppHelper.isMobileNO(receiverPhone)) {
							if (AppHelper.isMobileNO(receiverPhone)) {
								mOrder.Receiver.MobilePhone = receiverPhone;
								mOrder.Receiver.Telephone = "";
							} else {
								mOrder.Receiver.MobilePhone = "";
								mOrder.Receiver.Telephone = receiverPhone;
							}
							mOrder.Receiver.ReceiverAreaName = tvReceiverAreaName
									.getText().toString();
							mOrder.Receiver.ReceiverAddress = etReceiverAddress
									.getText().toString();
							mOrder.CargoName = etCargoName.getText().toString();
							String quantity = etCargoQuantity.getText()
									.toString();

							// An empty quantity is allowed and passed to computeNumber, like the
							// other numeric fields; the result is cast to int.
							if (AppHelper.isNullOrEmpty(quantity)
									|| AppHelper.isInteger(quantity)) {
								mOrder.CargoQuantity = (int) AppHelper
										.computeNumber(quantity);
								String weight = etCargoWeight.getText()
										.toString();

								if (AppHelper.isNullOrEmpty(weight)
										|| AppHelper.isNumber(weight)) {
									mOrder.CargoWeight = AppHelper
											.computeNumber(weight);
									String volume = etCargoVolume.getText()
											.toString();

									if (AppHelper.isNullOrEmpty(volume)
											|| AppHelper.isVolume(volume)) {
										mOrder.CargoVolume = AppHelper
												.computeNumber(volume);
										String insurance = etInsurance
												.getText().toString();

										if (AppHelper.isNullOrEmpty(insurance)
												|| AppHelper
														.isNumber(insurance)) {
											mOrder.InsuranceAmount = AppHelper
													.computeNumber(insurance);
											String delegateAmount = etDelegateAmount
													.getText().toString();

											if (AppHelper
													.isNullOrEmpty(delegateAmount)
													|| AppHelper
															.isNumber(delegateAmount)) {
												mOrder.DelegateAmount = AppHelper
														.computeNumber(delegateAmount);

												// Reached only when every check has passed; the
												// handler hides the spinner when the reply arrives.
												loadingView
														.setVisibility(View.VISIBLE);
												if (action == 0)
													editDraft();
												else
													order();
											} else {
												AppHelper.ShowToast("请输入正确的代收货款！");
											}
										} else {
											AppHelper.ShowToast("请输入正确的货物保证金！");
										}
									} else {
										AppHelper
												.ShowToast("请输入正确的货物体积数（数字或长*宽*高）！");
										etCargoVolume
												.requestRectangleOnScreen(new Rect());
										etCargoVolume.requestFocus();
									}
								} else {
									AppHelper.ShowToast("请输入正确的货物重量！");
									etCargoWeight.requestFocus();
								}
							} else {
								AppHelper.ShowToast("请输入正确的货物数量！");
								etCargoQuantity.requestFocus();
							}
						} else {
							AppHelper.ShowToast("请填写正确的收件人联系电话！");
							etReceiverPhone.requestFocus();
						}
					}
				}
			} else {
				AppHelper.ShowToast("请填写正确的发件人手机号！");
				etPosterPhone.requestFocus();
			}
		}
	}

	// escapes a value for use inside a JSON string literal; null stays null
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		// For the input a"b, quote returns the text wrapped in quotes with the inner quote
		// escaped, and the substring drops the outer quotes, leaving a\"b for a %s slot.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * Builds the draft JSON by hand with String.format. Text goes through escapeJson, and numbers
	 * use %f, so under Locale.US a weight of 2.5 is sent as 2.500000.
	 */
	private void editDraft() {
		// item_id is added only when type is 1, and it carries its own trailing comma so the
		// fields after it still form valid JSON.
		String id = (type == 1) ? "\"item_id\":\"" + mOrder.ItemId + "\","
				: "";
		// Both area-code slots receive null, which %s writes as the word null inside quotes;
		// shipping and payment type are sent as 0 and is_self_take as true.
		String body = String
				.format(Locale.US, "{%s\"poster_name\":\"%s\",\"poster_mobile_phone\":\"%s\",\"poster_telephone\":\"%s\",\"poster_area_code\":\"%s\",\"poster_area_name\":\"%s\",\"poster_address\":\"%s\",\"departure_branch_code\":\"%s\",\"receiver_name\":\"%s\",\"receiver_mobile_phone\":\"%s\",\"receiver_telephone\":\"%s\",\"receiver_area_code\":\"%s\",\"receiver_area_name\":\"%s\",\"receiver_address\":\"%s\",\"cargo_name\":\"%s\",\"cargo_weight\":%f,\"cargo_volume\":%f,\"cargo_quantity\":%d,\"cargo_package\":\"%s\",\"shipping_type\":%d,\"delievery_type\":%d,\"payment_type\":%d,\"sign_type\":%d,\"is_self_take\":%b,\"remark\":\"%s\",\"delegate_type\":%d,\"delegate_amount\":%f,\"insurance_amount\":%f}",
						id, escapeJson(mOrder.Poster.RealName), escapeJson(mOrder.Poster.MobilePhone),
						escapeJson(mOrder.Poster.Telephone), null,
						escapeJson(mOrder.Poster.PosterAreaName), escapeJson(mOrder.Poster.PosterAddress),
						escapeJson(branchCode), escapeJson(mOrder.Receiver.RealName),
						escapeJson(mOrder.Receiver.MobilePhone), escapeJson(mOrder.Receiver.Telephone),
						null, escapeJson(mOrder.Receiver.ReceiverAreaName),
						escapeJson(mOrder.Receiver.ReceiverAddress), escapeJson(mOrder.CargoName),
						mOrder.CargoWeight, mOrder.CargoVolume,
						mOrder.CargoQuantity, escapeJson(mOrder.CargoPackage), 0,
						deliverValue[deliverType], 0, signType, true,
						escapeJson(etRemark.getText().toString()), delegateValue[delegateType],
						mOrder.DelegateAmount, mOrder.InsuranceAmount);

		String url;
		int tag;
		// A new order posts to draft_add with tag 100; any other type posts to draft_edit with tag
		// 150, and the handler then sets result 150.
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

	/**
	 * Sends the order under the submit endpoint's field names. The choice fields take strings from
	 * DeliverValue, SignValue and DelegateValue at the selected positions, paymentType is empty,
	 * and the app version goes in the query string.
	 */
	private void order() {
		String body = String
				.format(Locale.US, "{\"shipperName\":\"%s\",\"contactMobile\":\"%s\",\"contactPhone\":\"%s\",\"contactCity\":\"%s\",\"contactAddress\":\"%s\",\"startStation\":\"%s\",\"receiverCustName\":\"%s\",\"receiverCustMobile\":\"%s\",\"receiverCustPhone\":\"%s\",\"receiverCustCity\":\"%s\",\"receiverCustAddress\":\"%s\",\"goodsName\":\"%s\",\"totalWeight\":%f,\"totalVolume\":%f,\"goodsNumber\":%d,\"packing\":\"%s\",\"deliveryMode\":\"%s\",\"paymentType\":\"%s\",\"returnBillType\":\"%s\",\"isReceiveGoods\":%b,\"userAddress\":\"%s\",\"remark\":\"%s\",\"reciveLoanType\":\"%s\",\"reviceMoneyAmount\":%f,\"insuredAmount\":%f,\"couponNumber\":\"%s\"}",
						escapeJson(mOrder.Poster.RealName), escapeJson(mOrder.Poster.MobilePhone),
						escapeJson(mOrder.Poster.Telephone),
						escapeJson(mOrder.Poster.PosterAreaName), escapeJson(mOrder.Poster.PosterAddress),
						escapeJson(branchCode), escapeJson(mOrder.Receiver.RealName),
						escapeJson(mOrder.Receiver.MobilePhone), escapeJson(mOrder.Receiver.Telephone),
						escapeJson(mOrder.Receiver.ReceiverAreaName),
						escapeJson(mOrder.Receiver.ReceiverAddress), escapeJson(mOrder.CargoName),
						mOrder.CargoWeight, mOrder.CargoVolume,
						mOrder.CargoQuantity, escapeJson(mOrder.CargoPackage),
						getResources().getStringArray(R.array.DeliverValue)[deliverType],
						"",
						getResources().getStringArray(R.array.SignValue)[signType],
						true, escapeJson(AppConfig.sharedInstance().Address),
						escapeJson(etRemark.getText().toString()),
						getResources().getStringArray(R.array.DelegateValue)[delegateType],
						mOrder.DelegateAmount, mOrder.InsuranceAmount, 
						escapeJson(etCouponCode.getText().toString()));
		WebDataRequest.requestPost(200, handler, "/order/submit.jspa?version="
				+ AppHelper.getVersionName(), body);
	}

	/**
	 * Receives both the network replies and the shake timer. what 10 is the timer, what 0 with
	 * valid JSON is a reply dispatched on arg1 (the request tag), and anything else shows the
	 * generic error toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String message;
			Bundle b = msg.getData();
			message = b.getString("ResponseText");
			// Hidden for every message, the shake timer included.
			loadingView.setVisibility(View.GONE);
			if (msg.what == 10) {
				allowShake = true;
			} else if (msg.what == 0
					&& WebDataRequestHelper.validateJsonResponse(message)) {
				JSONObject json = WebDataRequestHelper
						.getJsonObject(message);

				if (WebDataRequestHelper.validateJsonObject(json,
						DraftEditActivity.this)) {
					try {
						switch (msg.arg1) {
						case 100:{ // 保存新草稿
							DraftEditActivity.super.finish();
							AppHelper.ShowToast("保存草稿成功");
						}
							break;
						case 150:{ //保存草稿
							setResult(150);
							DraftEditActivity.super.finish();
							AppHelper.ShowToast("保存草稿成功");
						}
							break;
						case 200: { // 下单
							AppConfig config = AppConfig
									.sharedInstance();
							// The poster details become the saved defaults that loadOrder uses for
							// the next new order.
							config.PosterName = mOrder.Poster.RealName;
							config.PosterAddress = mOrder.Poster.PosterAddress;
							config.PosterPhone = mOrder.Poster.MobilePhone;
							config.PosterAreaName = mOrder.Poster.PosterAreaName;
							config.saveToPreference();

							Intent newpage = new Intent(DraftEditActivity.this,
									OrderSuccessActivity.class);
							// Deletes the source draft; for a new order the id is empty. The reply
							// comes back with tag 280, which has no case below.
							WebDataRequest.requestGet(280, handler,
									"/order/draft_delete.jspa?item_id="
											+ id);
							startActivity(newpage);
							DraftEditActivity.super.finish();
						}
							break;
						case 300: { // district list loaded for the poster area picker
							JSONArray array = json
									.getJSONArray("detail");
							for (int i = 0; i < array.length(); i++) {
								ProvinceModel item = new ProvinceModel();
								item.loadWithJson(array.getJSONObject(i));
								// Each province is kept in memory and also stored through
								// ProvinceRepository, whose getProvinces result viewDidLoad reads.
								provinces.add(item);
								ProvinceRepository
										.addProvince(array.getJSONObject(i).toString());
							}
							showAreaPicker(0, btnAddPosterArea);
						}
							break;
						case 400: { // district list loaded for the receiver area picker
							JSONArray array = json
									.getJSONArray("detail");
							for (int i = 0; i < array.length(); i++) {
								ProvinceModel item = new ProvinceModel();
								item.loadWithJson(array.getJSONObject(i));
								provinces.add(item);
								ProvinceRepository
										.addProvince(array.getJSONObject(i).toString());
							}
							showAreaPicker(1, btnAddReceiverArea);
						}
							break;
						case 500: { // 可用优惠券列表
							JSONArray array = json
									.getJSONArray("detail");
							if(array!=null && array.length()>0) {
								
								// Only non-empty coucode values become choices, and picking one
								// fills the coupon field.
								final ArrayList<String> coupons = new ArrayList<String>();
								coupons.clear();
								for(int i=0;i<array.length();i++) {
									String couponCode = AppHelper.computeString(array.optJSONObject(i).optString("coucode"));
									if(!AppHelper.isNullOrEmpty(couponCode)) {
										coupons.add(couponCode);
									}
								}
								
								
								AlertDialog.Builder builder = new AlertDialog.Builder(DraftEditActivity.this);
								builder.setItems(coupons.toArray(new String[0]),
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														etCouponCode.setText(coupons.get(which));
														dialog.dismiss();
													}
												});
								builder.show();
							}
							else
								AppHelper.ShowToast("没有未使用的优惠券！");
						}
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
		}

	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Cleared by a shake and set again by the what 10 message three seconds later, so one shake
	 * triggers only once.
	 */
	private boolean allowShake = true;

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// Any axis above 18 m/s² counts as a shake; gravity alone gives about 9.8 on a resting
			// axis, so only a sharp movement passes.
			if ((Math.abs(values[0]) > 18 || Math.abs(values[1]) > 18 || Math
					.abs(values[2]) > 18) && allowShake) {
				// Plays sound ID 1 from the pool; onCreate loads the only sample in it.
				soundPool.play(1, 1, 1, 0, 0, 1);
				vibrator.vibrate(500);
				allowShake = false;
				etPosterAddress.setTag("SHOW");
				App.mLocationClient.start();
				App.currentActivity = DraftEditActivity.this;

				// The delayed what 10 message makes the handler allow shaking again.
				Message m = new Message();
				m.what = 10;
				// 摇一摇后立即再摇要过三秒钟后才能再次触发
				handler.sendMessageDelayed(m, 3000);
			}
		}
	}

}
