/*
 * Base for activities that look up a waybill, open its detail screen, load employee portraits and
 * check payment status. getWayBillData sends two GET requests at once: the waybill track, guarded
 * by waybillFlag, and a lookup of the waybill's type. Each reply stores its part in shared fields
 * and then calls showWayBill. showWayBill starts SearchDetailActivity only after both replies have
 * arrived. loadEmployeeData sends up to four profile requests and starts a tagged portrait
 * download for each employee it parses.
 */
package com.brilarix.dpapp.ui.activity.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;

import com.brilarix.dpapp.control.DownloadImageTask;
import com.brilarix.dpapp.control.db.SearchHistoryDao;
import com.brilarix.dpapp.domain.EmployeeBean;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.domain.OrderDetailRecordBean;
import com.brilarix.dpapp.domain.ZiMuDetail;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.home.search.SearchDetailActivity;
import com.brilarix.dpapp.ui.adapter.SearchDetailListAdapter;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;

public class BaseActivity extends MyInitActivity implements
		DownloadImageTask.CommonImageDownloadFinish {
	/**
	 * Filled in asynchronously by getZiMuDetail; showWayBill waits for that reply, so the extra is
	 * added whichever reply comes first.
	 */
	private String waybillType;
	/**
	 * Set in getZiMuDetail's onFinish, so it turns true when the type lookup ends, whether the
	 * lookup succeeded or failed; it is reset to false at the start of each lookup.
	 */
	private boolean ziMuLoaded;
	/**
	 * Built by the track reply and held here until the type lookup also finishes; it is cleared
	 * after launch so the intent starts only once.
	 */
	private Intent waybillIntent;
	/**
	 * False while a track request is in flight, so a second getWayBillData call in that time sends
	 * nothing; either reply sets it back to true.
	 */
	private boolean waybillFlag = true;

	@Override
	protected void onResume() {
		MobclickAgent.onPageStart(this.getClass().getName()); // 手动统计页面
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		 MobclickAgent.onPageEnd(this.getClass().getName()); // 手动统计页面
		 MobclickAgent.onPause(this);
		super.onPause();
	}

	protected void showToast(String text) {
		ToastUtil.showToast(this, text);
	}

	protected void showLog(String text) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Only the first back event is consumed and closes the activity; repeats from a held key,
		// and all other keys, get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	protected void getWayBillData(final View progressLayout, final String shipping_no) {
		if (StringTool.isNotNull(shipping_no)) {
			// The type lookup starts whether or not waybillFlag lets the track request below go
			// out, and it resets ziMuLoaded and waybillType straight away.
			getZiMuDetail(shipping_no);
		}
		RequestParams params = new RequestParams();
		if (StringTool.isNotNull(shipping_no) && waybillFlag) {
			if (progressLayout != null)
				progressLayout.setVisibility(View.VISIBLE);
			params.put("shipping_no", shipping_no.trim());
			params.put("version", CommonTool.getVersionName(BaseActivity.this));
			waybillFlag = false;
			HttpUtil.get("/order/waybill_locus.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void failure() {
							if (progressLayout != null)
								progressLayout.setVisibility(View.GONE);
							waybillFlag = true;
						}

						@Override
						public void success(final String detail) {

							waybillFlag = true;
							// The reply is used only while progressLayout exists and is still
							// shown; if it is null or was hidden first, no history is saved and
							// nothing opens.
							if (progressLayout == null
									|| progressLayout.getVisibility() == View.GONE)
								return;
							progressLayout.setVisibility(View.GONE);
							showLog("success=" + detail);
							
							if (StringTool.isNotNull(detail)) {
								// 解析成功
								final ArrayList<OrderDetailBean> orderDetailBeans = OrderDetailBean
										.parseJson(detail);
								if (orderDetailBeans != null
										&& orderDetailBeans.size() > 0) {
									SearchHistoryDao searchHistoryDao = new SearchHistoryDao(
											BaseActivity.this);
									// History stores the trimmed number with the current time in
									// milliseconds, while the intent carries the number as it was
									// passed in.
									searchHistoryDao.add(shipping_no.trim(),
											new Date().getTime());
									Intent intent = new Intent(
											BaseActivity.this,
											SearchDetailActivity.class);
									intent.putExtra("beans", orderDetailBeans);
									intent.putExtra("orderId", shipping_no);
									// The intent is parked rather than started; showWayBill
									// launches it now only if the type lookup has already
									// finished, otherwise that lookup's onFinish does.
									waybillIntent = intent;
									showWayBill();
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

	private void showWayBill() {
		// Called from both replies, and whichever arrives second finds both conditions true. For
		// example, if the track reply comes first, ziMuLoaded is still false, so the launch waits
		// for onFinish.
		if (waybillIntent != null && ziMuLoaded) {
			// A failed or unmatched type lookup leaves waybillType null, so the screen opens
			// without this extra.
			if (waybillType != null) {
				waybillIntent.putExtra("waybillType", waybillType);
			}
			startActivity(waybillIntent);
			waybillIntent = null;
		}
	}

	private void getZiMuDetail(final String key) {
		ziMuLoaded = false;
		waybillType = null;
		RequestParams params = new RequestParams();
		params.put("waybillNo", key);
		HttpUtil.get("/order/record_waybill_detail.jspa", 
				params, new MyTextHttpResponseHandler() {

			@Override
			public void failure() {
			}

			@Override
			public void onFinish() {
				// onFinish follows success and failure alike, so a failed lookup still releases a
				// waiting waybill intent.
				ziMuLoaded = true;
				showWayBill();
			}

			@Override
			public void success(String detail) {
				showLog("success11111=" + detail);
				if (StringTool.isNotNull(detail)) {
					// 解析成功，至此解析字母转单的type
					final ArrayList<ZiMuDetail> ziMuDetailBeans = ZiMuDetail
							.parseJson(detail);
					for (ZiMuDetail zmd : ziMuDetailBeans) {
						String number = zmd.number;
						String type = zmd.waybillType;
						// Only entries whose number equals the key, compared untrimmed, count; if
						// several match, the last one's type is kept.
						if (key.equals(number)) {
							waybillType = type;
						}
					}
				}
			}
		});
	}

	// ***********************加载头像*************************

	public void loadEmployeeData(
			final ArrayList<OrderDetailBean> orderDetailBeans,
			final ArrayList<OrderDetailRecordBean> orderDetailRecordBeans,
			final SearchDetailListAdapter adapter) {
		// The list must hold at least one bean because get(0) is read unguarded. A fetcher profile
		// is stored on its bean for the adapter, while a sender profile is used only for its
		// portrait.
		if (StringTool.isNotNull(orderDetailBeans.get(0).fetcher_employee_id)) {
			RequestParams params = new RequestParams();
			params.put("emp_id", orderDetailBeans.get(0).fetcher_employee_id);
			HttpUtil.get("/tools/employee_profile_detail.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void failure() {

						}

						@Override
						public void success(String detail) {
							if (StringTool.isNotNull(detail)) {
								orderDetailBeans.get(0).receiveEmployee = EmployeeBean
										.parseJson(detail);
								adapter.notifyDataSetChanged();
								if (orderDetailBeans.get(0).receiveEmployee != null) {
									// Tags 1 to 4 mark the first bean's fetcher and sender, then
									// the second bean's fetcher and sender; imgFininsh gets the
									// tag back with the bitmap.
									new DownloadImageTask(BaseActivity.this,
											BaseActivity.this, 1)
											.execute(orderDetailBeans.get(0).receiveEmployee.portrait);
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
		}
		if (StringTool.isNotNull(orderDetailBeans.get(0).sender_employee_id)) {
			// The sender portrait loads only for an eligible type; the second bean's lookups
			// still run either way.
			if (isCanLoadSendEmp(orderDetailBeans.get(0).trance_type)) {
			RequestParams params = new RequestParams();
			params.put("emp_id", orderDetailBeans.get(0).sender_employee_id);
			HttpUtil.get("/tools/employee_profile_detail.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void failure() {

						}

						@Override
						public void success(String detail) {
							if (StringTool.isNotNull(detail)) {
								EmployeeBean sendEmployee = EmployeeBean
										.parseJson(detail);
								showLog("派件1：" + sendEmployee);
								if (sendEmployee != null) {
									new DownloadImageTask(BaseActivity.this,
											BaseActivity.this, 2)
											.execute(sendEmployee.portrait);
									adapter.notifyDataSetChanged();
								}
							}
						}
					});
			}
		}

		if (orderDetailBeans.size() >= 2) {
			if (StringTool.isNotNull(orderDetailBeans.get(1).fetcher_employee_id)) {
				RequestParams params = new RequestParams();
				params.put("emp_id", orderDetailBeans.get(1).fetcher_employee_id);
				HttpUtil.get("/tools/employee_profile_detail.jspa", params,
						new MyTextHttpResponseHandler() {

							@Override
							public void failure() {

							}

							@Override
							public void success(String detail) {
								if (StringTool.isNotNull(detail)) {
									orderDetailBeans.get(1).receiveEmployee = EmployeeBean
											.parseJson(detail);
									if (orderDetailBeans.get(1).receiveEmployee != null) {
										new DownloadImageTask(
												BaseActivity.this,
												BaseActivity.this, 3)
												.execute(orderDetailBeans.get(1).receiveEmployee.portrait);
										adapter.notifyDataSetChanged();
									}
								}
							}
						});
			}
		}
		if (orderDetailBeans.size() >= 2) {
			if (StringTool.isNotNull(orderDetailBeans.get(1).sender_employee_id)
					&& isCanLoadSendEmp(orderDetailBeans.get(1).trance_type)) {
				RequestParams params = new RequestParams();
				params.put("emp_id", orderDetailBeans.get(1).sender_employee_id);
				HttpUtil.get("/tools/employee_profile_detail.jspa", params,
						new MyTextHttpResponseHandler() {

							@Override
							public void failure() {

							}

							@Override
							public void success(String detail) {
								if (StringTool.isNotNull(detail)) {
									EmployeeBean sendEmployee2 = EmployeeBean
											.parseJson(detail);
									showLog("派件2：" + sendEmployee2);
									if (sendEmployee2 != null) {
										new DownloadImageTask(
												BaseActivity.this,
												BaseActivity.this, 4)
												.execute(sendEmployee2.portrait);
										adapter.notifyDataSetChanged();
									}
								}
							}
						});
			}

		}

	}

	/**
	 * True only when the trimmed trace type is exactly one of the two product names; for example "
	 * 标准快递 " gives true, while null, empty or any other text gives false.
	 */
	public boolean isCanLoadSendEmp(String traceType) {
		if (StringTool.isNotNull(traceType)) {
			if ("标准快递".equals(traceType.trim())
					|| "3.60特惠件".equals(traceType.trim())) {
				return true;
			}
		}
		return false;
	}

	public boolean judgePayStatus(String deliverOrderNo, String reserved3,
			String arBalanceStatus, String paymentType,
			String deliveryProduct, String expVirtual, String productSaleChk) {
		// Any one matching clause returns false. Clauses are checked left to right, so reserved3
		// is parsed only when deliverOrderNo is present, and it must then be numeric or
		// parseDouble throws. Example: "A1", "0", "20", "FC", "PACKAGE", "N", "Y" matches nothing
		// and returns true; with expVirtual "Y" it returns false.
		if (!StringTool.isNotNull(deliverOrderNo)
				|| Double.parseDouble(reserved3) > 0
				|| "10".equals(arBalanceStatus)
				|| "PLF".equals(deliveryProduct) // 汽运偏线
				|| "汽运偏线".equals(deliveryProduct)
				|| "AF".equals(deliveryProduct) || "精准空运".equals(deliveryProduct)
				|| ("CT".equals(paymentType) && "100".equals(arBalanceStatus))
				|| (("PACKAGE".equals(deliveryProduct) || "标准快递"
						.equals(deliveryProduct))
						&& "FC".equals(paymentType) && ("Y".equals(expVirtual) || ("N"
						.equals(expVirtual) && "N".equals(productSaleChk))))
				|| (("RCP".equals(deliveryProduct) || "3.60特惠件"
						.equals(deliveryProduct))
						&& "FC".equals(paymentType) && ("Y".equals(expVirtual) || ("N"
						.equals(expVirtual) && "N".equals(productSaleChk))))) {
			return false;
		}

		return true;
	}

	@Override
	public void imgFininsh(int tag, Bitmap result) {
	}

}
