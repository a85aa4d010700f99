/*
 * Collects a sender's name, phone, area, street address and default flag, and posts them either as
 * a new entry or as an edit of an entry passed in. initView reads the "new" int and an optional
 * "send" bean from the intent. It fills the fields and the toggle from the bean and shows the
 * toggle row, whose state okHttp sends as is_default. onClick either validates the fields and then
 * calls okHttp, or opens the contact picker, the area dialog or a device location lookup. The
 * picked contact is applied in onActivityResult, and provinceList keeps the area data after the
 * first load.
 */
package com.brilarix.dpapp.ui.activity.user.address;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.domain.ProvinceBean;
import com.brilarix.dpapp.domain.UserSendBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.ABViewUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.tool.util.UriUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;
import com.brilarix.dpapp.ui.view.AddressCityDialog;
import com.brilarix.dpapp.ui.view.toggle.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @path 收货或者发货人信息 添加信息
 *
 */
public class AddressNewSendActivity extends BaseKeyBoardActivity implements View.OnClickListener {

	private EditText name; // 名字
	private EditText phone; // 电话
	private TextView city; // 所在城市
	private EditText address; // 详细地址
	private ImageView img;
	private ToggleButton toggleButton;
	private LinearLayout toggleLayout;
	private TextView toggleTop;
	private TextView toggltBottom;
	private TextView title; // 标题
	/**
	 * Read from the "new" intent extra, defaulting to 0; the value 1 selects the add endpoint, and
	 * any other value selects the edit endpoint.
	 */
	private int isSend;
	private final static int NEW_PHONE_BOOK = 1; // 选择电话本联系人
	/**
	 * Null when no "send" extra is present; the form then starts empty with the add-address title.
	 */
	private UserSendBean userSendBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_send_new);
		initView();
	}

	public void initView() {
		name = (EditText) findViewById(R.id.new_name);
		phone = (EditText) findViewById(R.id.new_phone);
		city = (TextView) findViewById(R.id.new_city);
		address = (EditText) findViewById(R.id.new_address);
		img = (ImageView) findViewById(R.id.new_img);
		toggleButton = (ToggleButton) findViewById(R.id.new_toggle);
		toggleLayout = (LinearLayout) findViewById(R.id.new_toggle_layout);
		toggleTop = (TextView) findViewById(R.id.new_toggle_top);
		toggltBottom = (TextView) findViewById(R.id.new_toggle_bottom);
		title = (TextView) findViewById(R.id.new_title);

		findViewById(R.id.new_exit).setOnClickListener(this); // 返回按钮
		findViewById(R.id.new_ok).setOnClickListener(this); // 保存按钮
		img.setOnClickListener(this);
		findViewById(R.id.new_city_button).setOnClickListener(this); // 定位获取城市及地址
		city.setOnClickListener(this); 

		toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
			}
		});

		// The toggle row is shown on this screen because its state is part of the request.
		toggleLayout.setVisibility(View.VISIBLE);
		toggleTop.setVisibility(View.VISIBLE);
		toggleButton.setVisibility(View.VISIBLE);
		toggltBottom.setVisibility(View.VISIBLE);
		isSend = getIntent().getIntExtra("new", 0);
		userSendBean = (UserSendBean) getIntent().getSerializableExtra("send");
		LogUtil.logMsg("aaa", "aaa" + JsonUtil.toJSON(userSendBean));
		if (userSendBean != null) {
			title.setText("编辑发件地址");
			name.setText(userSendBean.real_name + ""); // 名字
			phone.setText(userSendBean.mobile_phone); // 电话
			city.setText(userSendBean.poster_area_name); // 城市
			address.setText(userSendBean.poster_address); // 地址
			// Setting the toggle from is_default means an edit keeps the stored default flag
			// unless the user changes it.
			if (userSendBean.is_default) {
				toggleButton.setToggleOn();
			} else {
				toggleButton.setToggleOff();
			}

		} else {
			title.setText("添加新地址");
		}

		// This listener only logs the new state; okHttp reads the toggle directly when saving.
		toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				LogUtil.logMsg("on", "on=" + on + "  aa=" + toggleButton.getToggleOn());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_exit:
			finish();
			break;

		case R.id.new_ok: // 保存按钮
			// Only the name and phone are trimmed for this check. The phone is trimmed again when
			// sent, but other fields only need to be non-empty.
			if (name.getText().toString().trim().length() < 1) {
				ToastUtil.showToast(this, "请输入姓名");
			} else if (phone.getText().toString().trim().length() < 1) {
				ToastUtil.showToast(this, "请输入手机号码或者电话号码");
			} else if (city.getText().toString().length() < 1) {
				ToastUtil.showToast(this, "请选择省市区");
			} else if (address.getText().toString().length() < 1) {
				ToastUtil.showToast(this, "请输入详细地址");
			} else {
				okHttp();
			}
			break;

		// The chosen phone entry returns through onActivityResult under NEW_PHONE_BOOK.
		case R.id.new_img: // 打开通讯录
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/phone_v2");
			startActivityForResult(intent, NEW_PHONE_BOOK);

			break;

		case R.id.new_city: // 选择城市
			// Reuses the cached list when one is stored. Otherwise it loads the data and shows the
			// loading dialog between onStart and onFinish.
			if (provinceList != null && provinceList.size() > 0) {
				cityDialog(provinceList);
			} else {
				ProvinceBean.getCityData(this, new ProvinceBean.OnDateListening() {

					@Override
					public void onDateListening(List<ProvinceBean> object) {
						cityDialog(object);
					}

					@Override
					public void onStart() {
						LoadUtil.getInstance().showDialog(getSupportFragmentManager().beginTransaction());
					}

					@Override
					public void onFinish() {
						LoadUtil.getInstance().cancelDialog();
					}
				});
			}
			break;

		case R.id.new_city_button: // 选择地址
			// The loading dialog stays up until the location callback closes it.
			LoadUtil.getInstance().showDialog(getSupportFragmentManager().beginTransaction());
			MyApplication.getInstance().onReceiveLocation(new MyApplication.AfterLocation() {

				@Override
				public void afterLocation(BDLocation location) {
					// The area takes the form "province - city - district", the same form the area
					// dialog writes. For example, A, B and C give "A - B - C".
					city.setText(new StringBuilder().append(location.getProvince()).append(" - ").append(location.getCity()).append(" - ").append(location.getDistrict())
							.toString());
					// Street and number are joined without a separator; the cursor then moves to
					// the end of the text.
					address.setText(new StringBuilder().append(location.getStreet()).append(location.getStreetNumber()).toString());
					address.setSelection(address.getText().length());
					LoadUtil.getInstance().cancelDialog();
				}
			});
			break;
		}
	}

	private void okHttp() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("real_name", name.getText().toString());
		// Only the phone is trimmed before sending; the other fields go out as typed.
		params.put("mobile_phone", phone.getText().toString().trim());
		params.put("poster_address", address.getText().toString());
		params.put("poster_area_name", city.getText().toString());
		// Sends the toggle state as the text "true" or "false".
		params.put("is_default", toggleButton.getToggleOn() + "");

		String Url;
		if (isSend == 1) {
			Url = "/member/poster_add.jspa";
		} else {
			Url = "/member/poster_edit.jspa";
			// Edit mode targets the stored entry through the bean's item_id, which is sent only on
			// this branch.
			params.put("item_id", userSendBean.item_id);
		}
		HttpUtil.addLoad(this);
		// A "code" equal to "1000" returns RESULT_OK and closes the screen. Any other code shows
		// the server's "message". A JSONException is only printed, and the form stays open.
		HttpUtil.post(this, true, Url, params, new MyJsonHttpFailureResponseHandler() {
			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				String code;
				try {
					code = response.getString("code");
					if ("1000".equals(code)) {
						Intent intent = new Intent(AddressNewSendActivity.this, SendActivity.class);
						AddressNewSendActivity.this.setResult(RESULT_OK, intent);
						AddressNewSendActivity.this.finish();
					} else {
						ToastUtil.showToast(AddressNewSendActivity.this, response.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Area data cached after the first load; it is set only by cityDialog.
	 */
	private List<ProvinceBean> provinceList;

	/**
	 * 选择城市
	 * 
	 * @param object
	 */
	public void cityDialog(List<ProvinceBean> object) {
		provinceList = object;
		LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(object));

		// Confirming writes "province - city - area" into the area view. The area code it passes
		// is dropped.
		AddressCityDialog addressCityDialog = new AddressCityDialog(this, R.style.gt_dialog, object, new AddressCityDialog.OnClickListening() {
			@Override
			public void onOkClick(String provinceStr, String cityStr, String areaStr, String areaCode) {
				city.setText(new StringBuilder().append(provinceStr).append(" - ").append(cityStr).append(" - ").append(areaStr).toString());
			}
		});
		ABViewUtil.setDialog(this, addressCityDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick returns another result code, so nothing changes.
		if (resultCode == RESULT_OK) {// 如果返回数据
			switch (requestCode) {
			case NEW_PHONE_BOOK:

				if (data != null) {
					Uri result = data.getData();
					Bitmap photo;
					// If the lookup throws, contacts keeps this all-null array. The name and phone
					// then stay unchanged, and the picture resets to the default icon.
					Object[] contacts = new Object[3];
					try {
						contacts = UriUtil.getPhoneContacts(this, result);
					} catch (Exception e) {
						LogUtil.logMsg("eeee", "e=" + e.getMessage());
					}
					if (contacts != null) {
						// The name and phone are replaced only when both are present, so a contact
						// missing either value leaves both fields unchanged.
						if (contacts != null && contacts.length >= 2 && contacts[0] != null && contacts[1] != null) {
							name.setText((String) contacts[0]);
							phone.setText((String) contacts[1]);
						}
						// A contact without a picture resets the image to the default new-address
						// icon.
						if (contacts != null && contacts[2] != null && contacts[2] != null) {
							photo = (Bitmap) contacts[2];
							img.setImageBitmap(photo);
						} else {
							img.setImageResource(R.drawable.icon_address_new_photo);
						}
					}
				}
				break;
			}
		}
	}
}
