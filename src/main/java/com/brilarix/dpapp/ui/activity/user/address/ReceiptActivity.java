/*
 * Shows the member's sender (poster) address book as a swipeable list loaded from
 * /member/poster_list.jspa. Rows can be deleted with a swipe button or a confirmed long press, and
 * can be edited or added through AddressNewSendActivity. onCreate binds the views, installs the
 * swipe menu and listeners, then loads the list. Any RESULT_OK from the editor runs the load
 * again, while a successful delete only drops the row locally. The adapter's list is the shared
 * state: a load replaces it and a delete removes one entry by index. The "type" extra decides
 * whether tapping a row returns the chosen address to the caller or opens it for editing.
 */
package com.brilarix.dpapp.ui.activity.user.address;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserReceiptBean;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.util.ABTextUtil;
import com.brilarix.dpapp.tool.util.AnimUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.adapter.UserAddressReceiptAdapter;
import com.brilarix.dpapp.ui.view.DeleteDialog;
import com.brilarix.dpapp.ui.view.swipemenulistview.SwipeMenu;
import com.brilarix.dpapp.ui.view.swipemenulistview.SwipeMenuCreator;
import com.brilarix.dpapp.ui.view.swipemenulistview.SwipeMenuItem;
import com.brilarix.dpapp.ui.view.swipemenulistview.SwipeMenuListView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收件人地址簿
 */
