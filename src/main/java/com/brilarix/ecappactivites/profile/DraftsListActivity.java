/*
 * Shows the user's saved order drafts in a pull-to-refresh list, loads them from the server, opens
 * one for editing on tap and deletes one on long press after a confirmation dialog. Server replies
 * come back through one Handler, which branches on msg.arg1: 100 is handled as the draft list and
 * 280 as a delete result. The drafts list is shared by reference with the adapter, so every change
 * to it is followed by notifyDataSetChanged. onResume fetches the list, and the list is put into
 * its refreshing state 200 ms after view setup and again after an edit returns with result code
 * 150.
 */
package com.brilarix.ecappactivites.profile;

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
import com.brilarix.ecappdatamodel.OrderModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DraftsListActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Pull-to-refresh wrapper; the inner ListView carries a header row, which shifts item
	 * positions.
	 */
	private PullToRefreshListView myListView;
	private DraftsListAdapter adapter;
	/**
	 * Same list object the adapter reads, so it is cleared and refilled in place and never
	 * reassigned after viewDidLoad.
	 */
	private ArrayList<OrderModel> drafts;
	/**
	 * Shown only after a valid reply leaves drafts empty; loadData hides it again before each
	 * fetch.
	 */
	private ImageView dataEmpty;
	/**
	 * Overlay shown while a delete request is pending; any reply hides it.
	 */
	private LinearLayout loading;
	/**
	 * Index in drafts of the item awaiting delete confirmation. The item at that index is kept
	 * in currentDelOrder when the delete is confirmed.
	 */
	private int currentDelIndex;
	/**
	 * Draft object sent for deletion, removed by identity when the server confirms.
	 */
	private OrderModel currentDelOrder;

	/**
	 * Runs on the main thread, so touching the views and drafts here needs no locking.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String responseText = msg.getData().getString("ResponseText");
			// Loading overlay and refresh indicator are reset before the result is checked, so a
			// failed or invalid reply does not leave a spinner running.
			loading.setVisibility(View.GONE);
			if (myListView.isRefreshing()) {
				myListView.onRefreshComplete();
			}
			// what 0 with a parseable body goes on; anything else only shows the generic error
			// toast.
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				// If the JSON object fails validation, nothing else runs and the empty image keeps
				// its previous state.
				if (WebDataRequestHelper.validateJsonObject(responseJson, DraftsListActivity.this)) {
					try {
						switch (msg.arg1) {
						case 100:
							JSONArray ja = responseJson.getJSONArray("detail");
							drafts.clear();
							for (int i = 0; i < ja.length(); i++) {
								OrderModel order = new OrderModel();
								order.loadWithDraftJson(ja.getJSONObject(i));
								// Each reply replaces the list, so overlapping list requests
								// do not stack their drafts.
								drafts.add(order);
							}
							adapter.notifyDataSetChanged();
							break;
						 case 280:
							 // A false detail leaves the list unchanged and shows no message.
							 boolean result = responseJson.getBoolean("detail");
							 if(result)
							 {
								 // currentDelOrder was stored when the delete was confirmed. If
								 // the list is reloaded between confirm and reply, only that
								 // draft is removed, if it is still present.
								 drafts.remove(currentDelOrder);
								 adapter.notifyDataSetChanged();
								 AppHelper.ShowToast("删除成功");
							 }
							 break;
						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Checked after each valid reply, including deletes; removing the last draft
					// gives size 0 and shows the empty image.
					if (drafts.size() == 0) {
						dataEmpty.setVisibility(View.VISIBLE);
					} else {
						dataEmpty.setVisibility(View.GONE);
					}
				}
			} else {
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("DraftsListActivity");
		MobclickAgent.onPause(this);
	}

	/**
	 * Only delegates to Activity.finish.
	 */
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drafts_list);
		viewDidLoad();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("DraftsListActivity");
		MobclickAgent.onResume(this);
		// Clearing before the request empties the previous list while the page reloads.
		drafts.clear();
		adapter.notifyDataSetChanged();
		// Fetches on each return to the page, including the first one right after onCreate.
		WebDataRequest.requestGet(100, handler, "/order/draft_list.jspa");
	}

	public void viewDidLoad() {
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {
			}

			@Override
			public void LeftBtnClicked() {
				DraftsListActivity.this.finish();
			}
		});

		myListView = (PullToRefreshListView) findViewById(R.id.drafts_listView);
		// Only pulling down from the top triggers a refresh.
		myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		ListView listView = myListView.getRefreshableView();
		listView.setOnItemClickListener(DraftsListActivity.this);
		listView.setOnItemLongClickListener(DraftsListActivity.this);
		drafts = new ArrayList<OrderModel>();
		adapter = new DraftsListAdapter(DraftsListActivity.this, drafts);
		listView.setAdapter(adapter);
		myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				doRefresh();
			}
		});
		// Delayed so the list is laid out before it enters its refreshing state; dataEmpty and
		// loading are assigned below, which is still before this runnable or any reply runs.
		handler.postDelayed(new Runnable() {
			public void run() {
				myListView.setRefreshing();
			}
		}, 200);
		dataEmpty = (ImageView) findViewById(R.id.drafts_listEmpty);
		loading = (LinearLayout) findViewById(R.id.loading_view);
	}

	/**
	 * Empties the visible list first so stale drafts do not show while the request is in flight.
	 */
	public void doRefresh() {
		drafts.clear();
		adapter.notifyDataSetChanged();
		loadData();
	}

	public void deleteItem(int index) {
		currentDelIndex = index;
		showMyDialog();
	}

	private void loadData() {
		dataEmpty.setVisibility(View.GONE);
		WebDataRequest.requestGet(100, handler, "/order/draft_list.jspa");
	}

	// List positions are shifted by one for the pull-to-refresh header
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The selected draft is handed over through Session, while its ItemId and type 1 go in the
		// intent extras.
		Session.getSession().put("SelectedOrder", drafts.get(position - 1));
		Intent newpage = new Intent(this, com.brilarix.ecappactivites.order.DraftEditActivity.class);
		newpage.putExtra("type", 1);
		newpage.putExtra("id", drafts.get(position - 1).ItemId);
		// Request code 150 is matched in onActivityResult.
		startActivityForResult(newpage, 150);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must be 150; then a refresh runs after 200 ms so the edited draft is
		// reloaded.
		if (requestCode == 150 && resultCode == 150) {
			AppHelper.ShowToast("保存草稿成功");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myListView.setRefreshing();
				}
			}, 200);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void showMyDialog() {
		// The dialog is shown before its window content is replaced with the custom layout.
		final Dialog myDialog = new AlertDialog.Builder(this).create();
		myDialog.show();
		Window window = myDialog.getWindow();
		window.setContentView(R.layout.public_my_dialog);
		TextView content = (TextView) window.findViewById(R.id.myDialog_content);
		content.setText("确定删除该草稿？");
		Button btnConfirm = (Button) window.findViewById(R.id.myDialog_confirm);
		btnConfirm.setText("确定");
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.dismiss();
				loading.setVisibility(View.VISIBLE);
				// The item is read at confirm time from currentDelIndex.
				currentDelOrder = drafts.get(currentDelIndex);
				// The server is told which draft to delete by the item_id query parameter.
				WebDataRequest.requestGet(280, handler, "/order/draft_delete.jspa?item_id=" + currentDelOrder.ItemId);
			}
		});
		Button btnCancel = (Button) window.findViewById(R.id.myDialog_cancel);
		btnCancel.setText("取消");
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myDialog.cancel();
			}
		});
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Position minus one removes the header offset; returning true consumes the long press so
		// no item click follows.
		deleteItem(position - 1);
		return true;
	}

}
