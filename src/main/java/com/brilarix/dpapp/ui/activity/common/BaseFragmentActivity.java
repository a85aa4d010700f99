/*
 * Base for fragment-hosting activities: it records Umeng sessions, closes on a single back press,
 * and can look up a waybill's track and open SearchDetailActivity with the parsed beans. Unlike
 * BaseActivity, it opens the detail screen straight from the track reply, with no type lookup,
 * while waybillFlag keeps one request in flight.
 */
package com.brilarix.dpapp.ui.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.brilarix.dpapp.control.db.SearchHistoryDao;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.home.search.SearchDetailActivity;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

/**
 * 处理fragment的基类activity
 * 
 */
public class BaseFragmentActivity extends MyInitFragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the Umeng session is tracked here, with no page start or end calls.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only a non-repeating back press closes the activity and reports the key as handled;
		// everything else gets default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	protected void getWayBillData(final View progressLayout, final String shipping_no) {
		RequestParams params = new RequestParams();
		// Nothing is sent for an empty number or while an earlier request is pending; both replies
		// set waybillFlag back to true.
		if (StringTool.isNotNull(shipping_no) && waybillFlag) {
			if (progressLayout != null)
				progressLayout.setVisibility(View.VISIBLE);
			params.put("shipping_no", shipping_no.trim());
			params.put("version",
					CommonTool.getVersionName(BaseFragmentActivity.this));
			waybillFlag = false;
			HttpUtil.get("/order/waybill_locus.jspa",
					params, new MyTextHttpResponseHandler() {

						@Override
						public void failure() {
							if (progressLayout != null)
								progressLayout.setVisibility(View.GONE);
							waybillFlag = true;
						}

						@Override
						public void success(String detail) {

							waybillFlag = true;
							// A null or already hidden progressLayout drops the reply: no history
							// entry is saved and nothing opens.
							if (progressLayout == null
									|| progressLayout.getVisibility() == View.GONE) {
								return;
							}
							progressLayout.setVisibility(View.GONE);
							showLog("success=" + detail);
							if (StringTool.isNotNull(detail)) {
								// 解析成功
								final ArrayList<OrderDetailBean> orderDetailBeans = OrderDetailBean
										.parseJson(detail);
								if (orderDetailBeans != null
										&& orderDetailBeans.size() > 0) {
									SearchHistoryDao searchHistoryDao = new SearchHistoryDao(
											BaseFragmentActivity.this);
									// 先把获取数据添加到本地
									searchHistoryDao.add(shipping_no.trim(),
											new Date().getTime());
									// 跳转到SearchDetailActivity
									Intent intent = new Intent(
											BaseFragmentActivity.this,
											SearchDetailActivity.class);
									intent.putExtra("beans", orderDetailBeans);
									// 将运单号传过去用来展示
									intent.putExtra("orderId", shipping_no);
									startActivity(intent);
								} else {
									showToast("没有查询到相关的运单信息");
								}
							} else {
								showToast("没有查询到相关的运单信息");
							}
						}
					});
		}
	}

	protected void showToast(String text) {
		ToastUtil.showToast(this, text);
	}

	/**
	 * True when no track request is pending; only getWayBillData and its reply handlers read and
	 * write it.
	 */
	private boolean waybillFlag = true;
	protected void showLog(String text) {
	}
	private long firstTime=0;
}
