/*
 * Edits the signed-in member's profile, filling the form from the shared AppConfig and posting the
 * changes back to the server. A new portrait comes from the camera or the gallery and goes through
 * a 1:1 crop, and the cropped bitmap is held until the next save. Any edit sets isChanged, and a
 * pending bitmap counts as unsaved too, so the back button asks whether to save or discard. Saving
 * uploads the portrait first when there is one, and the reply handler then posts the text fields.
 * The request tag carries the chain: 100 means stay on the page and refresh, 200 means close when
 * done, and adding 200 marks the portrait step.
 */
package com.brilarix.ecappactivites.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.member.RegisterActivity;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.DownloadImageTask;
import com.brilarix.ecapphelper.MtitlePopupWindow;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.brilarix.wheelview.DatePickWheelDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDetailActivity extends Activity implements View.OnClickListener {
    private MtitlePopupWindow mtitlePopupWindow;
    private ImageView ivPortrait;
    private TextView btnBindEmail, btnBindPhone, tvBirthday;
    private RadioGroup rgGender;
    private EditText etName, etInterest;
    private TextView tvPhone, tvEmail;
    private ProgressBar ivCompletion;
    private TextView tvCompletion;
    private DatePickWheelDialog datePicker;
    /**
     * Set by the text watcher and the gender listener, and cleared after a successful
     * save-and-stay, so the back button knows whether to prompt.
     */
    private boolean isChanged = false;
    /**
     * Birthday picked or loaded, or null when none is known; updateBase sends 0 for null.
     */
    private Date birthday;
    
    /**头像剪裁需要内容*/
    private Uri cropImageUri = Uri.parse("file:///sdcard/tempcrop_brilarix.jpg");
    /**
     * Camera output file, set before the capture intent starts and reused when its result arrives.
     */
    private File uploadFile;
    /**
     * Cropped portrait not yet uploaded; while it is non-null the back button prompts and
     * updateProfile uploads it before the text fields.
     */
    private Bitmap bitmap = null;
    private LinearLayout loadingView;
    
    @Override
    public void finish() {
    	// Drops the pending portrait so it is not kept after the page closes.
    	if(bitmap != null){
    		bitmap = null;
    	}
    	super.finish();
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_detail);
        
        viewDidLoad();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("ProfileDetailActivity"); 
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("ProfileDetailActivity"); 
    	MobclickAgent.onResume(this); 
    }
    
    public void viewDidLoad(){
        PageTopBar topbar = (PageTopBar)findViewById(R.id.topbar);
        topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
            public void RightBtnClicked() {
            }
            public void LeftBtnClicked() {
                // Unsaved text or a pending portrait opens the save/discard popup (mode 0);
                // otherwise the page closes at once.
                if(isChanged || bitmap != null){
                    showPopup(0);
                }
                else{
                    finish();
                }
            }
        });
        
        TableRow tabRow = (TableRow)findViewById(R.id.profile_rlBirthday);
        tabRow.setOnClickListener(this);
        
        Button btnSubmit = (Button)findViewById(R.id.profile_btnSubmit);
        btnSubmit.setOnClickListener(this);
        ivPortrait = (ImageView)findViewById(R.id.profile_ivPortrait);
        btnBindEmail = (TextView)findViewById(R.id.profile_btnBindEmail);
        btnBindPhone = (TextView)findViewById(R.id.profile_btnBindPhone);
        rgGender = (RadioGroup)findViewById(R.id.profile_rgGender);
        tvBirthday = (TextView)findViewById(R.id.profile_tvBirthday);
        etName = (EditText)findViewById(R.id.profile_etName);
        etInterest = (EditText)findViewById(R.id.profile_etInterest);
        tvPhone = (TextView)findViewById(R.id.profile_tvPhone);
        tvEmail = (TextView)findViewById(R.id.profile_tvEmail);
        tvCompletion = (TextView)findViewById(R.id.profile_tvCompletion);
        ivCompletion = (ProgressBar)findViewById(R.id.profile_ivCompletion);
        
        ivPortrait.setOnClickListener(this);
        btnBindEmail.setOnClickListener(this);
        btnBindPhone.setOnClickListener(this);
        
        // The form is filled before the change listeners are attached, so loading saved values
        // does not set isChanged.
        loadDetail();
        rgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				isChanged = true;			}
		});
        etName.addTextChangedListener(watcher);
        tvPhone.addTextChangedListener(watcher);
        tvEmail.addTextChangedListener(watcher);
        tvBirthday.addTextChangedListener(watcher);
        etInterest.addTextChangedListener(watcher);
        loadingView = (LinearLayout)findViewById(R.id.loading_view);
    }

    /**
     * Mode 0 offers save or discard and mode 1 offers camera or gallery; the item labels come from
     * a string array, and each row index is mapped to an action in the click listener.
     */
    private void showPopup(final int index){
        AppHelper.HideSoftPad(this);
        final ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
        String[] texts;
        if(index == 0){
            texts = getResources().getStringArray(R.array.SubmitSelection);
        }else{
            texts = getResources().getStringArray(R.array.GetPhotoSelection);
        }
        for(int i=0;i<texts.length;i++){
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("label", texts[i]);
            data.add(item);
        }
        // The popup is created once and reused, and only its items and listener are replaced on
        // each call.
        if(mtitlePopupWindow == null){
            mtitlePopupWindow = new MtitlePopupWindow(this, 1);
        }
        mtitlePopupWindow.setDatasources(data);
        mtitlePopupWindow.setOnPopupWindowClickListener(new MtitlePopupWindow.OnPopupWindowClickListener(){

            @Override
            public void onPopupWindowItemClick(int index2) {
                // Row 0 is save (tag 200, which closes the page after success) or camera, and row
                // 1 is discard or gallery; any later row just dismisses the popup.
                if(index2 == 0){
                    if(index == 0){ //保存
                        updateProfile(200);
                    }
                    else{ //拍照
                        getPhotoFromCamera();
                    }
                }
                else if(index2 == 1){
                    if(index == 0){ //放弃
                        finish();
                    }
                    else{ //相册
                        getPhotoFromGallery();
                    }
                }
                else{
                    mtitlePopupWindow.dismiss();
                }
            }
            
        });
        mtitlePopupWindow.setRoot_masking(findViewById(R.id.root_masking));
        mtitlePopupWindow.showAtLocation(btnBindEmail, Gravity.BOTTOM, 0, 0);
    }
    
    /**
     * 头像处理
     */
    /** 
     * 打开手机相册 
     */ 
    @SuppressLint("NewApi") 
    public void getPhotoFromGallery() 
    { 
        // Request code 0 marks a gallery pick in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI); 
        startActivityForResult(intent, 0); 
    } 
    
    /** 
     * 拍摄新照片
     */ 
    @SuppressLint("NewApi") 
    public void getPhotoFromCamera() 
    { 
        String status = Environment.getExternalStorageState(); 
        // The camera writes to external storage, so without mounted storage only a toast is shown.
        if (status.equals(Environment.MEDIA_MOUNTED)){ 
            File file_dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");  
            file_dir.mkdirs();  
            uploadFile = new File(file_dir, "protrait.jpg"); 
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE,null); 
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(uploadFile));
            // Request code 1: the camera saves the photo into uploadFile rather than returning it
            // in the result intent.
            startActivityForResult(intent, 1); 
        }else{ 
            Toast.makeText(this, getString(R.string.toast_text11), Toast.LENGTH_LONG).show(); 
        } 
    }
    
    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        // Results other than RESULT_OK (for example a cancelled picker or crop) leave the current
        // portrait unchanged.
        if (resultCode == Activity.RESULT_OK){ 
            if (requestCode == 0){ 
                Uri selectedImage = data.getData(); 
                cropImage(selectedImage); 
            } 
            if (requestCode == 1){ 
                // Falls back to the same path getPhotoFromCamera uses, so the captured file is
                // still found when the field is null.
                if (uploadFile == null){
                    uploadFile = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera", "protrait.jpg");
                }
                Uri selectedImage = Uri.fromFile(uploadFile); 
                cropImage(selectedImage); 
            } 
            if (requestCode == 2){ 
                try{ 
                    // Request code 2 is the crop; its output is read from cropImageUri, not from
                    // the result intent.
                    InputStream in = getContentResolver().openInputStream(cropImageUri);
                    try{
                        // Keeping the decoded bitmap marks the portrait as changed for the back
                        // button and for updateProfile.
                        bitmap = BitmapFactory.decodeStream(in);
                    }finally{
                        try{ in.close(); }catch (IOException e){ e.printStackTrace(); }
                    }
                    ivPortrait.setImageBitmap(bitmap); 
                }catch (FileNotFoundException ex){ 
                    ex.printStackTrace(); 
                } 
            } 
        } 
    } 
    
    /**
     * Needs bitmap to be non-null, which updateProfile checks; sends the portrait as a quality-100
     * JPEG, and the tag (300 or 400) routes the reply in handler.
     */
    public void uploadImage(int tag){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
        WebDataRequest.requestUploadFile(tag, handler, "/member/profile_portrait_edit.jspa", baos.toByteArray());
    }
    
    public void cropImage(Uri uri) 
    { 
        // Asks a crop activity for a square 120x120 JPEG written to cropImageUri; return-data is
        // false, so the image comes back through that file.
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(uri, "image/*"); 
        intent.putExtra("crop", "true"); 
        intent.putExtra("aspectX", 1); 
        intent.putExtra("aspectY", 1); 
        intent.putExtra("return-data", false); 
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropImageUri); 
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); 
        intent.putExtra("outputX", 120); 
        intent.putExtra("outputY", 120); 
        startActivityForResult(intent, 2); 
    } 
    
    /**
     * Fills every field from the shared AppConfig; Completion is a fraction, so 0.75 shows as
     * "75%" and sets the progress bar to 75.
     */
    public void loadDetail(){
        AppConfig config = AppConfig.sharedInstance();
        tvCompletion.setText("资料完整度：" + (int)(config.Completion * 100.0) + "%");
        ivCompletion.setProgress((int)(config.Completion * 100.0));
        new DownloadImageTask(ivPortrait).execute(new String[]{ config.Portrait });
        etName.setText(config.RealName);
        btnBindPhone.setText(config.isBindedPhone() ? "更改绑定" : "绑定手机");
        btnBindEmail.setText(config.isBindedEmail() ? "更改绑定" : "绑定邮箱");
        tvPhone.setText(config.MobilePhone);
        tvEmail.setText(config.Email);
        // Gender 1 checks male and 2 checks female; any other value leaves both buttons unchecked.
        if(config.Gender == 1){ //男
            ((RadioButton)findViewById(R.id.profile_rbMale)).setChecked(true);
        }
        else if(config.Gender == 2){ //女
            ((RadioButton)findViewById(R.id.profile_rbFemale)).setChecked(true);
        }
        
        // The stored birthday is a double; it is turned into a Date for the picker and formatted
        // as yyyy-MM-dd for display.
        this.birthday = AppHelper.getDateTimeFromDouble(config.Birthday);
        tvBirthday.setText(AppHelper.doubleTimeToString(config.Birthday, "yyyy-MM-dd"));
        etInterest.setText(config.Interest);
    }
    
    @Override
    public void onClick(View v) {
        Intent newpage = null;
        switch(v.getId()){
        case R.id.profile_ivPortrait:{
            showPopup(1);
        }break;
        case R.id.profile_btnBindPhone:{
            // Unbound accounts are sent to registration; a bound phone must first pass password
            // validation before it can change; otherwise the binding page opens in phone mode
            // (type 1).
            if(AppConfig.sharedInstance().isUnbinded()){
                newpage = new Intent(this, RegisterActivity.class);
                newpage.putExtra("type", 1);
            }
            else if(AppConfig.sharedInstance().isBindedPhone()){
                newpage = new Intent(this, ValidatePwdActivity.class);
                newpage.putExtra("name", AppConfig.sharedInstance().MobilePhone);
            }
            else{
                newpage = new Intent(this, BindingActivity.class);
                newpage.putExtra("type", 1);
            }
        }break;
        case R.id.profile_btnBindEmail:{
            // For email, unbound accounts go to registration and every other case opens the
            // binding page in email mode (type 2).
            if(AppConfig.sharedInstance().isUnbinded()){
                newpage = new Intent(this, RegisterActivity.class);
                newpage.putExtra("type", 1);
            }
            else {
                newpage = new Intent(this, BindingActivity.class);
                newpage.putExtra("type", 2);
            }
        }break;
        case R.id.profile_rlBirthday:{
            this.showDatePicker();
        }break;
        case R.id.profile_btnSubmit:{
            // Tag 100 saves and stays on the page, and the handler then refreshes the form.
            this.updateProfile(100);
        }break;
        default:break;
        }
        
        if(newpage != null){
            startActivity(newpage);
        }
    }
    
    public void showDatePicker() {
        if (datePicker == null) {
            datePicker = new DatePickWheelDialog(this, 0);
        }
        // With no known birthday the wheels start at 1980, 0, 1.
        if(birthday == null){
            datePicker.setDate(1980, 0, 1);
        }
        else{
            datePicker.setDate(AppHelper.getDateYear(birthday), AppHelper.getDateMonth(birthday), AppHelper.getDateDay(birthday));
        }

        datePicker.setOnChangedListener(new DatePickWheelDialog.OnChangedListener() {
            // Picking a date updates both the field and the label; the label change fires the
            // watcher and so marks the form as changed.
            public void onChanged(int pi, int ci, int ai) {
            	birthday = AppHelper.getDateFromComponents(pi, ci, ai);
                tvBirthday.setText(AppHelper.dateTimeToString(birthday, "yyyy-MM-dd"));
                datePicker.dismiss();
            }
        });
        
        datePicker.showAtLocation(tvBirthday, Gravity.BOTTOM, 0, 0);
    }
    
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            isChanged = true;
        }

    };
    
    /**
     * When a portrait is pending it is uploaded first under tag+200 (300 or 400); the handler
     * later calls updateBase with the original tag.
     */
    private void updateProfile(int tag){
    	if(bitmap != null){
    		uploadImage(tag + 200);
    	}else{
    		updateBase(tag);
    	}
    }
    
    private void updateBase(int tag){
    	// 0 is sent when neither gender button is checked, matching the 1 and 2 used by
    	// loadDetail.
    	int gender = 0;
        if(rgGender.getCheckedRadioButtonId() == R.id.profile_rbMale){
            gender = 1;
        }
        if(rgGender.getCheckedRadioButtonId() == R.id.profile_rbFemale){
            gender = 2;
        }
        
        // text fields are quoted and escaped so that user input cannot break the JSON body
    	String body = String.format(Locale.US, "{\"real_name\":%s,\"gender\":%d,\"birthday\":%f,\"interest\":%s}",
                JSONObject.quote(etName.getText().toString()),
                gender,
                this.birthday == null ? 0 : AppHelper.getDoubleFromDateTime(birthday),
                JSONObject.quote(etInterest.getText().toString()));
        // The loading view stays up until a reply with a tag of 200 or less arrives.
        loadingView.setVisibility(View.VISIBLE);
        WebDataRequest.requestPost(tag, handler, "/member/profile_edit.jspa", body);
    }
    
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String responseText = bundle.getString("ResponseText");
            // Replies to portrait uploads (300/400) leave the loading view alone, because a
            // text-field post follows straight away.
            if(msg.arg1 <= 200){
            	loadingView.setVisibility(View.GONE);
            }
            // Anything other than what 0 with a valid JSON body shows the generic error toast.
            if(msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)){
                JSONObject jsonObj = WebDataRequestHelper.getJsonObject(responseText);
                if(WebDataRequestHelper.validateJsonObject(jsonObj, ProfileDetailActivity.this)){
                    try {
                    	JSONObject data;
                        switch(msg.arg1){
                        case 100:{
                        	data = jsonObj.getJSONObject("detail");
                            AppConfig.sharedInstance().getProfile(data);
                            AppHelper.ShowToast("修改成功！");
                            // loadDetail calls setText, which fires the watcher, so isChanged is
                            // cleared only after the refresh.
                            ProfileDetailActivity.this.loadDetail();
                            isChanged = false;
                        }break;
                        case 300:
                        case 400:{
                        	// portrait uploaded, now submit the remaining profile fields
                        	data = jsonObj.getJSONObject("detail");
                        	AppConfig.sharedInstance().Portrait = data.optString("image_url");
                        	AppConfig.sharedInstance().saveToPreference();
                        	bitmap = null;
                        	// Subtracting 200 restores the caller's tag: 300 continues as 100
                        	// (stay) and 400 as 200 (close).
                        	updateBase(msg.arg1 - 200);
                        }break;
                        case 200:{
                        	data = jsonObj.getJSONObject("detail");
                            AppConfig.sharedInstance().getProfile(data);
                            // Tag 200 comes from the save choice in the back-button popup, so the
                            // page closes once the profile is stored.
                            ProfileDetailActivity.this.finish();
                        }break;
                        default:break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
            }
            super.handleMessage(msg);
        }
        
    };

}
