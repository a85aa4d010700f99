/*
 * Lets a signed-in member change their password. The top bar's right button checks the three
 * fields and posts the old and new passwords, and the left button closes the page. The reply
 * handler hides the loading view and closes the page once the server confirms the change.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brilarix.dpapp.R;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPwdActivity extends Activity {
    private LinearLayout loadingView;
    private EditText etOrigpwd, etPwd, etRepwd;
    
    
    @Override
    public void finish() {
        super.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        
        this.viewDidLoad();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPageEnd("ResetPwdActivity"); 
    	MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onPageStart("ResetPwdActivity"); 
    	MobclickAgent.onResume(this); 
    }
    
    public void viewDidLoad(){
        final PageTopBar topbar = (PageTopBar)this.findViewById(R.id.topbar);
        topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
            public void RightBtnClicked() {
                ResetPwdActivity.this.onClickReset();
            }
            public void LeftBtnClicked() {
                ResetPwdActivity.this.finish();
            }
        });
        
        etOrigpwd = (EditText)findViewById(R.id.resetPwd_etOriginalPwd);
        etPwd = (EditText)findViewById(R.id.resetPwd_etNewPwd);
        etRepwd = (EditText)findViewById(R.id.resetPwd_etConfirmPwd);
        loadingView = (LinearLayout)findViewById(R.id.loading_view);
        
    }
    
    /**
     * Checks run in order and stop at the first failure, putting focus on the field at fault. An
     * empty new password is still rejected: with both new fields empty the confirm check fails,
     * and with only the first one empty the match check fails.
     */
    private void onClickReset(){
        String origPwd = etOrigpwd.getText().toString();
        if(AppHelper.isNullOrEmpty(origPwd)){
            AppHelper.ShowToast(this.getString(R.string.toast_text7));
            etOrigpwd.requestFocus();
            return;
        }
        
        String pwd = etPwd.getText().toString();
        String repwd = etRepwd.getText().toString();
        
        if(AppHelper.isNullOrEmpty(repwd)){
            AppHelper.ShowToast(this.getString(R.string.toast_text4));
            etRepwd.requestFocus();
        }
        else if(!pwd.equals(repwd)){
            AppHelper.ShowToast(this.getString(R.string.toast_text5));
            etRepwd.requestFocus();
        }
        else {
            // passwords are quoted and escaped so that any character can be used
            String body = String.format("{\"original_password\":%s,\"new_password\":%s}", JSONObject.quote(origPwd), JSONObject.quote(pwd));
            loadingView.setVisibility(View.VISIBLE);
            // Tag 100 is the only tag the handler accepts as a password change.
            WebDataRequest.requestPost(100, handler, "/member/change_password.jspa", body);
        }
    }
    
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String responseText = bundle.getString("ResponseText");
            // The loading view is hidden on every reply, whether it succeeds or fails.
            loadingView.setVisibility(View.GONE);
            if(msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)){
                JSONObject jsonObj = WebDataRequestHelper.getJsonObject(responseText);
                if(WebDataRequestHelper.validateJsonObject(jsonObj, ResetPwdActivity.this)){
                    try {
                        // Success needs a true "detail" flag and tag 100; a false flag leaves the
                        // page open without a toast.
                        if(jsonObj.getBoolean("detail") && msg.arg1 == 100){
                            AppHelper.ShowToast("密码重置成功");
                            finish();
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
