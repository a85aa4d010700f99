/*
 * Shows sender addresses (type 0) or receiver addresses (any other type) in a pull-to-refresh
 * list. The list is loaded from the server, and a row can be deleted by long press after a
 * confirmation dialog. Each request goes out through WebDataRequest with a numeric tag. The one
 * handler switches on msg.arg1 using the same values (100/200 for lists, 300/400 for deletes) and
 * fills or trims the list the adapter wraps. Tapping a row stores the chosen model in the shared
 * Session, then either returns RESULT_OK to the caller or opens AddressEditActivity. A RESULT_OK
 * coming back from that editor reloads the list.
 */
package com.brilarix.ecappactivites.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.PosterModel;
import com.brilarix.ecappdatamodel.ReceiverModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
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

public class AddressListActivity extends Activity implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * viewDidLoad creates only one list/adapter pair, chosen by type, and the other pair stays
     * null. Later code reaches a list only through the same type test, or through a reply tag that
     * only that type sends.
     */
    private ArrayList<PosterModel> posters;
    private AddressListAdapter<PosterModel> posterAdapter;
    private ArrayList<ReceiverModel> receivers;
    private AddressListAdapter<ReceiverModel> receiverAdapter;
    private PullToRefreshListView myListView;

    /**
     * Read from the intent with a default of 0. The value 0 selects sender addresses, and any
     * other value selects receiver addresses.
     */
    private int type;
    /**
     * Doubles from AppHelper, recorded in onResume and onPause. onPause sends both of them.
     */
    private double actDate, endDate;
    private LinearLayout loading;
    private ImageView dataEmpty;

    /**
     * An index into the list, not a ListView row position. It is read when the delete is confirmed
     * and again when the server reply arrives, so it must not change between those two points.
     */
    private int deleteIndex = 0;
    /**
     * When true, tapping a row hands the selection back to the caller instead of opening the
     * editor.
     */
    private boolean willBack = false;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddressListActivity");
        MobclickAgent.onResume(this);
        actDate = AppHelper.getDoubleFromDateTime(new Date());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddressListActivity");
        MobclickAgent.onPause(this);
        endDate = AppHelper.getDoubleFromDateTime(new Date());
        // Sends this visit's resume and pause times. The first argument adds type to 113, so the
        // sender list and the receiver list report different values.
        WebDataRequest.doPost(type + 113, actDate, endDate);
    }

    public void finish() {
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        viewDidLoad();
    }

    public void viewDidLoad() {
        // 判断界面类型
        type = getIntent().getIntExtra("type", 0);
        // Only the presence of the extra is checked, so any value, including false, turns on
        // return-on-select.
        if (getIntent().hasExtra("willBack"))
            willBack = true;

        // 设置顶部栏
        PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
        topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {

            @Override
            public void RightBtnClicked() {
                // The top-bar button opens the editor with operation 0. Tapping a row passes 1
                // after it has put the selection in Session.
                gotoEdit(0);
            }

            @Override
            public void LeftBtnClicked() {
                finish();
            }
        });
        // 设置列表及适配器
        myListView = (PullToRefreshListView) findViewById(R.id.address_listView);
        // Listeners go on the inner ListView. The click handlers below subtract one from the
        // positions it reports.
        ListView listView = myListView.getRefreshableView();
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        dataEmpty = (ImageView) findViewById(R.id.address_listEmpty);
        loading = (LinearLayout) findViewById(R.id.loading_view);

        if (type == 0) {
            // 寄件人
            topbar.setTitle(getString(R.string.text_poster_address));
            posters = new ArrayList<PosterModel>();
            posterAdapter = new AddressListAdapter<PosterModel>(this, posters);
            dataEmpty.setImageResource(R.drawable.img_address_poster_empty);
            listView.setAdapter(posterAdapter);
        } else {
            // 收件人
            topbar.setTitle(getString(R.string.text_receiver_address));
            receivers = new ArrayList<ReceiverModel>();
            receiverAdapter = new AddressListAdapter<ReceiverModel>(this,
                    receivers);
            dataEmpty.setImageResource(R.drawable.img_address_receiver_empty);
            listView.setAdapter(receiverAdapter);
        }

        // 设置刷新模式及监听
        myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        myListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        getData();
                    }
                });

        // This is the first load. After 500 ms the list is put into the refreshing state, the
        // refresh listener above calls getData, and the handler ends the refresh when the reply
        // arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                myListView.setRefreshing(true);
            }
        }, 500);
    }

    // 从服务器加载地址列表数据
    private void getData() {
        // The image stays hidden while loading. The handler decides again once the reply is
        // parsed.
        dataEmpty.setVisibility(View.GONE);

        String url = "";
        // The tag is 100 for senders and 200 for receivers. The handler's switch tells the replies
        // apart by these values.
        int tag = 100;
        if (type == 0) {
            // The list is emptied and the adapter notified before the request, so old rows do not
            // stay on screen; the reply then appends into an empty list.
            posters.clear();
            posterAdapter.notifyDataSetChanged();
            url = "/member/poster_list.jspa";
            tag = 100;
        } else {
            receivers.clear();
            receiverAdapter.notifyDataSetChanged();
            url = "/member/receiver_list.jspa";
            tag = 200;
        }
        WebDataRequest.requestGet(tag, handler, url);
    }

    public void gotoEdit(int operation) {
        Intent newpage = new Intent(this, AddressEditActivity.class);
        newpage.putExtra("type", type);
        newpage.putExtra("operation", operation);
        // Request code 100 is the only code onActivityResult reloads on.
        startActivityForResult(newpage, 100);
    }

    /**
     * Takes a list index directly. onItemLongClick, by contrast, converts a row position before it
     * sets deleteIndex.
     */
    public void deleteItem(int index) {
        deleteIndex = index;
        showMyDialog();
    }

    // 自定义弹出删除确认框(提供确认和取消两个选项)
    public void showMyDialog() {
        // The dialog is shown first, and then its window content is replaced with
        // public_my_dialog. Because of this, the views are looked up through the window, not
        // through the activity.
        final Dialog myDialog = new AlertDialog.Builder(this).create();
        myDialog.show();
        Window window = myDialog.getWindow();
        window.setContentView(R.layout.public_my_dialog);

        TextView content = (TextView) window.findViewById(R.id.myDialog_content);
        content.setText("确定要删除该选项吗？");

        Button btnConfirm = (Button) window.findViewById(R.id.myDialog_confirm);
        btnConfirm.setText("确定");
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                // The loading overlay stays up until the handler receives the reply. The request
                // carries the ItemId of the item at deleteIndex, and the list is left unchanged
                // until the server confirms the delete.
                loading.setVisibility(View.VISIBLE);
                if (type == 0) {
                    WebDataRequest
                            .requestGet(300, handler,
                                    "/member/poster_delete.jspa?item_id="
                                            + posters.get(deleteIndex).ItemId);
                } else {
                    WebDataRequest.requestGet(400, handler,
                            "/member/receiver_delete.jspa?item_id="
                                    + receivers.get(deleteIndex).ItemId);
                }
            }
        });
        Button btnCancel = (Button) window.findViewById(R.id.myDialog_cancel);
        btnCancel.setText("取消");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.cancel();
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for request code 100 reloads the list. Every other result is passed
        // straight to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case 100:
                if (type == 0) {
                    posters.clear();
                } else {
                    receivers.clear();
                }
                getData();
                break;
            default:
                break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // Row positions are shifted by one. For example, a long press at position 3 gives
        // deleteIndex 2, which is the third item. Returning true consumes the long press.
        deleteIndex = position - 1;
        showMyDialog();
        return true;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Clearing Session first leaves only the current selection in it, and every other entry in
        // the shared session is dropped.
        Session.getSession().clear();
        if (type == 0) {
            // 寄件人
            Session.getSession().put("SelectedPoster",
                    posters.get(position - 1));
        } else {
            // 收件人
            Session.getSession().put("SelectedReceiver",
                    receivers.get(position - 1));
        }
        // With willBack set, the caller gets RESULT_OK and reads the chosen model from Session
        // under SelectedPoster or SelectedReceiver.
        if (willBack) {
            this.setResult(Activity.RESULT_OK);
            finish();
        } else
            gotoEdit(1);
    }

    // 处理服务器接口返回的内容
    private Handler handler = new Handler() {
        // The Handler is built with no looper argument, so it uses the looper of the thread that
        // constructs the activity. Replies are handled on that thread, which is why they can touch
        // views directly.
        public void handleMessage(Message msg) {
            String responseText = msg.getData().getString("ResponseText");

            // Every reply clears the loading overlay and the refresh indicator, whether it
            // succeeded or failed.
            loading.setVisibility(View.GONE);
            if (myListView.isRefreshing())
                myListView.onRefreshComplete();

            if (msg.what == 0
                    && WebDataRequestHelper.validateJsonResponse(responseText)) {
                JSONObject responseJson = WebDataRequestHelper
                        .getJsonObject(responseText);
                if (!WebDataRequestHelper.validateJsonObject(responseJson,
                        AddressListActivity.this)) {
                    // This early return also skips the empty-image update below, so after a
                    // rejected response the image keeps whatever state it had.
                    return;
                }
                JSONArray ja1;
                try {
                    switch (msg.arg1) {
                    case 100:
                        // Each entry in the detail array becomes a model through loadWithJson and
                        // is appended to the list that getData cleared.
                        ja1 = responseJson.getJSONArray("detail");
                        for (int i = 0; i < ja1.length(); i++) {
                            PosterModel model = new PosterModel();
                            model.loadWithJson(ja1.getJSONObject(i));
                            posters.add(model);
                        }
                        posterAdapter.notifyDataSetChanged();
                        break;
                    case 200:
                        ja1 = responseJson.getJSONArray("detail");
                        for (int i = 0; i < ja1.length(); i++) {
                            ReceiverModel model = new ReceiverModel();
                            model.loadWithJson(ja1.getJSONObject(i));
                            receivers.add(model);
                        }
                        receiverAdapter.notifyDataSetChanged();
                        break;
                    case 300:
                        // optBoolean yields false when detail is missing or not a boolean, so a
                        // row is removed only on an explicit true.
                        if (responseJson.optBoolean("detail")) {
                            posters.remove(deleteIndex);
                            posterAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 400:
                        if (responseJson.optBoolean("detail")) {
                            receivers.remove(deleteIndex);
                            receiverAdapter.notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // && binds tighter than ||, so the image shows for type 0 with no posters or for
                // type 1 with no receivers. Any other type hides it.
                if (type == 0 && posters.size() == 0 || type == 1
                        && receivers.size() == 0) {
                    dataEmpty.setVisibility(View.VISIBLE);
                } else
                    dataEmpty.setVisibility(View.GONE);
            } else {
                // A non-zero msg.what or a response that fails validation shows a generic toast,
                // and the list stays as getData left it.
                AppHelper.ShowToast(getResources().getString(
                        R.string.toast_text10));
            }
            super.handleMessage(msg);
        }
    };
}
