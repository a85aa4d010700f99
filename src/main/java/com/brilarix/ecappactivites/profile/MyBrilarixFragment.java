/*
 * Shows the signed-in member's profile page: name, profile completion, phone or email, credits and
 * portrait, plus rows that open other screens. After inflating, viewDidLoad wires every row to
 * onClick and sends the profile request with code 200. The shared handler receives both the
 * profile reply (200) and the logout reply (100), using msg.arg1 to tell them apart. Profile data
 * lives in the AppConfig singleton, so loadAccount can redraw from the cached copy on each resume
 * before the server reply arrives. onResume and onPause bracket each visit with timestamps that
 * are posted on pause.
 */
package com.brilarix.ecappactivites.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.common.FeedBackActivity;
import com.brilarix.ecappactivites.common.SplashActivity;
import com.brilarix.ecappactivites.coupon.MyCouponListActivity;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.DownloadImageTask;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONObject;

public class MyBrilarixFragment extends Fragment implements View.OnClickListener {

    private View layout;

    private TextView tvName, tvCompletion, tvPhoneMail, tvCredits;

    private ImageView ivPortrait;

    private ImageView ivDot;
    private ImageView ivDot2;
    /**
     * Visit start and end times, held as the doubles produced by AppHelper.getDoubleFromDateTime;
     * actDate is set on resume and endDate on pause.
     */
    private double endDate;
    private double actDate;

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("MyBrilarixFragment");
        // Taken before the redraw so the recorded visit starts when the page resumes.
        actDate = AppHelper.getDoubleFromDateTime(new Date());
        super.onResume();

        // Redraws from the cached AppConfig values so details changed on another screen appear
        // when returning here.
        loadAccount();

        setMarker();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyBrilarixFragment");
        endDate = AppHelper.getDoubleFromDateTime(new Date());
        // Sends the visit span with code 105; one post is made on each pause, so a page shown and
        // hidden twice posts twice.
        WebDataRequest.doPost(105, actDate, endDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // With no parent there is nothing to attach to, so no view is built and viewDidLoad never
        // runs, leaving every view field null.
        if (container == null)
            return null;

        layout = inflater.inflate(R.layout.fragment_my_brilarix, container,
                false);
        viewDidLoad();
        return layout;
    }

    /**
     * Runs on the thread that created the fragment, so it may touch views. A reply is handled only
     * when msg.what is 0 and the text passes the JSON check; anything else shows a
     * connection-failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String text = msg.getData().getString("ResponseText");
            if ((msg.what == 0)
                    && WebDataRequestHelper.validateJsonResponse(text)) {

                JSONObject json = WebDataRequestHelper.getJsonObject(text);
                if (WebDataRequestHelper.validateJsonObject(json,
                        getActivity())) {

                    try {
                        // arg1 is the request code: 100 logout, 200 profile detail
                        switch (msg.arg1) {
                        // Logout reply: opens the splash screen with CLEAR_TOP so activities above
                        // it in the task are removed, then clears the stored login through
                        // userLogout.
                        case 100:
                            Intent newpage = new Intent(getActivity(),
                                    SplashActivity.class);
                            newpage.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            MyBrilarixFragment.this.startActivity(newpage);
                            AppConfig.sharedInstance().userLogout();
                            break;
                        // Profile reply: the "detail" object fills AppConfig, the portrait URL is
                        // copied separately, the values are saved to preferences, and the page is
                        // redrawn from them.
                        case 200:
                            JSONObject json2 = json.getJSONObject("detail");
                            AppConfig.sharedInstance().getProfile(json2);
                            AppConfig.sharedInstance().Portrait = json2
                                    .optString("portrait");
                            AppConfig.sharedInstance().saveToPreference();
                            loadAccount();
                            break;
                        default:
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                AppHelper.ShowToast("连接服务器失败，请检查网络或重新请求！");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Needs layout to be inflated; each cast must match the widget type in fragment_my_brilarix or
     * a ClassCastException is thrown.
     */
    public void viewDidLoad() {
        {
            RelativeLayout rl = (RelativeLayout) layout
                    .findViewById(R.id.myBrilarix_rlMember);
            rl.setOnClickListener(this);

            rl = (RelativeLayout) layout.findViewById(R.id.myBrilarix_rlVersion);
            rl.setOnClickListener(this);

            rl = (RelativeLayout) layout.findViewById(R.id.myBrilarix_Feedback);
            rl.setOnClickListener(this);

            TextView tv = (TextView) layout.findViewById(R.id.myBrilarix_tvInbox);
            tv.setOnClickListener(this);

            tv = (TextView) layout.findViewById(R.id.myBrilarix_tvSent);
            tv.setOnClickListener(this);

            tv = (TextView) layout.findViewById(R.id.myBrilarix_tvDrafts);
            tv.setOnClickListener(this);

            rl = (RelativeLayout) layout.findViewById(R.id.myBrilarix_rlMyMessage);
            rl.setOnClickListener(this);

            tv = (TextView) layout.findViewById(R.id.myBrilarix_tvModifyPwd);
            tv.setOnClickListener(this);

            tv = (TextView) layout.findViewById(R.id.myBrilarix_tvMyCoupon);
            tv.setOnClickListener(this);

            Button btn = (Button) layout.findViewById(R.id.myBrilarix_btnLogout);
            btn.setOnClickListener(this);
        }

        tvName = (TextView) layout.findViewById(R.id.myBrilarix_tvName);
        tvCompletion = (TextView) layout.findViewById(R.id.myBrilarix_tvCompletion);
        tvPhoneMail = (TextView) layout.findViewById(R.id.myBrilarix_tvPhoneMail);
        tvCredits = (TextView) layout.findViewById(R.id.myBrilarix_tvCredits);
        ivPortrait = (ImageView) layout.findViewById(R.id.ivPortrait);

        TextView tvVersion = (TextView) layout
                .findViewById(R.id.settings_tvVersion);
        tvVersion.setText("版本 " + AppHelper.getVersionName());

        ivDot = (ImageView) layout.findViewById(R.id.myBrilarix_message_marker);
        ivDot2 = (ImageView) layout.findViewById(R.id.settings_marker);

        // Asynchronous: the reply comes back through handler as request code 200, which then calls
        // loadAccount again.
        WebDataRequest.requestGet(200, handler, "/member/profile_detail.jspa");

        setMarker();
    }

