/*
 * Shows the user profile passed in as a serialized UserAccountBean and lets the user edit the
 * avatar, name, gender, birthday, phone and password. Gender, birthday and avatar are posted to
 * the server from this screen. Name, phone and password are edited in child activities started for
 * result, and onActivityResult copies their returned extras into the bean and the labels. Each
 * successful server edit, and each returned name or phone, sets isChange; only then do the exit
 * button and the back key set RESULT_OK, so the caller knows to refresh. The avatar flow runs in
 * this order: camera or gallery, then a crop activity, then setCropImg, saveBitmap and okImgHttp.
 */
package com.brilarix.dpapp.ui.activity.user.account;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserAccountBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.ABViewUtil;
import com.brilarix.dpapp.tool.util.DateTimeUtil;
import com.brilarix.dpapp.tool.util.ImageOptionsUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.tool.util.SystemUtil;
import com.brilarix.dpapp.tool.util.UriUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.login.LoginActivity;
import com.brilarix.dpapp.ui.view.AccountImgDialog;
import com.brilarix.dpapp.ui.view.TimeWheelViewDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息页
 * <p>
 * 该页面功能:头像,名字,性别,生日
 * </p>
 * 
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {

	private ImageView img;
	/**
	 * Passes the image between steps: the camera output file from capture to doCrop, and the
	 * gallery pick to startPhotoZoom.
	 */
	private Uri imgUri;
	private TextView name;
	private TextView sex;
	private TextView phone;
	private TextView date;
	/**
	 * Label for the phone row, switched between the bound and unbound wording.
	 */
	private TextView phoneNmae;
	private TextView passwordName;

	/**
	 * Source of the shown values and of the real_name, gender and birthday that every
	 * profile_edits post sends back. Each successful edit writes into it, so later posts carry the
	 * current values.
	 */
	private UserAccountBean userAccountBean;
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on them, so each value
	 * must stay distinct.
	 */
	private final int PICK_FROM_CAMERA = 1;
	private final int PICK_FROM_FILE = 2;
	private final int CROP_FROM_CAMERA = 3;
	private final int ACCOUNT_NAME = 4;
	private final int ACCOUNT_PHONE = 5;
	private final int ACCOUNT_PASSWORD = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account);
		initView();
		initDate();
	}

	/**
	 * 初始化页面控件
	 */
	public void initView() {
		findViewById(R.id.account_exit).setOnClickListener(this);
		findViewById(R.id.account_img_layout).setOnClickListener(this);
		findViewById(R.id.account_name_layout).setOnClickListener(this);
		findViewById(R.id.account_sex_layout).setOnClickListener(this);
		findViewById(R.id.account_date_layout).setOnClickListener(this);
		findViewById(R.id.account_phone_layout).setOnClickListener(this);
		findViewById(R.id.account_password_layout).setOnClickListener(this);
		findViewById(R.id.account_quit).setOnClickListener(this);

		img = (ImageView) findViewById(R.id.account_img);
		name = (TextView) findViewById(R.id.account_name);
		sex = (TextView) findViewById(R.id.account_sex);
		phone = (TextView) findViewById(R.id.account_phone);
		date = (TextView) findViewById(R.id.account_date);
		phoneNmae = (TextView) findViewById(R.id.account_phone_name);
		passwordName = (TextView) findViewById(R.id.account_password_name);
	}

	/**
	 * 初始化页面
	 */
	private void initDate() {
		userAccountBean = (UserAccountBean) getIntent().getSerializableExtra(
				"USER_ACCOUNT");

		if (userAccountBean != null) {
			if (userAccountBean != null && userAccountBean.display_name != null
					&& userAccountBean.display_name.length() > 0) {
				name.setText(userAccountBean.display_name);
			} else {
				name.setText("");
			}

			// Gender codes: "0" shows an empty label, "1" male and "2" female; any other value
			// leaves the label as laid out.
			if ("0".equals(userAccountBean.gender)) {
				sex.setText("");
			} else if ("1".equals(userAccountBean.gender)) {
				sex.setText("男");
			} else if ("2".equals(userAccountBean.gender)) {
				sex.setText("女");
			}

			// Birthday holds epoch milliseconds as a decimal string and is shown as yyyy/MM/dd; a
			// non-numeric value makes Long.parseLong throw NumberFormatException.
			if (userAccountBean.birthday != null && userAccountBean.birthday.length() > 0) {
				date.setText(DateTimeUtil.dateFormat(new Date(Long.parseLong(userAccountBean.birthday)), "yyyy/MM/dd"));
			} else {
				date.setText("");
			}

			if (userAccountBean.mobile_phone != null && userAccountBean.mobile_phone != null
					&& userAccountBean.mobile_phone.length() > 0) {
				phoneNmae.setText("已绑定手机号");
				phone.setText(userAccountBean.mobile_phone);
			} else {
				phoneNmae.setText("绑定手机号");
				phone.setText("");
			}

			// A non-empty portrait is treated as an image URL and loaded with oval options;
			// otherwise the default user icon is shown.
			if (userAccountBean.portrait != null && userAccountBean.portrait.length() > 0) {
				ImageLoader.getInstance().displayImage(userAccountBean.portrait, img, ImageOptionsUtil.getOptionsUserOval());
			} else {
				img.setImageResource(R.drawable.icon_user_img);
			}

			// When phoneQuickLogin is "0" the row offers to set a password; any other value, null
			// included, offers to change it.
			if ("0".equals(userAccountBean.phoneQuickLogin)) {
				passwordName.setText("设置密码");
			} else {
				passwordName.setText("修改密码");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_exit:
			// 当值改变时，返回更新值，否则不改变
			if (isChange) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		case R.id.account_img_layout:
			AccountImgDialog imgDialog = new AccountImgDialog(this, R.style.gt_dialog, "拍照", "从手机相册中选择",
					new AccountImgDialog.OnClickListening() {
						@Override
						public void onOneClick() {
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes the full image to a timestamped file on external
							// storage. Its Uri is kept in imgUri for doCrop, and the capture
							// result intent itself is not read.
							imgUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "avatar_" + String.valueOf(System.currentTimeMillis()) + ".png"));
							intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
							startActivityForResult(intent, PICK_FROM_CAMERA);
						}

						@Override
						public void onTwoClick() {
							// The picked image comes back as a content Uri in the result data,
							// handled under PICK_FROM_FILE.
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, PICK_FROM_FILE);
						}
					});
			ABViewUtil.setDialog(this, imgDialog);
			break;
		case R.id.account_name_layout:
			// NameActivity receives the current gender and birthday because its own post must send
			// all three profile fields.
			Intent nameIntent = new Intent(this, NameActivity.class);
			nameIntent.putExtra("gender", userAccountBean.gender);
			nameIntent.putExtra("birthday", userAccountBean.birthday);
			startActivityForResult(nameIntent, ACCOUNT_NAME);
			break;
		case R.id.account_sex_layout:
			AccountImgDialog sexDialog = new AccountImgDialog(this, R.style.gt_dialog, "男", "女", new AccountImgDialog.OnClickListening() {

				@Override
				public void onOneClick() {
					// The label changes in the success callback of okHttp, which also updates the
					// bean.
					okHttp(1);
				}

				@Override
				public void onTwoClick() {
					okHttp(2);
				}

			});
			ABViewUtil.setDialog(this, sexDialog);
			break;
		case R.id.account_date_layout:
			// The current birthday string, or null when there is no bean, is handed to the wheel
			// dialog.
			String date = null;
			if (userAccountBean != null) {
				date = userAccountBean.birthday;
			}
			TimeWheelViewDialog timeWheelViewDialog=new TimeWheelViewDialog(this, R.style.gt_dialog, date, new TimeWheelViewDialog.OnClickListening(){

				@Override
				public void onOkClick(String y, String m, String d) {
					// Zero-pads the wheel values into yyyy/MM/dd. For example, y "1990", m "3", d
					// "7" gives "1990/03/07". okHttp parses that string with the same pattern and
					// also shows it as the label.
					final String dateStr = new StringBuilder(df4.format(Integer.parseInt(y))).append("/").append(df2.format(Integer.parseInt(m))).append("/").append(df2.format(Integer.parseInt(d))).toString();
					okHttp(dateStr);
				}
				
			});
			ABViewUtil.setDialog(this, timeWheelViewDialog);
			break;
		case R.id.account_phone_layout:
			Intent phoneIntent = new Intent(this, PhoneActivity.class);
			// Sends the currently displayed number, which is empty when none is bound.
			phoneIntent.putExtra("phone", phone.getText().toString());
			startActivityForResult(phoneIntent, ACCOUNT_PHONE);
			break;
		case R.id.account_password_layout:
			Intent passworIntent = new Intent(this, PasswordActivity.class);
			// phoneQuickLogin is sent under the "password" key, and the result comes back under
			// the same key.
			passworIntent.putExtra("password", userAccountBean.phoneQuickLogin);
			startActivityForResult(passworIntent, ACCOUNT_PASSWORD);
			break;
		case R.id.account_quit:
			// The logout post reads the token into its parameters before returning, so clearing
			// the token afterwards does not change what is sent. The login screen opens and this
			// activity finishes without waiting for the response.
			logoutHttp();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			SharedUtil.getInstance().cleanToken();
			finish();
			break;
		}
	}

	/**
	 * 当值改变时，返回更新值，否则不改变
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first, non-repeated back press sets the result; super then handles the key as
		// usual.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && isChange) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Set by successful edits and read on exit to decide whether to return RESULT_OK.
	 */
	private boolean isChange = false;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored for every request code, so a cancelled crop
		// keeps the old avatar.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICK_FROM_CAMERA: // 当选择拍照时调用
				if (resultCode == RESULT_OK) {
					doCrop(); // 进行修剪
				}
				break;
			case PICK_FROM_FILE: // 当选择从本地获取图片时
				if (resultCode == RESULT_OK) {
					imgUri = data.getData();
					startPhotoZoom(imgUri);
				}
				break;
			case CROP_FROM_CAMERA: // 返回的结果
				// With return-data set, the crop activity puts the cropped bitmap in the extras,
				// which setCropImg reads.
				if (resultCode == RESULT_OK && data != null) {
					setCropImg(data);
				}
				break;
			case ACCOUNT_NAME:
				isChange = true;
				// NameActivity has already saved the name on the server as real_name. Its "name" extra
				// becomes real_name here too, which the gender and birthday edits send back, and the
				// shown display_name.
				userAccountBean.display_name = userAccountBean.real_name = data.getStringExtra("name");
				name.setText(userAccountBean.display_name);
				break;
			case ACCOUNT_PHONE:
				isChange = true;
				// The new number comes back under "phone", and the row label switches to the bound
				// wording.
				userAccountBean.mobile_phone = data.getStringExtra("phone");
				phone.setText(userAccountBean.mobile_phone);
				if (!"已绑定手机号".equals(phoneNmae.getText().toString())) {
					phoneNmae.setText("已绑定手机号");
				}
				
				break;
			case ACCOUNT_PASSWORD:
				// A password result updates the bean and label but does not set isChange, so a
				// password change alone does not return RESULT_OK.
				userAccountBean.phoneQuickLogin = data.getStringExtra("password");
				if (!"修改密码".equals(passwordName.getText().toString())) {
					passwordName.setText("修改密码");
				}
				break;
			}

		}
	}

	/**
	 * 剪切图片
	 */
	private void doCrop() {
		// Queries for handlers of the camera crop action and targets the first one explicitly. If
		// there are none, a toast is shown and the captured photo is not used. The crop asks for a
		// 300x300, 1:1 bitmap returned inline.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);

		int size = list.size();

		if (size == 0) {
			Toast.makeText(this, "can't find crop app", Toast.LENGTH_SHORT).show();
			return;
		} else {
			intent.setData(imgUri);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("scale", true);
			intent.putExtra("return-data", true);

			// A copy of the configured intent is given the explicit component of the chosen
			// handler.
			Intent i = new Intent(intent);
			ResolveInfo res = list.get(0);

			i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			startActivityForResult(i, CROP_FROM_CAMERA);
		}
	}

	/**
	 * On API 19 and later the picked Uri is turned into a file path through UriUtil, and that file
	 * is cropped; earlier versions pass the Uri unchanged. Both report under CROP_FROM_CAMERA, so
	 * a gallery pick also ends in setCropImg.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			LogUtil.logMsg("tag", "The uri is not exist.");
		} else {
			Intent intent = new Intent("com.android.camera.action.CROP");
			if (Build.VERSION.SDK_INT >= 19) {
				String url = UriUtil.getPath(this, uri);
				intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
			} else {
				intent.setDataAndType(uri, "image/*");
			}

			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, CROP_FROM_CAMERA);
		}
	}

	/**
	 * 拍照修剪后的图片
	 * 
	 * @param picdata
	 */
	private void setCropImg(Intent picdata) {
		// The bitmap is shown at once, before the upload, so the preview stays even if the server
		// rejects the upload.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap mBitmap = bundle.getParcelable("data");
			img.setImageBitmap(mBitmap);
			saveBitmap(Environment.getExternalStorageDirectory() + "/crop_" + System.currentTimeMillis() + ".png", mBitmap);
		}
	}

	/**
	 * 压缩图片并上传头像
	 * 
	 * @param fileName
	 *            文件名
	 * @param mBitmap
	 */
	public void saveBitmap(String fileName, Bitmap mBitmap) {
		// Compresses the bitmap to JPEG at quality 100 in memory and uploads the bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		okImgHttp(baos.toByteArray());
	}

	/**
	 * "0000" pads the year to four digits, and "##00" pads month and day to at least two.
	 */
	DecimalFormat df4 = new DecimalFormat("0000");
	DecimalFormat df2 = new DecimalFormat("##00");
	/**
	 * Converts the chosen date to epoch milliseconds and posts it with the current real_name and
	 * gender. Only code "1000" updates the label, the bean and isChange; any other code shows the
	 * server message.
	 */
	private void okHttp(final String dateStr) {
		final long birthday = DateTimeUtil.parse(dateStr, "yyyy/MM/dd").getTime();

		Map<String, String> params = new HashMap<String, String>();
		params.put("real_name", userAccountBean.real_name);
		params.put("gender", userAccountBean.gender);
		params.put("birthday", "" + birthday);

		HttpUtil.addLoad(this);
		HttpUtil.post(this, true, "/member/profile_edits.jspa", params, new MyJsonHttpFailureResponseHandler() {
			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					if ("1000".equals(code)) {
						isChange = true;
						date.setText(dateStr);
						userAccountBean.birthday = birthday + "";
					} else {
						Toast.makeText(AccountActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Receives 1 or 2 from the sex dialog and sends the current real_name and birthday unchanged,
	 * so only the gender changes.
	 */
	private void okHttp(final int gender) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("real_name", userAccountBean.real_name);
		params.put("gender", gender + "");
		params.put("birthday", userAccountBean.birthday);

		HttpUtil.addLoad(this);
		HttpUtil.post(this, true, "/member/profile_edits.jspa", params, new MyJsonHttpFailureResponseHandler() {

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));

				try {
					String code = response.getString("code");

					if ("1000".equals(code)) {
						isChange = true;
						// Only 1 and 2 are ever passed in, so the ternary covers both cases.
						sex.setText((gender == 1) ? "男" : "女");
						userAccountBean.gender = gender + "";
					} else {
						Toast.makeText(AccountActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Sends the image as a raw octet-stream body. A "1000" response carries the new avatar URL
	 * under detail.image_url, which replaces the bean's portrait and is reloaded into the view.
	 */
	private void okImgHttp(byte[] file) {
		ByteArrayEntity fileEntity = new ByteArrayEntity(file);
		fileEntity.setContentType("application/octet-stream");

		HttpUtil.addLoad(this);
		HttpUtil.post(this, true, "/member/profile_portrait_edit.jspa", fileEntity, new MyJsonHttpFailureResponseHandler() {
			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));

				try {
					String code = response.getString("code");
					if ("1000".equals(code)) {
						isChange = true;
						userAccountBean.portrait = response.getJSONObject("detail").getString("image_url");
						if (userAccountBean.portrait != null && userAccountBean.portrait.length() > 0) {
							ImageLoader.getInstance().displayImage(userAccountBean.portrait, img, ImageOptionsUtil.getOptionsUserOval());
						} else {
							img.setImageResource(R.drawable.icon_user_img);
						}
					} else {
						Toast.makeText(AccountActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Posts the token and the device id as regid to the logout endpoint. Only a code other than
	 * "1000" is surfaced, as a toast. This call uses the post overload without the boolean flag
	 * and without addLoad.
	 */
	private void logoutHttp() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", SharedUtil.getInstance().getToken());
		map.put("regid", SystemUtil.getUUID(this));

		HttpUtil.post(this, "/sso/logout.jspa", map, new MyJsonHttpFailureResponseHandler() {

			@Override
			public void success(JSONObject response) {
				LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
				try {
					String code = response.getString("code");
					if (!"1000".equals(code)) {
						Toast.makeText(AccountActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
