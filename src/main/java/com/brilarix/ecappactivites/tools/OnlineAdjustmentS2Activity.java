/*
 * Collects the claimant, bank and ID-photo details for the second step of an online claim and
 * forwards them to OnlineAdjustmentS3Activity. Network calls go through WebDataRequest, each
 * tagged with a request code, and their replies come back to the shared handler, which switches on
 * that code. ID photos go from camera or gallery to the system cropper and are then uploaded, and
 * the returned server paths are kept for submission. The bank list, the province/city picker and
 * the branch list are chained. The branch query needs both the chosen bank name and the chosen
 * city. doSubmit adds every field to the Bundle received from the previous screen and passes it
 * on.
 */
package com.brilarix.ecappactivites.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecappdatamodel.ProvinceModel;
import com.brilarix.ecappdatamodel.ProvinceRepository;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.DownloadImageTask;
import com.brilarix.ecapphelper.MtitlePopupWindow;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.brilarix.wheelview.DataPickWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAdjustmentS2Activity extends SwipeBackActivity implements
		View.OnClickListener {
	/**
	 * Holds the extras from the launching intent. doSubmit reads its limits ("Insurance",
	 * "IsExpress") and adds this step's fields to it before forwarding.
	 */
	private Bundle bundle;// 页面间传值的对象
	private LinearLayout loading;
	private EditText etName, etId,etBankAccount,etAccountName,etAmount;//用户输入内容
	private TextView etBankName,etBranchBankName;
	private File uploadFile;// 声明将被加载的文件名
	/**
	 * One fixed file where cropImage tells the cropper to write and uploadImage reads back. Front
	 * and back photos share it, so each upload sends whatever crop finished last.
	 */
	private Uri cropImageUri = Uri
			.parse("file:///sdcard/tempcrop_brilarix.jpg");// 保存裁剪后的图片
	/**
	 * The two picture fields hold the server "image_path" values set by the handler on codes
	 * 300/301, and doSubmit requires both. Province and city names are set only by the area
	 * picker.
	 */
	private String overPICsrc, backPICsrc,provinceName,cityName;// 正反面text存取
	private ImageView ivFront, ivBack;// 添加正反面ImageView
	private MtitlePopupWindow mtitlePopupWindow;
	/**
	 * 0 for the front ID photo, 1 for the back. uploadImage adds 300 to form request code 300 or
	 * 301, which the handler uses to decide which field and ImageView to fill.
	 */
	private int picType = 0;
	/**
	 * Times of resume and pause, as doubles from AppHelper. onPause posts the pair with code 121.
	 */
	private double actDate , endDate;
	private ArrayList<ProvinceModel> provinces;
	private  DataPickWheelDialog dataPickWheelDialog ;
	
	@Override
	public void onResume() {
		super.onResume();
		 MobclickAgent.onPageStart("OnlineAdjustmentS2Activity");
		 MobclickAgent.onResume(this);
		 // Start of the visible period reported in onPause.
		 actDate = AppHelper.getDoubleFromDateTime(new Date());
	}

	@Override
	public void onPause() {
		super.onPause();
		 MobclickAgent.onPageEnd("OnlineAdjustmentS2Activity");
		 MobclickAgent.onPause(this);
		 endDate = AppHelper.getDoubleFromDateTime(new Date());
		 // Sends the resume/pause window with code 121. This runs on every pause, so each visible
		 // period is reported separately.
		 WebDataRequest.doPost(121, actDate, endDate);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_adjustment_s2);
		viewDidLoad();
	}

	public void viewDidLoad() {
		// This same Bundle object is later filled and forwarded by doSubmit.
		bundle = getIntent().getExtras();/* 通过getExtras取到要传入view对象 */
		PageTopBar topbar = (PageTopBar) this.findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {
				Intent newpage = new Intent(
						OnlineAdjustmentS2Activity.this,
						OnlineAdjustmentListActivity.class);
				startActivity(newpage);
			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		((Button) this.findViewById(R.id.btn_Submit))
				.setOnClickListener(this);
		etAmount = (EditText) this.findViewById(R.id.onlineAdjustment2_etAmount);
		etName = (EditText) this.findViewById(R.id.onlineAdjustment2_etName);
		etId = (EditText) this.findViewById(R.id.onlineAdjustment2_etId);
		etBankAccount = (EditText)this.findViewById(R.id.onlineAdjustment2_etBankAccount);
		etBankName = (TextView)this.findViewById(R.id.onlineAdjustment2_etBankName);
		etBranchBankName = (TextView)this.findViewById(R.id.onlineAdjustment2_etBranchBankName);
		etAccountName = (EditText)this.findViewById(R.id.onlineAdjustment2_etAccountName);
		ivFront = (ImageView) this.findViewById(R.id.onlineAdjustment2_ivIdFront);
		ivBack = (ImageView) this.findViewById(R.id.onlineAdjustment2_ivIdBack);
		etBankName.setOnClickListener(this);
		etBranchBankName.setOnClickListener(this);
		ivFront.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		loading = (LinearLayout) this.findViewById(R.id.loading_view);
		provinces = new ArrayList<ProvinceModel>();
		// Replaces the empty list with the cached repository list. If that list is empty,
		// getBranchBankList fetches the districts and the handler's case 500 appends to it.
		provinces = ProvinceRepository.getProvinces();
	}

	/* 按钮的点击事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_Submit:
			doSubmit();
			break;
		case R.id.onlineAdjustment2_ivIdFront:
			// Recorded before the popup opens so the later upload is tagged as the front photo
			// (code 300).
			picType = 0;
			String[] texts = getResources().getStringArray(
					R.array.GetPhotoSelection);
			// Index 1 makes the popup treat item 0 as camera, item 1 as gallery and anything else
			// as dismiss.
			showPopup(1, texts);
			break;
		case R.id.onlineAdjustment2_ivIdBack:
			picType = 1;
			String[] texts1 = getResources().getStringArray(
					R.array.GetPhotoSelection);
			showPopup(1, texts1);
			break;
		case R.id.onlineAdjustment2_etBankName:
			getBrankList();
			break;
		case R.id.onlineAdjustment2_etBranchBankName:
			getBranchBankList();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取银行列表
	 */
	private void getBrankList(){
		loading.setVisibility(View.VISIBLE);
		// Code 400. The handler turns the "bank_name" values into popup index 2, which writes the
		// choice into etBankName.
		WebDataRequest.requestGet(400, handler,
				"/system/bank_list.jspa");
	}
	/**
	 * 获取支行列表
	 */
	private void getBranchBankList(){
		// A bank must be chosen first because the branch query in showAreaPicker sends the bank
		// name.
		if (AppHelper.isNullOrEmpty(etBankName.getText().toString())) {
			AppHelper.ShowToast("请选择银行名称");
		}else{
			if (provinces.size() == 0) {
				loading.setVisibility(View.VISIBLE);
				// Code 500 only stores the districts. The picker opens on the next tap, when
				// provinces is no longer empty.
				WebDataRequest.requestGet(500, handler,
				"/system/district_list.jspa?province_code&cit_code&pageSize=5000&page=0&keywords");
			} else {
				showAreaPicker();
			}
		}
	}
	/**
	 * 显示选择地区
	 */
	private void showAreaPicker() {
		AppHelper.HideSoftPad(this);
		// The dialog is built once from provinces and reused on later taps.
		if (dataPickWheelDialog == null && provinces.size() > 0) {
			dataPickWheelDialog = new DataPickWheelDialog(this,
					provinces, 2);
		}
		dataPickWheelDialog.setOnChangedListener(new DataPickWheelDialog.OnChangedListener() {
			@Override
			public void onChanged(int province, int city, int area) {
				provinceName = provinces.get(province).ProvinceName;
				cityName = provinces.get(province).CityList.get(city).CityName;
				dataPickWheelDialog.dismiss();
				// Example: bank "B", province "P" and city "C" give
				// /system/bank_branch_list.jspa?bank_name=B&province_name=P&city_name=C, sent with
				// code 600.
				String url =String.format("/system/bank_branch_list.jspa?bank_name=%s&province_name=%s&city_name=%s",etBankName.getText().toString(),provinceName,cityName);
				loading.setVisibility(View.VISIBLE);
				WebDataRequest.requestGet(600, handler,
						url);
			}
		});
		dataPickWheelDialog.showAtLocation(etBranchBankName, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	/**
	 * 显示popup菜单
	 */
	private void showPopup(final int index, final String[] texts) {
		AppHelper.HideSoftPad(this);
		// 准备数据源
		if (texts == null || texts.length <= 0) {
			return;
		}
		ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < texts.length; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("label", texts[i]);
			data.add(m);
		}
		if (mtitlePopupWindow == null) {
			// Created once and reused. Each call replaces its data and its click listener, so the
			// latest index wins.
			mtitlePopupWindow = new MtitlePopupWindow(this, 1);
		}
		mtitlePopupWindow.setDatasources(data);
		mtitlePopupWindow
				.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener() {
					@Override
					public void onPopupWindowItemClick(int position) {
						if (index == 1) {
							if (position == 0) {
								getPhotoFromCamera();
							} else if (position == 1) {
								getPhotoFromGallery();
							} else {
								mtitlePopupWindow.dismiss();
							}
						}else if(index == 2){
							// Choosing a bank only sets the text and does not clear an earlier
							// branch name.
							etBankName.setText(texts[position]);
						}else if(index == 3){
							etBranchBankName.setText(texts[position]);
						}
					}
				});
		mtitlePopupWindow.setRoot_masking(findViewById(R.id.root_masking));
		// 显示窗口
		mtitlePopupWindow.showAtLocation(ivBack, Gravity.BOTTOM, 0, 0);
	}

	/*
	 * 从相册中加载照片
	 */
	public void getPhotoFromGallery() {
		// Result code 0. onActivityResult sends the picked image's Uri to the cropper.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 0);
	}

	/*
	 * 从相机中加载照片
	 */
	public void getPhotoFromCamera() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file_dir = new File(Environment.getExternalStorageDirectory()
					+ "/DCIM/Camera");
			file_dir.mkdirs();// 创建照片的存储目录
			// The camera writes the full photo to this fixed path. onActivityResult rebuilds the
			// same path if the field is null, so the crop can still find the shot.
			uploadFile = new File(file_dir, "protrait.jpg"); // 照片文件
			Intent intent = new Intent(
					android.provider.MediaStore.ACTION_IMAGE_CAPTURE, null);
			// "output" is the key that MediaStore.EXTRA_OUTPUT stands for, so the picture is saved
			// to uploadFile instead of being returned in the result.
			intent.putExtra("output", Uri.fromFile(uploadFile));/* 将文件加载到intent中 */
			startActivityForResult(intent, 1);
		} else {
			// Without mounted external storage there is nowhere to save the shot, so only a toast
			// is shown.
			Toast.makeText(OnlineAdjustmentS2Activity.this,
					getString(R.string.toast_text11), Toast.LENGTH_LONG)
					.show();
		}
	}

	/*
	 * 调用照片剪辑程序进行剪辑
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, shots and crops are dropped. Every photo takes the path gallery (0) or
		// camera (1), then crop (2), then upload.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				Uri uri = data.getData();
				cropImage(uri);
			}
			// The result intent is not read for the camera; the file path set before the capture
			// is used.
			if (requestCode == 1) {
				if (uploadFile == null)
					uploadFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", "protrait.jpg");
				Uri uri = Uri.fromFile(uploadFile);/* 获取该文件的uri资源 */
				cropImage(uri);
			}
			if (requestCode == 2) {
				// Code 2 means the cropper has written cropImageUri, so it can be read and
				// uploaded.
				uploadImage();
			}
		}
	}

	/*
	 * 上传服务器字节流
	 */
	public void uploadImage() {
		Bitmap m_bitmap = null;
		InputStream in = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();// 字节流，用这个来传递图片给服务器
			in = getContentResolver().openInputStream(cropImageUri);
			// Reads the cropped file back from the fixed URI; it does not use the intent's data.
			m_bitmap = BitmapFactory.decodeStream(in);// 将剪辑时保存的图片取出来
			// Re-encodes as JPEG at quality 100 into memory, so the whole image is sent as one
			// byte array.
			m_bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 将图片转换成字节流
			// Shown here and hidden by the handler when any reply arrives.
			loading.setVisibility(View.VISIBLE);
			// picType 0 gives code 300 and 1 gives 301. The handler stores the returned path in
			// overPICsrc or backPICsrc to match.
			WebDataRequest.requestUploadFile(picType+300, handler,
					"/system/upload_image.jspa", baos.toByteArray());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					// Closed in finally so the stream is released whether decoding succeeds or the
					// file is missing.
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*
	 * 调用系统裁剪程序裁剪图片
	 */
	public void cropImage(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");// URI地址
		intent.putExtra("crop", "true");
		// A 1:1 aspect ratio with 120×120 output makes every uploaded ID photo a small square.
		intent.putExtra("aspectX", 1);// 宽高比例
		intent.putExtra("aspectY", 1);
		// With return-data false the cropper writes to the "output" URI instead of putting a
		// Bitmap in the result extras.
		intent.putExtra("return-data", false);// 是否将数据保留在Bitmap中返回
		intent.putExtra("output", cropImageUri);// 文件路径
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("outputX", 120);// 输出文件的高宽
		intent.putExtra("outputY", 120);
		// Result code 2 sends control back to onActivityResult, which then uploads.
		startActivityForResult(intent, 2);
	}

	public void doSubmit() {
		// Checks run in order and only the first failure shows a toast. Nothing is forwarded until
		// all pass.
		if (AppHelper.isNullOrEmpty(etAmount.getText().toString())|| !AppHelper.isNumber(etAmount.getText().toString())) {
			Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text14),
					Toast.LENGTH_LONG).show();
		}else{
			double amount = Double.parseDouble(etAmount.getText().toString());
			// An insured value of 0 or less means no cap. Example: Insurance 500 with amount 600
			// is rejected, and Insurance 0 with amount 600 passes this check.
			if (bundle.getDouble("Insurance")>0&&amount > bundle.getDouble("Insurance")) {
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text23),
						Toast.LENGTH_LONG).show();
			}else if(bundle.getBoolean("IsExpress")&& amount>AppHelper.computeNumber(ConfigRepository.getConfig("EXPRESS_RECOMPENSE_MAX_AMOUNT"))){
				Toast.makeText(OnlineAdjustmentS2Activity.this,String.format("快递理赔金额不能超过%f元！", AppHelper.computeNumber(ConfigRepository.getConfig("EXPRESS_RECOMPENSE_MAX_AMOUNT"))),Toast.LENGTH_LONG).show();
			}else if(!bundle.getBoolean("IsExpress")&& amount>AppHelper.computeNumber(ConfigRepository.getConfig("LOAN_RECOMPENSE_MAX_AMOUNT"))){
				Toast.makeText(OnlineAdjustmentS2Activity.this,String.format("零担理赔金额不能超过%f元！", AppHelper.computeNumber(ConfigRepository.getConfig("LOAN_RECOMPENSE_MAX_AMOUNT"))),Toast.LENGTH_LONG).show();
			}else if (AppHelper.isNullOrEmpty(etName.getText().toString())) {
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text15),
						Toast.LENGTH_LONG).show();
			} else if (AppHelper.isNullOrEmpty(etId.getText().toString())) {
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text16),
						Toast.LENGTH_LONG).show();
			} else if(AppHelper.isNullOrEmpty(etBankAccount.getText().toString())){
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text17),
						Toast.LENGTH_LONG).show();
			}else if(AppHelper.isNullOrEmpty(etBankName.getText().toString())){
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text18),
						Toast.LENGTH_LONG).show();
			}else if(AppHelper.isNullOrEmpty(etBranchBankName.getText().toString())){
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text19),
						Toast.LENGTH_LONG).show();
			}else if(AppHelper.isNullOrEmpty(etAccountName.getText().toString())){
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text20),
						Toast.LENGTH_LONG).show();
			} else if (AppHelper.isNullOrEmpty(overPICsrc)) {
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text21),
						Toast.LENGTH_LONG).show();
			} else if (AppHelper.isNullOrEmpty(backPICsrc)) {
				Toast.makeText(OnlineAdjustmentS2Activity.this, getString(R.string.toast_text22),
						Toast.LENGTH_LONG).show();
			} else {
				// 添加提交的字段
				bundle.putString("Claimant", etName.getText().toString());
				// The same name is stored under Claimant, PartB and PartBAsign.
				bundle.putString("PartB", etName.getText().toString());
				bundle.putString("PartBAsign", etName.getText().toString());
				bundle.putString("RecompenseAmount", etAmount.getText().toString());
				bundle.putString("IdCard", etId.getText().toString());
				bundle.putString("BankName", etBankName.getText().toString());
				bundle.putString("BranchName", etBranchBankName.getText().toString());
				bundle.putString("OpenName", etAccountName.getText().toString());
				bundle.putString("Account", etBankAccount.getText().toString());
				// A branch name can only be chosen after the area picker sets provinceName and
				// cityName, so both are filled here.
				bundle.putString("Province", provinceName);
				bundle.putString("City", cityName);
				bundle.putString("OverPICsrc", overPICsrc);
				bundle.putString("BackPICsrc", backPICsrc);
				Intent newpage = new Intent(
						OnlineAdjustmentS2Activity.this,
						OnlineAdjustmentS3Activity.class);
				// The Bundle still holds the previous screen's extras as well as the fields added
				// above.
				newpage.putExtras(bundle);
				startActivity(newpage);
			}
		}
		
		
	}

	/**
	 * Every WebDataRequest reply in this screen arrives here. msg.arg1 matches the code passed
	 * with the request (300/301, 400, 500, 600).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This local Bundle holds the reply and hides the bundle field inside this method.
			Bundle bundle = msg.getData();
			String responseText = bundle.getString("ResponseText");
			// Hidden on every reply, failed ones included, before anything else is checked.
			loading.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:// 请求成功
				JSONObject json = null;
				if (WebDataRequestHelper.validateJsonResponse(responseText)) {
					json = WebDataRequestHelper.getJsonObject(responseText);
				} else {
					// A response that does not pass validateJsonResponse is dropped without a
					// message here.
					return;
				}
				if (WebDataRequestHelper.validateJsonObject(json,
						OnlineAdjustmentS2Activity.this)) {
					switch (msg.arg1) {
					case 300:// 正面照片上传成功
						JSONObject detail0 = json.optJSONObject("detail");
						overPICsrc = detail0.optString("image_path");
						// Shows the uploaded image by downloading it again from the server URL
						// instead of using the local crop.
						new DownloadImageTask(ivFront).execute(detail0
								.optString("image_url"));
						break;
					case 301:// 反面照片上传成功
						JSONObject detail1 = json.optJSONObject("detail");
						backPICsrc = detail1.optString("image_path");
						new DownloadImageTask(ivBack).execute(detail1
								.optString("image_url"));
						break;
					case 500:// 省市列表
						try {
							JSONArray provincesArray = json.getJSONArray("detail");
							for (int i = 0; i < provincesArray.length(); i++) {
								ProvinceModel province = new ProvinceModel();
								province.loadWithJson(provincesArray.getJSONObject(i));
								provinces.add(province);
								// Each province is also saved to ProvinceRepository, so later
								// screens find a non-empty list and skip code 500.
								ProvinceRepository.addProvince(provincesArray.getJSONObject(i).toString());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 400:// 银行列表
						try {
							JSONArray banksArray = json.optJSONArray("detail");
							String banks[] = new String[banksArray.length()];
							for (int i = 0; i < banksArray.length(); i++) {
								banks[i] = banksArray.optJSONObject(i).getString("bank_name");
							}
							// Index 2 makes a tap write the bank name into etBankName.
							showPopup(2, banks);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					case 600:// 支行列表
						try {
							JSONArray branchsArray = json.optJSONArray("detail");
							String branch[] = new String[branchsArray.length()];
							for (int i = 0; i < branchsArray.length(); i++) {
								// Branch entries are read from their "bank_name" key as well, then
								// shown with index 3 so a tap fills etBranchBankName.
								branch[i] = branchsArray.optJSONObject(i).getString("bank_name");
							}
							showPopup(3, branch);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
					}
				}
				break;
			default:
				break;
			}
		}
	};
}