    /**
     * Completion is a fraction scaled to a whole percent with the decimals cut off, for example
     * 0.756 gives 75.6, then 75, shown as 75%. The phone is shown when one is bound, otherwise the
     * email.
     */
    public void loadAccount() {
        AppConfig config = AppConfig.sharedInstance();

        tvName.setText(config.RealName);
        tvCompletion.setText("资料完成度：" + String.valueOf((int) (config.Completion * 100.0)) + "%");
        // A new download task starts on each call, so every resume and every profile reply fetches
        // the portrait again.
        new DownloadImageTask(ivPortrait).execute(config.Portrait);

        tvPhoneMail.setText(config.isBindedPhone() ? config.MobilePhone
                : config.Email);
        tvCredits.setText(String.format("积分：%d", config.TotalCredits));
    }

    /**
     * Each check is guarded by a null test because the markers are unset when onCreateView
     * returned early.
     */
    public void setMarker() {
        if (ivDot != null) {
            // The message dot hides only when both config counts compute to zero; for example
            // counts of 0 and 3 keep it visible.
            if (AppHelper.computeNumber(ConfigRepository.getConfig("10")) == 0
                    && AppHelper.computeNumber(ConfigRepository.getConfig("20")) == 0) {
                ivDot.setVisibility(View.GONE);
            } else {
                ivDot.setVisibility(View.VISIBLE);
            }
        }

        if (ivDot2 != null) {
            // The settings dot follows the same update check that the version row uses in onClick.
            if (AppHelper.canUpdate()) {
                ivDot2.setVisibility(View.VISIBLE);
            } else {
                ivDot2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for the version and logout rows, which act directly instead of opening a
        // screen.
        Intent newpage = null;
        switch (v.getId()) {
        case R.id.myBrilarix_rlMember:
            newpage = new Intent(getActivity(), ProfileDetailActivity.class);
            break;
        case R.id.myBrilarix_tvSent: {
            newpage = new Intent(getActivity(), AddressListActivity.class);
            // Sent and Inbox open the same list screen, told apart only by the "type" extra: 0 for
            // Sent and 1 for Inbox.
            newpage.putExtra("type", 0);
            break;
        }
        case R.id.myBrilarix_tvInbox: {
            newpage = new Intent(getActivity(), AddressListActivity.class);
            newpage.putExtra("type", 1);
            break;
        }
        case R.id.myBrilarix_tvDrafts:
            newpage = new Intent(getActivity(), DraftsListActivity.class);
            break;
        case R.id.myBrilarix_rlMyMessage:
            newpage = new Intent(getActivity(), MessageListActivity.class);
            break;
        case R.id.myBrilarix_tvMyCoupon:
            newpage = new Intent(getActivity(), MyCouponListActivity.class);
            break;
        case R.id.myBrilarix_tvModifyPwd:
            newpage = new Intent(getActivity(), ResetPwdActivity.class);
            break;
        case R.id.myBrilarix_Feedback:
            newpage = new Intent(getActivity(), FeedBackActivity.class);
            break;
        case R.id.myBrilarix_rlVersion:
            // With an update available, the download page opens in a viewer app; otherwise a toast
            // says the app is already current.
            if (AppHelper.canUpdate()) {
                Uri uri = Uri.parse("https://download.example/app/qr/index.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
            else
                AppHelper.ShowToast("已经是最新版本");
            break;
        case R.id.myBrilarix_btnLogout: {
            // The device registration id is sent with the logout call; code 100 routes the reply
            // to the logout case in handler.
            String params = String.format("{\"regid\":\"%s\"}",
                    AppConfig.sharedInstance().deviceRegID);
            WebDataRequest.requestPost(100, handler, "/sso/logout.jspa",
                    params);
            break;
        }
        default:
            break;
        }

        // One start call covers all navigation cases, so each case only builds its intent.
        if (newpage != null)
            startActivity(newpage);
    }
}
