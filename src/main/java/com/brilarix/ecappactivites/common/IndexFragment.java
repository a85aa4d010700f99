/*
 * Runs the app's home screen: an advertisement banner rotated every 3 seconds, quick-access
 * buttons, a pull-to-refresh list of followed waybills, and a prompt shown while no phone is
 * bound. Each server call goes through WebDataRequest with a request code (100 for adverts, 200
 * for the waybill list, 300 for unfollowing), and every reply comes back to the one handler, which
 * picks the branch from message.what and arg1. The handler also drives the banner with a
 * self-rescheduling message of what 20. The host activity must implement MyListener, because
 * onAttach casts it.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.coupon.CouponListActivity;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappactivites.order.WaybillFollowActivity;
import com.brilarix.ecappactivites.order.WaybillListAdapter;
import com.brilarix.ecappactivites.order.WaybillSearchActivity;
import com.brilarix.ecappactivites.profile.ProfileDetailActivity;
import com.brilarix.ecappdatamodel.AdvertismentModel;
import com.brilarix.ecappdatamodel.WaybillFollowedModel;
import com.brilarix.ecapphelper.AdvertismentView;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {


    private View layout;
    private PullToRefreshListView myListView;
    private WaybillListAdapter adapter;
    private RelativeLayout messageContainer;
    /**
     * Backs the adapter directly, so rows are added and removed in this list in place and then
     * announced with notifyDataSetChanged; replacing the instance would leave the adapter showing
     * the old list.
     */
    private ArrayList<WaybillFollowedModel> waybills;
    /**
     * Zero-based position in waybills, set by a long press before the confirm dialog opens and
     * read when the user confirms.
     */
    private int deleteIndex = 0;
    private TextView btnMessage;
    private TextView tvMessage;
    private AdvertismentView advBanner;
    /**
     * actDate and endDate hold the resume and pause times as doubles from AppHelper; onPause sends
     * the pair.
     */
    private double actDate;
    private double endDate;

    /**
     * Implemented by the host activity; the More button calls showPage(1).
     */
    public interface MyListener {
        public void showPage(int index);
    }

    /**
     * Set in onAttach by casting the activity, so a host that does not implement MyListener fails
     * there with ClassCastException.
     */
    private MyListener myListener;

    @Override
    public void onResume() {
        super.onResume();
        actDate = AppHelper.getDoubleFromDateTime(new Date());
        // onCreateView returns no view when the container is null, and then these fields stay
        // null, so the refresh is skipped.
        if (this.myListView != null && this.messageContainer != null) {
            refreshPage();
        }
        MobclickAgent.onPageStart("IndexFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        endDate = AppHelper.getDoubleFromDateTime(new Date());
        // Sends the time span this screen was visible, under request code 102.
        WebDataRequest.doPost(102, actDate, endDate);
        MobclickAgent.onPageEnd("IndexFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the pending banner tick; otherwise it would keep rescheduling itself every 3
        // seconds and call showNext on a banner whose view is gone.
        handler.removeMessages(20);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        layout = inflater.inflate(R.layout.fragment_index,
                container, false);
        viewDidLoad();
        return layout;
    }

    public void viewDidLoad() {
        // The banner's width is known only after layout, so its height is set from a one-shot
        // global layout listener that removes itself on its first call.
        advBanner = (AdvertismentView) layout.findViewById(R.id.root_adv);
        ViewTreeObserver viewTreeObserver = advBanner.getViewTreeObserver();
        viewTreeObserver
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        advBanner.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) advBanner
                                .getLayoutParams();
                        params.width = advBanner.getWidth();
                        // Keeps a 320:100 ratio with integer division; a 640 px width gives 200
                        // px, and 360 px gives 36000 / 320 = 112 (112.5 truncated).
                        params.height = (params.width * 100) / 320;
                        advBanner.setLayoutParams(params);
                    }
                });
        // The advert request starts before the list is built; its reply reaches the handler later
        // on the handler's thread.
        setAdvs();

        // 快速访问
        ((Button) layout.findViewById(R.id.index_btnOrder))
                .setOnClickListener(IndexFragment.this);
        ((Button) layout.findViewById(R.id.index_btnWaybillSearch))
                .setOnClickListener(IndexFragment.this);
        ((Button) layout.findViewById(R.id.index_btnDepartureSearch))
                .setOnClickListener(IndexFragment.this);
        ((Button) layout.findViewById(R.id.index_btnCouponExchange))
                .setOnClickListener(IndexFragment.this);
        ((TextView) layout.findViewById(R.id.index_btnMore))
                .setOnClickListener(IndexFragment.this);

        // 单号跟踪
        myListView = (PullToRefreshListView) layout
                .findViewById(R.id.index_waybillListView);
        // Only a pull from the top refreshes; that gesture calls getData through the listener
        // below.
        myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ListView listView = myListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        
        waybills = new ArrayList<WaybillFollowedModel>();
        // The adapter receives the same list object that getData and the handler fill.
        adapter = new WaybillListAdapter(this.getActivity(), waybills);
        listView.setAdapter(adapter);
        
        myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                getData();
            }
        });
        messageContainer = (RelativeLayout) layout
                .findViewById(R.id.index_message);
        btnMessage = (TextView) layout
                .findViewById(R.id.index_btnBindingMobile);
        tvMessage = (TextView) layout
                .findViewById(R.id.index_tvMessage);
        // 拨打电话
        ((TextView)layout.findViewById(R.id.index_CustomServiceTel))
        .setOnClickListener(IndexFragment.this);
        // Runs last because refreshPage needs messageContainer, btnMessage and myListView to be
        // assigned already.
        refreshPage();

    }
    
    /**
     * With a bound phone the prompt is hidden and, if no waybills are loaded, the list is put into
     * its refreshing state after 500 ms; getData is attached to that list's refresh listener.
     * Without a bound phone the prompt is shown, and its button leads to login (loginIn 4) or to
     * the profile screen.
     */
    private void refreshPage() {
        // 如果还有没有验证过手机的，显示申请验证界面
        if (AppConfig.sharedInstance().isBindedPhone()) {
            this.messageContainer.setVisibility(View.GONE);
            if (waybills.size() == 0) {
                // The delay is 500 ms, and nothing is scheduled when rows are already present, so
                // resuming with a filled list does not reload.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myListView.setRefreshing(true);
                    }
                }, 500);
            }
        } else {
            this.messageContainer.setVisibility(View.VISIBLE);
            btnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!AppConfig.sharedInstance().isUserLogin()) {
                        Intent intent = new Intent(getActivity(),
                                LoginActivity.class);
                        intent.putExtra("loginIn", 4);
                        IndexFragment.this.startActivity(intent);
                    } else {
                        Intent newpage = new Intent(getActivity(),
                                ProfileDetailActivity.class);
                        IndexFragment.this.startActivity(newpage);
                    }
                }
            });
        }
    }

    /**
     * The reply arrives in the handler with arg1 100 and fills the banner.
     */
    public void setAdvs() {
        WebDataRequest.requestGet(100,
                handler, "/tools/advertisement_list.jspa?position=HOME_PAGE");
    }

    /**
     * Clears the list and tells the adapter before requesting, so old rows vanish at once; the
     * reply with arg1 200 appends the new rows.
     */
    public void getData() {
        // 加载列表数据
        waybills.clear();
        adapter.notifyDataSetChanged();
        WebDataRequest.requestGet(200, handler,
                "/order/waybill_following_list.jspa");

    }

    /**
     * Order and coupon exchange need a logged-in user; otherwise login opens with loginIn 6 or 5
     * and the method returns before any other screen starts.
     */
    @Override
    public void onClick(View v) {
        Intent newpage = null;
        switch (v.getId()) {
        case R.id.index_btnOrder:
            // 下单
            if (!AppConfig.sharedInstance().isUserLogin()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("loginIn", 6);
                startActivity(intent);
                return;
            } else {
                newpage = new Intent(getActivity(), DraftEditActivity.class);
            }
            break;
        case R.id.index_btnWaybillSearch:
            // 单号查询
            newpage = new Intent(getActivity(), WaybillSearchActivity.class);
            break;
        case R.id.index_btnDepartureSearch:
            // 网点查询
            newpage = new Intent(getActivity(), BranchSearchActivity.class);
            break;
        case R.id.index_btnCouponExchange:
            // 优惠券兑换
            if (!AppConfig.sharedInstance().isUserLogin()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("loginIn", 5);
                startActivity(intent);
                return;
            } else {
                newpage = new Intent(getActivity(), CouponListActivity.class);
            }
            break;
        case R.id.index_btnMore:
            // 更多
            myListener.showPage(1);
            break;
        case R.id.index_CustomServiceTel:
            // ACTION_DIAL opens the dialer with the hotline number filled in and does not place
            // the call.
            newpage = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.text_hotnumber)));
            newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            break;
        default:
            break;
        }
        if (newpage != null) {
            startActivity(newpage);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myListener = (MyListener) activity;
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates the
     * fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            String responseText = message.getData().getString("ResponseText");
            if (message.what == 20) {

                // The tick schedules the next tick before advancing the banner, which gives a
                // 3-second loop that stops only when message 20 is removed.
                IndexFragment.this.handler
                        .sendEmptyMessageDelayed(20, 3000L);
                advBanner.showNext();

            } else if (message.what == 0
                    && WebDataRequestHelper
                            .validateJsonResponse(responseText)) {
                // Parsing happens only when what is 0 and the response text passes validation;
                // every failure path below ends a running pull-to-refresh so the spinner does not
                // stay on screen.
                JSONObject json = WebDataRequestHelper
                        .getJsonObject(responseText);
                if (WebDataRequestHelper.validateJsonObject(json,
                        IndexFragment.this.getActivity())) {
                    try {
                        // arg1 carries the request code given to requestGet; code 300 (unfollow)
                        // lands in default and changes nothing, since the row was already removed
                        // locally.
                        switch (message.arg1) {
                        case 100:
                            ArrayList<AdvertismentModel> advs = new ArrayList<AdvertismentModel>();

                            // Each entry of the "detail" array becomes one AdvertismentModel, in
                            // array order.
                            JSONArray advArray = json.getJSONArray("detail");
                            for (int index = 0; index < advArray.length(); index++) {
                                AdvertismentModel advertisment = new AdvertismentModel();
                                advertisment.loadWithJson(advArray
                                        .getJSONObject(index));
                                advs.add(advertisment);
                            }
                            advBanner.setAdvs(advs);

                            // 开启轮播
                            IndexFragment.this.handler.removeMessages(20);
                            IndexFragment.this.handler
                                    .sendEmptyMessageDelayed(20, 3000L);
                            break;
                        case 200:

                            // The spinner is stopped before parsing, so it also stops when the
                            // list comes back empty.
                            if (myListView.isRefreshing()) {
                                myListView.onRefreshComplete();
                            }

                            JSONArray waybillArray = json
                                    .getJSONArray("detail");
                            // With entries, each one is parsed and appended, and the adapter is
                            // told after each row. With none, the prompt container, its text and
                            // its button are hidden, and the button's action becomes opening
                            // DraftEditActivity.
                            if (waybillArray.length() > 0) {
                                for (int index = 0; index < waybillArray
                                        .length(); index++) {
                                    WaybillFollowedModel wfm = new WaybillFollowedModel();
                                    wfm.loadWithJson(waybillArray
                                            .getJSONObject(index));
                                    waybills.add(wfm);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                IndexFragment.this.messageContainer
                                        .setVisibility(View.GONE);
                                IndexFragment.this.tvMessage
                                        .setVisibility(View.GONE);
                                IndexFragment.this.btnMessage
                                        .setVisibility(View.GONE);
                                IndexFragment.this.btnMessage
                                        .setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent newpage = new Intent(
                                                        getActivity(),
                                                        DraftEditActivity.class);
                                                IndexFragment.this
                                                        .startActivity(newpage);
                                            }
                                        });
                            }
                            break;
                        default:
                        }
                    } catch (JSONException e) {
                        // A malformed entry ends parsing; rows appended before it stay in the
                        // list.
                        e.printStackTrace();
                    }
                } else if (myListView.isRefreshing()) {
                    myListView.onRefreshComplete();
                }
            } else if (myListView.isRefreshing()) {
                myListView.onRefreshComplete();
            }
            super.handleMessage(message);
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index,
            long l) {
        Intent newpage = new Intent(getActivity(), WaybillFollowActivity.class);
        // The code treats position 1 as the first waybill, so one is subtracted to index waybills;
        // "type" 0 goes along with the shipping number.
        newpage.putExtra("WaybillNo", waybills.get(index - 1).ShippingNO);
        newpage.putExtra("type",0);
        this.startActivity(newpage);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
            int index, long l) {
        // Returning true consumes the long press, so it does not also count as a click that would
        // open the waybill.
        deleteItem(index - 1);
        return true;
    }

    /**
     * Stores the position for the dialog's confirm handler and then opens the dialog.
     */
    public void deleteItem(int index) {
        deleteIndex = index;
        showDelDialog();
    }

    public void showDelDialog() {
        // The window content is replaced only after show(), because the AlertDialog sets up its
        // own content when shown.
        final Dialog myDialog = new AlertDialog.Builder(this.getActivity()).create();
        myDialog.show();
        Window window = myDialog.getWindow();
        window.setContentView(R.layout.public_my_dialog);
        ((TextView) window.findViewById(R.id.myDialog_content)).setText("确定要删除该选项吗？");

        Button btnConfirm = (Button) window.findViewById(R.id.myDialog_confirm);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The unfollow request reads ShippingNO at deleteIndex before the row is removed,
                // so the order of these steps matters. The row is then dropped locally without
                // waiting for the reply.
                myDialog.dismiss();
                // 调用接口删除
                WebDataRequest.requestGet(300, handler,
                        String.format(
                                "/order/waybill_unfollow.jspa?shipping_no=%s",
                                waybills.get(deleteIndex).ShippingNO));

                // 删除该列表项
                waybills.remove(deleteIndex);
                adapter.notifyDataSetChanged();
            }
        });
        Button btnCancel = (Button) window.findViewById(R.id.myDialog_cancel);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the dialog and leaves the list and the server untouched.
                myDialog.cancel();
            }
        });
    }
}
