/*
 * A bottom popup with a grid of five share targets: WeChat chat, WeChat moments, QQ, Weibo and
 * SMS. Tapping an item dismisses the popup and passes the item's position to doShare. type picks
 * whether the shared text comes from the app template (0) or the order template. An optional mask
 * view is shown and hidden together with the popup. For QQ and Weibo, a completed share posts a
 * record through WebDataRequest.
 */
package com.brilarix.ecapphelper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.ConfigRepository;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * @Package:com.brilarix.ecapphelper
 * @Description:首页分享弹出菜单
 */
public class SharePopupWindow extends PopupWindow implements IWeiboHandler.Response {
    private Context mContext;
    private View root_masking;
    /**
     * 0 selects the SHARE_APP_TEMPLATE config text; any other value selects SHARE_ORDER_TEMPLATE.
     */
    public int type = 0;

    public SharePopupWindow(Context context, int type) {
        super(context);
        this.mContext = context;
        this.type = type;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.public_pop_share, null);
        setContentView(popupView);

        // 设置弹出窗体的宽和高
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体动画及可点击
        setAnimationStyle(R.style.home_popupmenu_animation);
        setFocusable(true);
        // A non-null background together with focusable and outside-touchable lets taps outside
        // the popup, or the back key, dismiss it.
        setBackgroundDrawable(new PaintDrawable());
        setOutsideTouchable(true);
        GridView gv_home_share = (GridView) popupView
                .findViewById(R.id.gv_home_share);
        // The order of these entries sets the grid positions that doShare branches on, so
        // reordering them changes which target each tile opens.
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.ic_share_wechat);
            map.put("label", "微信");
            list.add(map);
        }
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.ic_share_moments);
            map.put("label", "朋友圈");
            list.add(map);
        }
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.ic_share_qq);
            map.put("label", "QQ");
            list.add(map);
        }
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.ic_share_sina);
            map.put("label", "微博");
            list.add(map);
        }
        {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("img", R.drawable.ic_share_msg);
            map.put("label", "短信");
            list.add(map);
        }
        gv_home_share.setAdapter(new SimpleAdapter(mContext, list,
                R.layout.public_pop_share_item, new String[]{"img", "label"},
                new int[]{R.id.home_pop_menu_item_img,
                        R.id.home_pop_menu_item_label}));
        gv_home_share.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // dismiss runs before sharing, so the mask is hidden before another app opens.
                dismiss();
                doShare(position);
            }
        });

        ((Button) popupView.findViewById(R.id.btn_cancel))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View onClickView) {
                        dismiss();
                    }
                });
    }

    /**
     * @Description:分享
     */
    private void doShare(int position) {
        if (position == 0) {// 微信
            // The API is registered with the WeChat app id from resources before the install check
            // and the send.
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "");
            api.registerApp(App.appContext.getString(R.string.wechat_appid));
            if (api.isWXAppInstalled()) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mContext.getString(R.string.app_url);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webpage;
                // For a chat share, the template text is the description and the fixed name is the
                // title.
                if (type == 0) {
                    msg.description = ConfigRepository.getConfig("SHARE_APP_TEMPLATE");
                } else {
                    msg.description = ConfigRepository.getConfig("SHARE_ORDER_TEMPLATE");
                }
                msg.title = "示例快运";

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                api.sendReq(req);
            } else {
                AppHelper.ShowToast("你还未安装微信客户端！");
            }
        } else if (position == 1) {// 朋友圈
            IWXAPI api = WXAPIFactory.createWXAPI(mContext, "");
            api.registerApp(App.appContext.getString(R.string.wechat_appid));
            if (api.isWXAppInstalled()) {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = mContext.getString(R.string.app_url);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = webpage;
                // For a moments share the roles are swapped: the template is the title and the
                // fixed name is the description.
                if (type == 0) {
                    msg.title = ConfigRepository.getConfig("SHARE_APP_TEMPLATE");
                } else {
                    msg.title = ConfigRepository.getConfig("SHARE_ORDER_TEMPLATE");
                }
                msg.description = "示例快运";

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.message = msg;
                // WXSceneTimeline posts to moments, while position 0 uses WXSceneSession for a
                // chat.
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                api.sendReq(req);
            } else {
                AppHelper.ShowToast("你还未安装微信客户端！");
            }
        } else if (position == 2) {// QQ
            // Unlike the other targets, QQ has no install check here.
            Tencent mTencent = Tencent.createInstance(App.appContext.getString(R.string.tencent_appid), mContext);
            Bundle params = new Bundle();
            params.putString("targetUrl", mContext.getString(R.string.app_url));
            params.putString("title", "示例快运");
            if (type == 0) {
                params.putString("summary", ConfigRepository.getConfig("SHARE_APP_TEMPLATE"));
            } else {
                params.putString("summary", ConfigRepository.getConfig("SHARE_ORDER_TEMPLATE"));
            }
            params.putString("appName", "示例快运");
            IUiListener listener = new IUiListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete(Object arg0) {
                    // The two arguments are both the current time converted by AppHelper; a record
                    // is posted only when QQ reports completion, not on cancel or error.
                    WebDataRequest.doPost(1, AppHelper.getDoubleFromDateTime(new Date()), AppHelper.getDoubleFromDateTime(new Date()));
                }

                @Override
                public void onError(UiError arg0) {
                }
            };
            // mContext must be an Activity here; any other Context makes this cast throw.
            mTencent.shareToQQ((Activity) mContext, params, listener);
        } else if (position == 3) {// 微博
            // Registration happens only after confirming that the Weibo app is installed.
            IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, App.appContext.getString(R.string.sina_appid));
            if (mWeiboShareAPI.isWeiboAppInstalled()) {
                mWeiboShareAPI.registerApp();
                WeiboMessage weiboMessage = new WeiboMessage();
                TextObject textObject = new TextObject();
                if (type == 0) {
                    textObject.text = ConfigRepository.getConfig("SHARE_APP_TEMPLATE");
                } else {
                    textObject.text = ConfigRepository.getConfig("SHARE_ORDER_TEMPLATE");
                }

                weiboMessage.mediaObject = textObject;
                SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
                // The current time in milliseconds is used as the transaction id of the request.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.message = weiboMessage;
                mWeiboShareAPI.sendRequest(request);
            } else {
                Toast.makeText(mContext, "没有安装新浪微博客户端！", Toast.LENGTH_SHORT).show();
            }
        } else if (position == 4) {// 短信
            // smsto: with no recipient opens a compose screen where the user chooses who to send
            // to.
            Uri smsToUri = Uri.parse("smsto:");
            Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            if (type == 0) {
                sendIntent.putExtra("sms_body", ConfigRepository.getConfig("SHARE_APP_TEMPLATE"));
            } else {
                sendIntent.putExtra("sms_body", ConfigRepository.getConfig("SHARE_ORDER_TEMPLATE"));
            }
            // A device with no SMS app raises ActivityNotFoundException, which is turned into a
            // toast instead of a crash.
            try {
                mContext.startActivity(sendIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(mContext, "没有可用的短信应用！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The mask is optional; with null, showing and dismissing work without it.
     */
    public void setRoot_masking(View root_masking) {
        this.root_masking = root_masking;
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The mask is shown only through this override, after the popup is placed.
        if (root_masking != null) {
            root_masking.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal path, including outside taps and the cancel button, passes through here
        // and hides the mask.
        super.dismiss();
        if (root_masking != null) {
            root_masking.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // An errCode of 0 marks success; only then is the same record posted as for a completed QQ
        // share.
        if (baseResp.errCode == 0) {
            WebDataRequest.doPost(1, AppHelper.getDoubleFromDateTime(new Date()), AppHelper.getDoubleFromDateTime(new Date()));
        }
    }
}
