/*
 * Shows one bill report in full, reading the model from the shared Session under the key
 * SelectedBillReport, which the list screen sets before starting this activity. Each label is
 * filled once in viewDidLoad by joining a fixed prefix with a model field. No request is made, and
 * the screen closes only through the top bar's left button.
 */
package com.brilarix.ecappactivites.tools;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.BillReportModel;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.umeng.analytics.MobclickAgent;

public class BillReportDetailActivity extends Activity
{

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("BillReportDetailActivity");
		MobclickAgent.onResume(this);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("BillReportDetailActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_report_detail);
		viewDidLoad();
	}

	public void viewDidLoad()
	{
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener()
		{

			@Override
			public void RightBtnClicked()
			{
			}

			@Override
			public void LeftBtnClicked()
			{
				finish();
			}
		});

		BillReportModel brm = new BillReportModel();
		// The value from the Session replaces the fresh model built on the line above, so the
		// screen shows the report selected in the list; the entry is not removed here and stays in
		// the Session after this screen closes.
		brm = (BillReportModel) Session.getSession().get("SelectedBillReport");

		TextView tvDateTime = (TextView) findViewById(R.id.billReportDetail_dateTime);
		// The shipping date goes through AppHelper.getGTMDate, the same formatting the list row
		// uses, so both screens show the date the same way.
		tvDateTime.setText("\u9359\u6223\u63e3\u93c3\u5815\u68ff\u951b\ufffd" + AppHelper.getGTMDate(brm.shippingDate));

		TextView tvNumber = (TextView) findViewById(R.id.billReportDetail_waybillNo);
		tvNumber.setText("\u9357\u66de\u5f7f\u951b\ufffd" + brm.waybillNo);

		TextView tvTransType = (TextView) findViewById(R.id.billReportDetail_transType);
		tvTransType.setText("\u6769\u612f\u7ded\u93ac\u0446\u5ddd\u951b\ufffd" + brm.transType);

		TextView tvCargoName = (TextView) findViewById(R.id.billReportDetail_cargoName);
		tvCargoName.setText("\u7490\u0445\u58bf\u935a\u5d87\u041e\u951b\ufffd" + brm.cargoName);

		TextView tvCargoCount = (TextView) findViewById(R.id.billReportDetail_cargoCount);
		tvCargoCount.setText("\u7490\u0445\u58bf\u6d60\u8235\u669f\u951b\ufffd" + brm.cargoCount);

		TextView tvMoney = (TextView) findViewById(R.id.billReportDetail_amount);
		tvMoney.setText("\u5bee\ufffd\u9357\u66e2\u567e\u68f0\u6fd3\u7d30" + brm.totalAmount + "\u934f\ufffd");

		TextView tvReceiver = (TextView) findViewById(R.id.billReportDetail_receiver);
		tvReceiver.setText("\u93c0\u60f0\u63e3\u6d5c\u7334\u7d30" + brm.receiverName);

		TextView tvDist = (TextView) findViewById(R.id.billReportDetail_distination);
		tvDist.setText("\u9429\ue1be\u6b91\u9366\u5e2e\u7d30" + brm.consigneeCityName);

	}
}