public class ReceiptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * One request code serves both the "new" button and row editing, so onActivityResult reloads
     * the list after either one succeeds.
     */
    private static final int RECEIPT_NEW = 1;

    private SwipeMenuListView listView;
    private UserAddressReceiptAdapter userAddressReceiptAdapter;
    /**
     * Empty-state container holding the zero-address image. It is hidden before each load and
     * faded in whenever the list ends up with no rows.
     */
    private View failure;

    /**
     * Filled from the "type" int extra, which defaults to 0. Only the value 1 switches row taps
     * into pick-and-return mode.
     */
    public int type;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_send);
        // initView must run first, because initList and initDate use the listView, failure view
        // and adapter that it assigns.
        initView();
        initList();
        initDate();
    }

    /**
     * 初始化控件
     */
    public void initView() {
        listView = (SwipeMenuListView) findViewById(R.id.send_list);
        title = (TextView) findViewById(R.id.send_title);
        failure = findViewById(R.id.img_layout);
        ((ImageView) findViewById(R.id.img)).setImageResource(R.drawable.icon_address_zero);
        findViewById(R.id.send_exit).setOnClickListener(this);
        findViewById(R.id.send_new).setOnClickListener(this);
        userAddressReceiptAdapter = new UserAddressReceiptAdapter(this);
        listView.setAdapter(userAddressReceiptAdapter);
        // The layout is shared with the sender screen, so only this title tells the two apart.
        title.setText("收件人地址簿");
        type = getIntent().getIntExtra("type", 0);
    }

    /**
     * 获取数据
     */
    private void initDate() {
        // 0 is View.VISIBLE. Hiding the empty state up front stops it from covering rows that a
        // reload may bring back.
        if (failure.getVisibility() == 0) {
            failure.setVisibility(View.GONE);
        }
        HttpUtil.addLoad(this);
        HttpUtil.get(true, "/member/receiver_list.jspa", new MyJsonHttpFailureResponseHandler() {
            @Override
            public void success(JSONObject response) {
                LogUtil.logMsg("result", "result=" + JsonUtil.toJSON(response));
                try {
                    String code = response.getString("code");
                    // Only code "1000" counts as success. Any other code shows the server's
                    // "message" as a toast and leaves the current rows untouched.
                    if ("1000".equals(code)) {
                        // The "detail" array is parsed through Gson's TypeToken into
                        // UserReceiptBean objects, and that list replaces the adapter's whole
                        // contents.
                        List<UserReceiptBean> list = (List<UserReceiptBean>) JsonUtil.paraseObject(response.getJSONArray("detail").toString(), new TypeToken<List<UserReceiptBean>>() {
                        }.getType());
                        userAddressReceiptAdapter.setList(list);
                        // An empty detail array leaves the adapter with count 0, which triggers
                        // the fade-in of the empty-state view.
                        if (userAddressReceiptAdapter.getCount() == 0) {
                            AnimUtil.showAlphaAnim(ReceiptActivity.this, failure);
                        }
                    } else {
                        ToastUtil.showToast(ReceiptActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.send_exit:
                finish();
                break;
            case R.id.send_new:
                Intent intent = new Intent(this, AddressNewReceiptActivity.class);
                intent.putExtra("new", 1);
                startActivityForResult(intent, RECEIPT_NEW);
                break;
        }
    }

    /**
     * 删除
     */
    public void deleteHttp(String bean, final int i) {
        // bean is the row's item_id sent to the server; i is the adapter position whose row is
        // removed once the server confirms.
        RequestParams params = new RequestParams();
        params.put("item_id", bean);
        HttpUtil.addLoad(this);
        HttpUtil.post(true, "/member/receiver_delete.jspa", params, new MyJsonHttpFailureResponseHandler() {
            @Override
            public void success(JSONObject response) {
                LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));
                try {
                    String code = response.getString("code");
                    if ("1000".equals(code)) {
                        // The row is removed by the position captured when the delete was
                        // requested. For example, deleting position 1 from [A, B, C] leaves [A,
                        // C], and notifyDataSetChanged then redraws the list.
                        userAddressReceiptAdapter.getList().remove(i);
                        userAddressReceiptAdapter.notifyDataSetChanged();
                        // Deleting the last remaining row brings the count to 0, so the empty
                        // state fades in without another request.
                        if (userAddressReceiptAdapter.getCount() == 0) {
                            AnimUtil.showAlphaAnim(ReceiptActivity.this, failure);
                        }
                    } else {
                        ToastUtil.showToast(ReceiptActivity.this, response.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initList() {
        // Each row's swipe menu gets exactly one item: a delete button with a solid color
        // background, a width of 90 passed through dip2px, and a delete icon.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(ABTextUtil.dip2px(ReceiptActivity.this, 90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                                           int index) {
                LogUtil.logMsg("index", "index=" + index);
                // Index 0 is the only item the creator adds, so this case is the swipe delete
                // button; it deletes at once, with no confirmation dialog.
                switch (index) {
                    case 0:
                        deleteHttp(userAddressReceiptAdapter.getBean(position).item_id, position);
                        break;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, final int position, final long l) {
                // In pick mode the tapped bean is returned under the "add" extra with RESULT_OK
                // and the screen closes.
                if (type == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("add", userAddressReceiptAdapter.getBean(position));
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    LogUtil.logMsg("aaa", "i=" + position + " long=" + l);
                    // Otherwise the editor opens with the bean under "receipt". It reuses
                    // RECEIPT_NEW, so a saved edit also reloads the list.
                    Intent intent = new Intent(ReceiptActivity.this, AddressNewReceiptActivity.class);
                    intent.putExtra("receipt", userAddressReceiptAdapter.getBean(position));
                    startActivityForResult(intent, RECEIPT_NEW);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, final int position, final long l) {
                // A long press asks for confirmation before taking the same deleteHttp path as the
                // swipe button; cancelling does nothing.
                DeleteDialog dialog = new DeleteDialog(ReceiptActivity.this, R.style.gt_dialog, "删除收货地址", "确认删除该收货地址？", new DeleteDialog.OnClickListening() {
                    @Override
                    public void onOkClick() {
                        deleteHttp(userAddressReceiptAdapter.getBean(position).item_id, position);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
                // The width is changed on the dialog's window after show(), stretching it to the
                // display's full pixel width.
                dialog.show();
                WindowManager windowManager = getWindowManager();
                Display display = windowManager.getDefaultDisplay();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.width = display.getWidth();
                dialog.getWindow().setAttributes(lp);
                // Returning true consumes the long press, so the item-click handler does not also
                // open or return the row.
                return true;
            }
        });
        listView.setMenuCreator(creator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to RECEIPT_NEW reloads the list; a cancelled editor leaves the
        // rows as they are.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RECEIPT_NEW:
                    initDate();
                    break;
            }
        }
    }
}
