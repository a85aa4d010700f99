/*
 * Signs a user in with a phone number and password, or through Weibo, QQ or WeChat authorization,
 * then loads the member profile and opens the page named by the launching intent's "loginIn"
 * extra. Every server reply reaches the single handler, which tells replies apart by arg1: 100
 * carries the token, 200 the binding check, 300 the profile and 400 the version upload. An account
 * login runs 100, 300 and then 400. A third-party login first runs 200 and, when the account is
 * already bound, continues through getToken into the same 100 path. SDK objects are also put into
 * the shared Session so that onActivityResult and onResume can reach them when the field is null,
 * and Session is cleared once an authorization completes.
 */
package com.brilarix.ecappactivites.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.common.RootActivity;
import com.brilarix.ecappactivites.coupon.CouponListActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappactivites.order.WaybillSearchActivity;
import com.brilarix.ecappactivites.profile.ProfileDetailActivity;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 登入界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Set from wb_status in the binding check reply; only 1 leads to getToken, and any other
     * value, including this initial 2, sends the user to BeforeBindOfficalActivity.
     */
    private int status = 2; // 绑定状态，1为已绑定
    /**
     * Set by whichever authorization completed and written into both the binding check body and
     * the getToken body, so it must be assigned before either request is built.
     */
    private int type = 0; // 绑定类型，1：微博；2：QQ；3：微信
    private SsoHandler mSsoHandler;
    private Tencent mTencent;
    private IWXAPI api;
    private LinearLayout loadingView;
    private EditText etPhone;
    private EditText etPwd;
    private CheckBox cbSaveUser;
    /**
     * Filled together with access_token by the completed authorization; both are later passed on
     * to getToken or to BeforeBindOfficalActivity.
     */
    private String wb_uid; // 微博uid，QQ、微信openid
    private String access_token; // 微信，微博，QQ token
    /**
     * actDate is taken in onResume and endDate in onPause, and each pause posts the pair as page
     * time.
     */
    private double actDate;
    private double endDate;
    /**
     * 友盟统计
     */
    String loginType = "";

    @Override
    protected void onResume() {
        // WeChat returns its result outside this activity, so each resume checks Session for an
        // access_token; the outer test passes both when this instance still holds api and when
        // only the Session entry remains.
        super.onResume();
        // 友盟页面统计开始
        MobclickAgent.onPageStart("LoginActivity");
        // 友盟统计方法调用
        MobclickAgent.onResume(this);
        /**
         * 页面时间统计
         */
        actDate = AppHelper.getDoubleFromDateTime(new Date());
        // 微信登录结果由回调写入Session，这里直接从Session获取
        if (api != null || Session.getSession().has("WX")) {
            // The openid and token are copied into the fields before Session is cleared, because
            // the clear would otherwise discard them.
            if (Session.getSession().has("access_token")){
                type = 3;
                wb_uid = (String) Session.getSession().get("openid");
                access_token = (String) Session.getSession().get("access_token");
                //查询是否绑定
                api = null;
                // Resetting api and clearing Session makes the outer test fail on the next resume,
                // so the same check is not sent twice.
                Session.getSession().clear();
                String body = String.format("{\"wb_uid\":\"%s\",\"type\":3}", wb_uid);
                // The reply is handled as case 200 in handler, the same path that QQ and Weibo
                // use.
                WebDataRequest.requestPost(200, handler, "/sso/weibo_check.jspa", body);
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟页面统计结束
        MobclickAgent.onPageEnd("LoginActivity");
        // 友盟统计方法调用
        MobclickAgent.onPause(this);

        /**
         * 页面时间统计
         */
        endDate = AppHelper.getDoubleFromDateTime(new Date());
        // Posts page time with code 100, pairing the actDate from the last onResume with the
        // current time.
        WebDataRequest.doPost(100, actDate, endDate);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before viewDidLoad runs, because its findViewById calls would
        // otherwise find no views.
        setContentView(R.layout.activity_login);
        /**
         * 友盟统计
         */
        loginType = "";

        viewDidLoad();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home page with argument 1 instead of just closing, while the top bar's
        // left button only finishes.
        AppHelper.goHome(this, 1);
    }

    /**
     * Connects the top bar, the four login buttons and the password recovery image to this
     * activity, then fills the fields from AppConfig, which holds a password only if an earlier
     * login saved it with the checkbox ticked.
     */
    public void viewDidLoad() {

        PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
        topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {

            @Override
            public void RightBtnClicked() {
                Intent newpage = new Intent(LoginActivity.this, RegisterActivity.class);
                // Registration is opened with type 0.
                newpage.putExtra("type", 0);
                startActivity(newpage);
            }

            @Override
            public void LeftBtnClicked() {
                finish();
            }
        });
        topbar.showTitleIcon();

        Button btnLogin = (Button) findViewById(R.id.loginBtn);
        btnLogin.setOnClickListener(this);

        ImageButton QQLoginBtn = (ImageButton) findViewById(R.id.QQLoginBtn);
        QQLoginBtn.setOnClickListener(this);

        ImageButton WeiboqLoginBtn = (ImageButton) findViewById(R.id.WeiboLoginBtn);
        WeiboqLoginBtn.setOnClickListener(this);

        ImageButton WeiXinloginBtn = (ImageButton) findViewById(R.id.WeiXinLoginBtn);
        WeiXinloginBtn.setOnClickListener(this);

        ImageView btnGetPassword = (ImageView)findViewById(R.id.btnGetPassword);
        btnGetPassword.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.login_etPhone);
        etPwd = (EditText) findViewById(R.id.login_etPwd);
        cbSaveUser = (CheckBox) findViewById(R.id.login_cbSaveUser);
        loadingView = (LinearLayout) findViewById(R.id.loading_view);
        etPhone.setText(AppConfig.sharedInstance().LoginName);
        etPwd.setText(AppConfig.sharedInstance().LoginPwd);

    }

    @Override
    public void onClick(View v) {
        // Each login branch sets loginType after starting its request; handler reads it only
        // later, when the reply is logged as an analytics event in case 100 or 200.
        switch (v.getId()) {
            case R.id.loginBtn:
                // The keyboard is hidden before the loading view can appear.
                AppHelper.HideSoftPad(this);
                onClickLogin();
                /**
                 * 友盟统计
                 */
                loginType = "账号登录";

                break;
            case R.id.btnGetPassword:
                onClickGetPwd();
                break;
            case R.id.QQLoginBtn:
                onClickQQLogin();
                /**
                 * 友盟统计
                 */
                loginType = "QQ登录";

                break;
            case R.id.WeiboLoginBtn:
                onClickWeiboLogin();
                /**
                 * 友盟统计
                 */
                loginType = "微博登录";

                break;
            case R.id.WeiXinLoginBtn:
                onClickWeiXinLogin();
                /**
                 * 友盟统计
                 */
                loginType = "微信登录";

                break;
            default:
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void onClickQQLogin() {
        // A new Tencent instance is made on each tap; if its session is already valid the tap logs
        // out instead of logging in, so the user must tap again to sign in.
        mTencent = Tencent.createInstance(getString(R.string.tencent_appid), this);
        if (!mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onError(UiError e) {
                }

                @Override
                public void onComplete(Object values) {
                    // The values arrive as a JSONObject; optString returns an empty string instead
                    // of throwing when openid or access_token is missing.
                    wb_uid = ((JSONObject) values).optString("openid");
                    access_token = ((JSONObject) values).optString("access_token");
                    type = 2;

                    // 查询是否绑定
                    String body = String.format("{\"wb_uid\":\"%s\",\"type\":2}", wb_uid);
                    WebDataRequest.requestPost(200, handler, "/sso/weibo_check.jspa", body);
                    // Once the check is sent, both the field and the Session entry are dropped, so
                    // onActivityResult no longer forwards results to this instance.
                    mTencent = null;
                    Session.getSession().clear();
                }

                @Override
                public void onCancel() {
                }
            };
            mTencent.login(this, "", listener);
            // Session keeps the instance so onActivityResult can still reach it when the field is
            // null.
            Session.getSession().put("QQ", mTencent);
        } else {
            mTencent.logout(this);
        }
    }

    private void onClickWeiboLogin() {
        // The result of the SsoHandler authorization comes back through onActivityResult and
        // authorizeCallBack.
        WeiboAuth mWeiboAuth = new WeiboAuth(this, getString(R.string.sina_appid),
                "http://login.example/app/sina_callback.html", "");
        mSsoHandler = new SsoHandler(this, mWeiboAuth);
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                wb_uid = values.getString("uid");
                access_token = values.getString("access_token");
                // The Weibo uid becomes wb_uid with type 1, and the same binding check as QQ
                // follows.
                type = 1;

                // 查询是否绑定
                String body = String.format("{\"wb_uid\":\"%s\",\"type\":1}", wb_uid);
                WebDataRequest.requestPost(200, handler, "/sso/weibo_check.jspa", body);
                mSsoHandler = null;
                Session.getSession().clear();
            }

            @Override
            public void onCancel() {
            }

            /**
             * 授权出错
             */
            @Override
            public void onWeiboException(WeiboException e) {

            }
        });

        // Stored after authorize returns so onActivityResult can recover the handler when the
        // field is null; the completion callback clears it again.
        Session.getSession().put("Sina", mSsoHandler);
    }

    private void onClickWeiXinLogin() {
        api = WXAPIFactory.createWXAPI(this, "");
        // The app must be registered before sendReq; the result is later picked up from Session in
        // onResume.
        api.registerApp(getString(R.string.wechat_appid));
        if (api.isWXAppInstalled()) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            api.sendReq(req);

            // This Session entry marks a pending WeChat request, so onResume keeps checking for a
            // token even when api is null.
            Session.getSession().put("WX", api);
        } else {
            // Without the client no request is sent and only a toast is shown.
            Toast.makeText(this, "请安装微信客户端！", Toast.LENGTH_SHORT).show();
        }

    }

    private void onClickLogin() {
        String phone, pwd;
        phone = etPhone.getText().toString();
        pwd = etPwd.getText().toString();

        // Empty fields are rejected with a toast before the loading view appears, so a rejected
        // attempt leaves the screen usable.
        if (AppHelper.isNullOrEmpty(phone)) {
            AppHelper.ShowToast("用户名不能为空！");
        } else if (AppHelper.isNullOrEmpty(pwd)) {
            AppHelper.ShowToast("密码不能为空！");
        } else {
            loadingView.setVisibility(View.VISIBLE);

            // 用户输入经转义后再写入JSON
            String postData = "{\"name\":%s,\"password\":%s,\"client\":\"android\",\"regid\":\"%s\"}";
            // JSONObject.quote adds the surrounding quotes and escapes the input, which is why the
            // name and password placeholders in the template have no quotes; for example, the
            // input a"b is written as "a\"b".
            postData = String.format(postData, JSONObject.quote(phone), JSONObject.quote(pwd), AppConfig.sharedInstance().deviceRegID);
            // The reply is handled as case 100 in handler.
            WebDataRequest.requestPost(100, handler, "/sso/login.jspa", postData);
        }
    }

    /**
     * Requests the profile; its reply, case 300, finishes the login.
     */
    private void getProfile() {
        // 获取用户信息
        WebDataRequest.requestGet(300, handler, "/member/profile_detail.jspa");
    }

    private void getToken() {
        // Shows the loading view for third-party logins, since those flows have not shown it
        // before reaching this point.
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        // Sends the third-party token with an empty name and password and the type set by the
        // authorization; the reply is handled as case 100, like an account login.
        String jsonString = "{\"token\":\"%s\",\"client\":\"android\",\"regid\":\"%s\",\"wb_uid\":\"%s\",\"password\":\"\",\"name\":\"\",\"type\":%d}";
        jsonString = String.format(jsonString, access_token, AppConfig.sharedInstance().deviceRegID, wb_uid, type);
        WebDataRequest.requestPost(100, handler, "/sso/weibo_binding.jspa", jsonString);
    }

    private void onClickGetPwd(){
        Intent newpage = new Intent(LoginActivity.this, GetPwdActivity.class);
        startActivity(newpage);
    }

    /**
     * 将授权结果交给QQ或微博SDK处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is offered to both SDKs, each one only if its field or Session entry exists;
        // the Session copy is used when the field is null.
        if (mTencent != null || Session.getSession().has("QQ")) {
            if (mTencent == null) {
                mTencent = (Tencent) Session.getSession().get("QQ");
            }
            mTencent.onActivityResult(requestCode, resultCode, data);
        }

        if (mSsoHandler != null || Session.getSession().has("Sina")) {
            if (mSsoHandler == null) {
                mSsoHandler = (SsoHandler) Session.getSession().get("Sina");
            }
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     * A reply counts only when what is 0 and both validation helpers pass; every failure path, and
     * a JSONException, hides the loading view so the user can try again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String responseText = msg.getData().getString("ResponseText");
            if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
                JSONObject jsonResponse = WebDataRequestHelper.getJsonObject(responseText);

                if (WebDataRequestHelper.validateJsonObject(jsonResponse, LoginActivity.this)) {
                    try {
                        switch (msg.arg1) {
                            case 100: // 登陆返回TOKEN
                                JSONObject jsonDetail = jsonResponse.getJSONObject("detail");

                                AppConfig config = AppConfig.sharedInstance();
                                // The token is stored and AppConfig is saved before getProfile is
                                // called.
                                config.Token = jsonDetail.getString("token");

                                // 用户数据填入
                                config.LoginName = etPhone.getText().toString();
                                // The password is kept only when the checkbox is ticked, and
                                // otherwise an empty string replaces any saved one; the name is
                                // taken from the field even on a third-party login.
                                if (cbSaveUser.isChecked())
                                    config.LoginPwd = etPwd.getText().toString();
                                else
                                    config.LoginPwd = "";
                                // 配置持久化
                                config.saveToPreference();

                                /**
                                 * 友盟用户行为统计
                                 */
                                MobclickAgent.onEvent(LoginActivity.this,
                                        loginType);

                                getProfile();
                                break;
                            case 200: // 查询绑定结果
                                JSONObject jsonDetail2 = jsonResponse.getJSONObject("detail");
                                // Only wb_status 1 counts as bound; any other value passes type,
                                // wb_uid and access_token to BeforeBindOfficalActivity and closes
                                // this page.
                                status = jsonDetail2.getInt("wb_status");
                                if (status == 1) {
                                    getToken();
                                } else {
                                    Intent intent = new Intent(LoginActivity.this, BeforeBindOfficalActivity.class);
                                    intent.putExtra("type", type);
                                    intent.putExtra("wb_uid", wb_uid);
                                    intent.putExtra("access_token", access_token);

                                    startActivity(intent);
                                    finish();
                                }

                                /**
                                 * 友盟用户行为统计
                                 */
                                MobclickAgent.onEvent(LoginActivity.this,
                                        loginType);
                                break;
                            case 300: // 获取用户信息
                                JSONObject jsonDetail3 = jsonResponse.getJSONObject("detail");
                                // Loading ends here because this is the last step before leaving
                                // the page.
                                loadingView.setVisibility(View.GONE);

                                AppConfig.sharedInstance().getProfile(jsonDetail3);
                                AppConfig.sharedInstance().Portrait = jsonDetail3.optString("portrait");

                                AppConfig.sharedInstance().saveToPreference();

                                // 上传版本号
                                WebDataRequest.requestPost(400, handler, "/system/update_version.jspa?version="
                                        + AppHelper.getVersionName().toString()+"&userName="+Uri.encode(etPhone.getText().toString()), "");

                                // The version upload is still pending while loginIn navigates and
                                // finishes; its reply, case 400, shows a toast only when detail is
                                // true.
                                loginIn();
                                break;

                            case 400: // 积分返回结果
                                // optBoolean returns false when detail is missing or not a
                                // boolean, so no toast appears in that case.
                                boolean val = jsonResponse.optBoolean("detail");
                                if (val) {
                                    Toast.makeText(LoginActivity.this, "积分获取成功", Toast.LENGTH_SHORT).show();
                                }
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        loadingView.setVisibility(View.GONE);
                    }
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            } else {
                loadingView.setVisibility(View.GONE);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Chooses the next page from the intent's loginIn extra, which defaults to 0; every branch
     * ends in finish, so cases 8 and 9 only return a result code to the caller.
     */
    void loginIn() {
        switch (getIntent().getIntExtra("loginIn", 0)) {
            case 1:
            {
                Intent newpage = new Intent(LoginActivity.this, DraftEditActivity.class);
                // Case 1 passes on the branch code, branch name and type from the launching
                // intent, while cases 2 and 6 open the same page with no extras.
                newpage.putExtra("BranchCode", getIntent().getStringExtra("BranchCode"));
                newpage.putExtra("BranchName", getIntent().getStringExtra("BranchName"));
                newpage.putExtra("type", getIntent().getIntExtra("type", 0));
                startActivity(newpage);
            }
            break;

            case 2:
                startActivity(new Intent(this, DraftEditActivity.class));
                break;

            case 3:
                startActivity(new Intent(this, WaybillSearchActivity.class));
                break;

            case 4:
                startActivity(new Intent(this, ProfileDetailActivity.class));
                break;

            case 5:
                startActivity(new Intent(this, CouponListActivity.class));
                break;
            case 6:
            {
                Intent newpagg = new Intent(LoginActivity.this, DraftEditActivity.class);
                startActivity(newpagg);
            }
            break;
            case 7:
            {
                // 返回首页并带上签到标记
                Intent intent = new Intent(this, RootActivity.class);
                // CLEAR_TOP returns to an existing RootActivity and removes the pages above it;
                // the qiandao extra carries the check-in flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("qiandao", "qiandao");
                startActivity(intent);
            }
            break;
            case 8:
                setResult(8);
                break;
            case 9:
                setResult(9);
                break;
            case 10:
                // Case 10 copies the shipping values from the launching intent into a Bundle;
                // missing string extras come through as null, and SignType defaults to 0.
                Intent newpag = new Intent(LoginActivity.this, DraftEditActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("PosterCity", getIntent().getStringExtra("PosterCity"));
                bundle.putString("ReceiverCity", getIntent().getStringExtra("ReceiverCity"));
                bundle.putString("TotalWeight", getIntent().getStringExtra("TotalWeight"));
                bundle.putString("Insurance", getIntent().getStringExtra("Insurance"));
                bundle.putString("DelegateType", getIntent().getStringExtra("DelegateType"));
                bundle.putString("DelegateAmount", getIntent().getStringExtra("DelegateAmount"));
                bundle.putInt("SignType", getIntent().getIntExtra("SignType", 0));
                newpag.putExtras(bundle);
                startActivity(newpag);
                break;

            case 11:
                Intent intentp = new Intent(this, RootActivity.class);
                intentp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Cases 11 and 12 return to RootActivity with loginIn 1 or 2 instead of opening a
                // page here.
                intentp.putExtra("loginIn", 1);
                startActivity(intentp);

                break;
            case 12:
                Intent intentt = new Intent(this, RootActivity.class);
                intentt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intentt.putExtra("loginIn", 2);
                startActivity(intentt);

                break;
            default:
                // Any value not listed, including a missing extra, goes home with argument 0.
                AppHelper.goHome(this, 0);
        }
        // Runs after every branch, so the login page does not stay on the back stack after a
        // successful login.
        finish();
    }

}
