/*
 * Collects a receiver's name, phone, area and street address, and posts them to the server either
 * as a new entry or as an edit of an entry passed in. initView reads the "new" int and an optional
 * "receipt" bean from the launching intent. It fills the fields from the bean when one is present
 * and hides the default-address toggle row. onClick either validates the fields and then calls
 * okHttp, or opens the contact picker, the area dialog or a device location lookup. The picked
 * contact comes back through onActivityResult, and provinceList keeps the area data after the
 * first load so later dialogs reuse it.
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
import com.brilarix.dpapp.domain.UserReceiptBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.ABViewUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.tool.util.UriUtil;
import com.brilarix.dpapp.ui.activity.common.BaseKeyBoardActivity;
import com.brilarix.dpapp.ui.activity.user.account.AccountActivity;
import com.brilarix.dpapp.ui.view.AddressCityDialog;
import com.brilarix.dpapp.ui.view.toggle.togglebutton.ToggleButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @path 收货或者发货人信息  添加信息
 *
 */
public class AddressNewReceiptActivity extends BaseKeyBoardActivity implements View.OnClickListener {

    private EditText             	name;		//名字
    private EditText                phone;		//电话
    private TextView                city;		//所在城市
    private EditText                address;	//详细地址
    private ImageView               img;
    private ToggleButton            toggleButton;
    private LinearLayout            toggleLayout;
    private TextView                toggleTop;
    private TextView                toggltBottom;  
    private TextView                title;		//标题
    /**
     * Read from the "new" intent extra, defaulting to 0; only the value 1 makes okHttp call the
     * add endpoint, and any other value calls the edit endpoint.
     */
    private int						isSend;
    /**
     * Request code given to startActivityForResult and matched again in onActivityResult to
     * recognise the contact pick.
     */
    private final static int        NEW_PHONE_BOOK = 1;    //选择电话本联系人
    /**
     * Null when the intent carries no "receipt" extra; the screen then starts empty with the
     * add-address title.
     */
    private UserReceiptBean         userReceiptBean;       //收货人信息

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_send_new);
        initView();
    }
    
    public void initView(){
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
        
        findViewById(R.id.new_exit).setOnClickListener(this);   //返回按钮
        findViewById(R.id.new_ok).setOnClickListener(this);     //保存按钮
        findViewById(R.id.new_city_button).setOnClickListener(this);
        img.setOnClickListener(this);
        city.setOnClickListener(this);
        // The listener does nothing, and okHttp never sends the toggle state, so the toggle has no
        // effect on this screen.
        toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
            }
        });
        
        isSend =getIntent().getIntExtra("new",0);
        // All four toggle views are hidden here, so the default-address row never appears for
        // receivers.
        toggleLayout.setVisibility(View.GONE);
        toggleTop.setVisibility(View.GONE);
        toggleButton.setVisibility(View.GONE);
        toggltBottom.setVisibility(View.GONE);
        userReceiptBean = (UserReceiptBean) getIntent().getSerializableExtra("receipt");
        // A bean means edit mode, so its stored values prefill the form and the title switches to
        // the edit text.
        if(userReceiptBean!=null){
        	title.setText("编辑收件地址");
            name.setText(userReceiptBean.real_name+"");           	  //名字
        	phone.setText(userReceiptBean.mobile_phone);           	  //电话
            city.setText(userReceiptBean.receiver_area_name);      	  //城市
        	address.setText(userReceiptBean.receiver_address);    	  //地址
        }else{
        	title.setText("添加新地址");
        }
    }

    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.new_exit:          //返回键
                finish();
                break;
                
            case R.id.new_ok:  //保存按钮
                // The checks run in order and stop at the first empty field, so each tap shows at
                // most one toast. Only the name is trimmed, so a phone, area or address made only
                // of spaces still counts as filled.
                if(name.getText().toString().trim().length()<1){
                    ToastUtil.showToast(this, "请输入姓名");
                }else if(phone.getText().toString().length()<1){
                    ToastUtil.showToast(this, "请输入手机号码或者电话号码");
                }else if(city.getText().toString().length()<1){
                    ToastUtil.showToast(this, "请输入所在城市");
                }else if(address.getText().toString().length()<1){
                    ToastUtil.showToast(this, "请输入详细地址");
                }else{
                    // Reached only when all four fields are non-empty.
                    okHttp();
                }
                break;
                
            case R.id.new_img:  //打开通讯录
            	LogUtil.logMsg("aa", "new_img");
                // ACTION_PICK with the phone_v2 directory type asks the contacts app for one phone
                // entry. The chosen entry is handled in onActivityResult under NEW_PHONE_BOOK.
                Intent intent = new Intent(Intent.ACTION_PICK);  
                intent.setType("vnd.android.cursor.dir/phone_v2"); 
                startActivityForResult(intent, NEW_PHONE_BOOK); 
                
                break;
                
            case R.id.new_city:  //选择城市
                // The first tap loads the province data through ProvinceBean.getCityData and shows
                // the loading dialog between onStart and onFinish. cityDialog then stores the
                // list, so later taps open the dialog without loading again.
                if(provinceList!=null&&provinceList.size()>0){
                    cityDialog(provinceList);
                }else{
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
                
            case R.id.new_city_button:	//选择地址
            	// The loading dialog is closed only inside the location callback below, so it
            	// stays up until a location arrives.
            	LoadUtil.getInstance().showDialog(getSupportFragmentManager().beginTransaction());
				MyApplication.getInstance().onReceiveLocation(new MyApplication.AfterLocation() {
					
					@Override
					public void afterLocation(BDLocation location) {
						// Builds the area in the same "province - city - district" form the area
						// dialog uses. For example, province A, city B and district C give "A - B
						// - C".
						city.setText(new StringBuilder().append(location.getProvince())
								.append(" - ").append(location.getCity()).append(" - ")
								.append(location.getDistrict()).toString());
						// Street and street number are joined with no separator, so street S and
						// number 12 give "S12".
						address.setText(new StringBuilder().append(location.getStreet())
								.append(location.getStreetNumber()).toString());
						// Puts the cursor at the end of the filled address so typing continues
						// after the located street.
						address.setSelection(address.getText().length());
		            	LoadUtil.getInstance().cancelDialog();
					}
				});
            	break;
        }
    }
    
    /**
     * Sends the four fields exactly as they appear in the views, with no trimming.
     */
    private void okHttp(){
    	
    	Map<String, String> params = new HashMap<String, String>();
		params.put("real_name", name.getText().toString());
		params.put("mobile_phone", phone.getText().toString());
		params.put("receiver_area_name", city.getText().toString());
		params.put("receiver_address", address.getText().toString());
    
    	String Url;
    	if(isSend==1){
    		Url="/member/receiver_add.jspa";
    		
    	}else{
        	// Edit mode identifies the stored entry by the bean's item_id, which is added only on
        	// this branch.
        	params.put("item_id", userReceiptBean.item_id);
        	Url="/member/receiver_edit.jspa";
    	}
    	HttpUtil.addLoad(this);
        // In the response, a "code" equal to the string "1000" counts as success: the activity
        // returns RESULT_OK and closes. Any other code shows the server's "message" text and keeps
        // the form open. A missing key throws JSONException, which is only printed, so the screen
        // stays as it is.
        HttpUtil.post(this,  true,  Url, params, new MyJsonHttpFailureResponseHandler() {
            @Override
            public void success(JSONObject response) {
                LogUtil.logMsg("http", "http="+JsonUtil.toJSON(response));
                String code;
				try {
					code = response.getString("code");
	                if("1000".equals(code)){
	                    Intent intent = new Intent(AddressNewReceiptActivity.this, AccountActivity.class);
	                    AddressNewReceiptActivity.this.setResult(RESULT_OK, intent);
	                    AddressNewReceiptActivity.this.finish();
	                }else{
	                    ToastUtil.showToast(AddressNewReceiptActivity.this, response.getString("message"));
	                }
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        });    	
    	
    }
    
    
    /**
     * Province data kept after the first load, set only by cityDialog.
     */
    private List<ProvinceBean> provinceList; 
    
	/**
	 *	选择城市
	 *	@param object
	 */
	public void cityDialog(List<ProvinceBean> object) {
		// Storing the list here is what lets the next tap on the area skip the network load.
		provinceList = object;
		LogUtil.logMsg("http", "http="+JsonUtil.toJSON(object));
		
		// On confirm, the dialog writes "province - city - area" into the area view. The area code
		// it passes is not kept, so okHttp sends only the text.
		AddressCityDialog addressCityDialog = new AddressCityDialog(this,R.style.gt_dialog, object,
				new AddressCityDialog.OnClickListening() {
					@Override
					public void onOkClick(String provinceStr, String cityStr, String areaStr, String areaCode) {
						city.setText(new StringBuilder().append(provinceStr)
								.append(" - ").append(cityStr).append(" - ")
								.append(areaStr).toString());
					}
				});
		ABViewUtil.setDialog(this, addressCityDialog);
	}
    

    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.logMsg("", " requestCode=" + requestCode+" resultCode="+resultCode+" data="+JsonUtil.toJSON(data));
        // A cancelled pick returns another result code, so the fields and picture stay unchanged.
        if (resultCode==RESULT_OK) {//如果返回数据
	        switch(requestCode){
	            case NEW_PHONE_BOOK:
	                if(data!=null){
	                	Uri result = data.getData();
	                	LogUtil.logMsg("result", "result="+result);
	                	Bitmap photo;
	            		// Index 0 is the contact name, 1 the phone number and 2 a Bitmap photo or
	            		// null. If the lookup throws, nothing is read below and the fields keep
	            		// their current text.
	            		Object[] contacts = new Object[3];
	                	try {
							// The lookup result is indexed as described above: element 0 is cast
							// to the name, element 1 to the phone, and element 2 to the picture.
							contacts = UriUtil.getPhoneContacts(this,result);
						} catch (Exception e) {
							LogUtil.logMsg("eeee", "e="+e.getMessage());
							// Setting the array to null makes the block below skip, and a toast
							// reports that the contact could not be read.
							contacts = null;
							ToastUtil.showToast(this, "读取联系人失败");
						}
	            		if(contacts!=null){
	            			LogUtil.logMsg("aaaa", "contactName = " + contacts[0] 
		                            + ", " + contacts[1]);  
	            			name.setText((String) contacts[0]);
	            			phone.setText((String) contacts[1]);
	            			
	            			// A contact without a picture resets the image to the default
	            			// new-address icon, replacing any earlier contact's photo.
	            			if(contacts[2]!=null){
	            				photo = (Bitmap) contacts[2];
	            				img.setImageBitmap(photo);
	            			}else{
	            				img.setImageResource(R.drawable.icon_address_new_photo);
	            			}
	            		}

	                }
	                break;
	        }
        }
    }
}
