/*
 * Shows the shipment timeline for one waybill, and for its return shipment when the server sends
 * one. onCreate builds the view and sends a single lookup request. All replies come back through
 * the shared handler, tagged by the request code in arg1. The lookup reply loads the bill models
 * and then chains employee-profile requests. Only when that chain ends do loadData and
 * loadBackData draw the rows, so the employee fields are already filled when the rows are built.
 * The same handler also serves the follow and payment-check requests started from the buttons.
 */
package com.brilarix.ecappactivites.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.pay.PayConfirmActivity;
import com.brilarix.ecappactivites.profile.EmployeeRateActivity;
import com.brilarix.ecappdatamodel.EmployeeModel;
import com.brilarix.ecappdatamodel.GPSRecordModel;
import com.brilarix.ecappdatamodel.ShippingRecordModel;
import com.brilarix.ecappdatamodel.WaybillBackedModel;
import com.brilarix.ecappdatamodel.WaybillFollowedModel;
import com.brilarix.ecappdatamodel.WaybillRepository;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.DownloadImageTask;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class WaybillFollowActivity extends SwipeBackActivity {

	private LinearLayout llRemarkContainer;
	private LinearLayout llRemarkContainer3;
	private LinearLayout llProperty1;
	private LinearLayout llProperty2;
	private LinearLayout llProperty3;
	private LinearLayout llHotline;
	TextView tvStatus;
	private TextView tvStatus1;
	private TextView tvStatus2;
	private TextView tvStatus3;
	private TextView tvAmount;
	private TextView tvPayment;
	private TextView tvResult;
	private TextView tvResult3;
	private LinearLayout loadingView;
	TextView tvWaybillNo;
	private TextView tvWaybillNo2;
	private TextView tvWaybillNo3;
	private Button btnFollow;
	private Button btnPay;
	private Button btnFollow3;
	private TextView tvPrint;
	private TextView tvPrint3;
	/**
	 * Created up front so loadBackData can read backedBill even when the lookup returned only one
	 * bill and nothing was loaded into it.
	 */
	private WaybillFollowedModel followedBill = new WaybillFollowedModel();
	private WaybillBackedModel backedBill = new WaybillBackedModel();

	/**
	 * The four employee fields start null and are set only by the profile replies; loadData and
	 * loadBackData test them for null to decide whether to add an employee card.
	 */
	private EmployeeModel senderEmp;
	private EmployeeModel fetcherEmp;
	private EmployeeModel backSenderEmp;
	private EmployeeModel backFetcherEmp;
	private Animation aRotateDown;
	private Animation aRotateUp;

	private String waybillNo;
	private int type;
	/**
	 * Set to 1 or 2 by the lookup reply to record how many bills came back; loadBackData draws the
	 * return timeline only when it is 2.
	 */
	int size = 0;
	/**
	 * actDate and endDate bracket the time the page is visible: onResume stamps the start and
	 * onPause stamps the end before posting both.
	 */
	private double actDate;
	private double endDate;

	/**
	 * Starts the page timer for the analytics agent and records when the page became visible,
	 * which onPause later reports.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WaybillFollowActivity");
		MobclickAgent.onResume(this);
		actDate = AppHelper.getDoubleFromDateTime(new Date());
	}

	/**
	 * Ends the analytics page and posts the visible interval from actDate to endDate; it relies on
	 * onResume having set actDate first.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WaybillFollowActivity");
		MobclickAgent.onPause(this);
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(112, actDate, endDate);
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Receives every network reply for this page. arg1 carries the request code given to
	 * WebDataRequest.requestGet, so each case below handles the reply of one kind of request.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// A reply is processed only when what is 0 and the text passes JSON validation;
			// otherwise the outer else hides the spinner and shows a generic error toast.
			String responseText = msg.getData().getString("ResponseText");
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {

				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				// validateJsonObject also receives the activity. When it rejects the object, the
				// else branch below runs.
				if (WebDataRequestHelper.validateJsonObject(responseJson, WaybillFollowActivity.this)) {

					try {

						switch (msg.arg1) {
						// Waybill lookup reply. The "detail" array holds one bill, or two when
						// there is a return shipment. With two, index 1 is the forward bill and
						// index 0 is the return bill.
						case 100:
							// Only the search mode (type 1) records the number in the search
							// history, and only if it is not already stored.
							if (type == 1 && !WaybillRepository.isAdded(waybillNo)) {
								WaybillRepository.AddSearchedWaybill(waybillNo);
							}
							size = 1;
							// The array is rebuilt from its string form. If "detail" is absent,
							// optJSONArray returns null, toString throws, and the catch block
							// below shows the error toast.
							JSONArray ja = new JSONArray(responseJson.optJSONArray("detail").toString());
							// An empty array means the waybill is unknown: a not-found toast is
							// shown, the page closes, and no profile requests are sent.
							if (ja.length() == 0) {
								Toast.makeText(WaybillFollowActivity.this, "您查询的运单不存在！", Toast.LENGTH_LONG).show();
								finish();
								break;
							}
							// Return case: the return section and its print label are shown, and
							// the return status and number are filled at once. Its timeline waits
							// until loadBackData runs.
							if (ja.length() == 2) {
								followedBill.loadPostedJson(ja.getJSONObject(1));
								size = 2;
								backedBill.loadBackedJson(ja.getJSONObject(0));
								llProperty3.setVisibility(View.VISIBLE);
								tvPrint3.setVisibility(View.VISIBLE);
								tvStatus3.setText(backedBill.ShippingStatus);
								tvWaybillNo3.setText("返货单号：" + backedBill.ShippingNO);
							} else {
								followedBill.loadPostedJson(ja.getJSONObject(0));
							}
							// Only "0" shows the button and "10" hides it; any other value leaves
							// it as viewDidLoad set it. loadData later recomputes it anyway.
							if (followedBill.paymentStatus.equals("0")) {
								btnPay.setVisibility(View.VISIBLE);
							} else if (followedBill.paymentStatus.equals("10")) {
								btnPay.setVisibility(View.INVISIBLE);
							}
							tvStatus1.setText(followedBill.ShippingStatus);
							// Forward chain: fetcher profile (200), then sender profile (300),
							// then loadData. Steps with no employee id are skipped, so loadData
							// always runs once after whatever lookups apply.
							if (!AppHelper.isNullOrEmpty(followedBill.FetcherEmployeeId))
								WebDataRequest.requestGet(200, handler, "/tools/employee_profile_detail.jspa?emp_id="
										+ followedBill.FetcherEmployeeId);
							else if (!AppHelper.isNullOrEmpty(followedBill.SenderEmployeeId))
								WebDataRequest.requestGet(300, handler, "/tools/employee_profile_detail.jspa?emp_id="
										+ followedBill.SenderEmployeeId);
							else
								loadData();
							// Return chain, run alongside the forward one: return fetcher (450),
							// then return sender (550), then loadBackData. With a single bill,
							// backedBill stays as constructed and this usually goes straight to
							// loadBackData.
							if (!AppHelper.isNullOrEmpty(backedBill.FetcherEmployeeId))
								WebDataRequest.requestGet(450, handler, "/tools/employee_profile_detail.jspa?emp_id="
										+ backedBill.FetcherEmployeeId);
							else if (!AppHelper.isNullOrEmpty(backedBill.SenderEmployeeId))
								WebDataRequest.requestGet(550, handler, "/tools/employee_profile_detail.jspa?emp_id="
										+ backedBill.SenderEmployeeId);
							else
								loadBackData();
							break;

						// Fetcher profile reply. It stores the fetcher, then either asks for the
						// sender (300) or, when there is no sender id, draws the forward timeline
						// directly.
						case 200:
							fetcherEmp = new EmployeeModel();
							fetcherEmp.loadWithJson(responseJson.optJSONObject("detail"));
							if (!AppHelper.isNullOrEmpty(followedBill.SenderEmployeeId))
								WebDataRequest.requestGet(300, handler, "/tools/employee_profile_detail.jspa?emp_id="
										+ followedBill.SenderEmployeeId);
							else
								loadData();
							break;
						// Payment-check reply. Only the first "detail" entry is used: its unpaid
						// amount becomes payFee as a string, for example 12.5 becomes "12.5". The
						// values are passed to the payment screen.
						case 500:
							JSONArray jaa = responseJson.optJSONArray("detail");
							String payFee = String.valueOf(jaa.getJSONObject(0).getDouble("unWriteoffAmount"));
							String receivableBillNo = jaa.getJSONObject(0).getString("accountStatementDetailNo");
							String accountDate = jaa.getJSONObject(0).getString("accountDate");
							String custNumberId = jaa.getJSONObject(0).getString("customerId");
							String collectionDeptId = jaa.getJSONObject(0).getString("collectionDeptId");
							Intent newpage = new Intent(WaybillFollowActivity.this, PayConfirmActivity.class);
							newpage.putExtra("WaybillNo", waybillNo);
							newpage.putExtra("orderNum", waybillNo);
							newpage.putExtra("payFee", payFee);
							newpage.putExtra("receivableBillNo", receivableBillNo);
							newpage.putExtra("accountDate", accountDate);
							newpage.putExtra("custNumberId", custNumberId);
							newpage.putExtra("collectionDeptId", collectionDeptId);
							newpage.putExtra("orderNum", waybillNo);
							// Request code 200 lets onActivityResult recognise the return from the
							// payment screen.
							startActivityForResult(newpage, 200);
							break;

						// Sender profile reply. This is the last forward lookup, so it draws the
						// forward timeline.
						case 300:
							senderEmp = new EmployeeModel();
							senderEmp.loadWithJson(responseJson.optJSONObject("detail"));
							loadData();
							break;

						// Hides the spinner and shows a success toast for a follow request.
						case 400:
							loadingView.setVisibility(View.GONE);
							AppHelper.ShowToast("关注成功，被关注的运单会在首页显示呦");
							break;

						// Return fetcher reply. Like case 200, it either asks for the return
						// sender (550) or draws the return timeline directly.
						case 450:
							backFetcherEmp = new EmployeeModel();
							backFetcherEmp.loadWithJson(responseJson.optJSONObject("detail"));
							if (!AppHelper.isNullOrEmpty(backedBill.SenderEmployeeId))
								WebDataRequest.requestGet(550, handler, "/tools/employee_profile_detail.jspa?emp_id="
										+ backedBill.SenderEmployeeId);
							else
								loadBackData();
							break;

						// Return sender reply. This is the last return lookup, so it draws the
						// return timeline.
						case 550:
							backSenderEmp = new EmployeeModel();
							backSenderEmp.loadWithJson(responseJson.optJSONObject("detail"));
							loadBackData();
							break;

						// Follow reply from either follow button. The server message is logged and
						// shown as a toast, then the spinner is hidden.
						case 900:
							Log.e("wait", responseJson.toString());
							Toast.makeText(WaybillFollowActivity.this, responseJson.getString("message").toString(),
									Toast.LENGTH_SHORT).show();
							loadingView.setVisibility(View.GONE);
							break;
						}
					} catch (Exception e) {
						// Any parse or view failure in the cases above lands here. The spinner is
						// hidden so the page does not stay stuck loading.
						e.printStackTrace();
						loadingView.setVisibility(View.GONE);
						AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
					}
				} else {
					// The reply parsed but was rejected. Only a failed initial lookup (100) closes
					// the page; other rejected replies just stop the spinner.
					loadingView.setVisibility(View.GONE);
					if (msg.arg1 == 100) {
						finish();
					}
				}
			} else {
				loadingView.setVisibility(View.GONE);
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			// Runs for every reply, whichever branch handled it.
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waybill_follow);
		viewDidLoad();
	}

	/**
	 * Reads the waybill number and display mode from the intent. It binds the views and sets up
	 * the buttons, sets visibility by mode, then starts the lookup. loadingView is bound before
	 * doSearch because doSearch shows it straight away.
	 */
	public void viewDidLoad() {

		waybillNo = getIntent().getStringExtra("WaybillNo");
		// The mode defaults to 0. 0 shows tracking, 1 shows search with the hotline and print
		// label, and any other value shows the detail layout (llProperty2).
		type = getIntent().getIntExtra("type", 0);
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		// Only the left button does anything: it closes the page. The right button handler is
		// empty.
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {
			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});

		llRemarkContainer = (LinearLayout) findViewById(R.id.waybillFollow_llContainer);
		llRemarkContainer3 = (LinearLayout) findViewById(R.id.waybillFollow_llContainer2);
		llProperty1 = (LinearLayout) findViewById(R.id.waybillFollow_Property1);
		llProperty2 = (LinearLayout) findViewById(R.id.waybillFollow_Property2);
		llProperty3 = (LinearLayout) findViewById(R.id.waybillFollow_Property3);
		llHotline = (LinearLayout) findViewById(R.id.waybillFollow_llHotline);

		tvPrint = (TextView) findViewById(R.id.waybillFollow_tvPrint);
		tvPrint3 = (TextView) findViewById(R.id.waybillFollow_tvPrint3);

		tvWaybillNo = (TextView) findViewById(R.id.waybillFollow_tvWaybillNO1);
		tvWaybillNo.setText("运单号：" + waybillNo);
		tvWaybillNo2 = (TextView) findViewById(R.id.waybillFollow_tvWaybillNO2);
		tvWaybillNo3 = (TextView) findViewById(R.id.waybillFollow_tvWaybillNO3);
		tvWaybillNo3.setText("返货单号：");
		tvStatus1 = (TextView) findViewById(R.id.waybillFollow_status1);
		tvStatus2 = (TextView) findViewById(R.id.waybillFollow_status2);
		tvStatus3 = (TextView) findViewById(R.id.waybillFollow_status3);
		tvResult = (TextView) findViewById(R.id.waybillFollow_result);
		tvResult3 = (TextView) findViewById(R.id.waybillFollow_result3);
		tvPayment = (TextView) findViewById(R.id.waybillFollow_tvPayment);
		tvAmount = (TextView) findViewById(R.id.waybillFollow_Amount);

		btnFollow = (Button) findViewById(R.id.waybillFollow_btnFollow);
		btnFollow3 = (Button) findViewById(R.id.waybillFollow_btnFollow3);

		// Both follow buttons send the same follow request (900) for the forward waybill number.
		// The reply is handled in the 900 case.
		btnFollow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest.requestGet(900, handler, "/order/waybill_follow.jspa?shipping_no=" + waybillNo);
			}
		});

		btnPay = (Button) findViewById(R.id.waybillFollow_btnPay);

		btnFollow3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadingView.setVisibility(View.VISIBLE);
				WebDataRequest.requestGet(900, handler, "/order/waybill_follow.jspa?shipping_no=" + waybillNo);
			}
		});

		// Logged-out users are sent to the login screen with a login flag. Logged-in users trigger
		// a payment check (500) keyed by the waybill number and their stored phone number.
		btnPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AppConfig.sharedInstance().isUserLogin()) {
					Intent intent = new Intent(WaybillFollowActivity.this, LoginActivity.class);
					intent.putExtra("loginIn", 9);
					startActivity(intent);
				} else {
					String url = String.format("/order/payment_check.jspa?waybill_no=%s&mobile_phone=%s", waybillNo,
							AppConfig.sharedInstance().MobilePhone);
					WebDataRequest.requestGet(500, handler, url);
				}
			}
		});

		// The amount comes from the intent and defaults to 0.01 when absent. The lookup never
		// updates it.
		double money = getIntent().getDoubleExtra("money", 0.01);
		tvAmount.setText("金额：" + String.valueOf(money));

		// A missing paymentStatus reads as 0, which shows the button. This is only an initial
		// state, because the lookup reply and loadData set it again.
		if (getIntent().getIntExtra("paymentStatus", 0) == 10) {
			btnPay.setVisibility(View.INVISIBLE);
		} else if (getIntent().getIntExtra("paymentStatus", 0) == 0) {
			btnPay.setVisibility(View.VISIBLE);
		}
		if (type == 0) {
			topbar.setTitle("运单跟踪");
			llHotline.setVisibility(View.GONE);
			tvPrint.setVisibility(View.GONE);
			llProperty1.setVisibility(View.VISIBLE);
			llProperty2.setVisibility(View.GONE);
		} else if (type == 1) {
			topbar.setTitle("运单查询");
			llHotline.setVisibility(View.VISIBLE);
			tvPrint.setVisibility(View.VISIBLE);
			llProperty1.setVisibility(View.VISIBLE);
			llProperty2.setVisibility(View.GONE);
		} else {
			topbar.setTitle("运单详情");
			llHotline.setVisibility(View.GONE);
			tvPrint.setVisibility(View.GONE);
			llProperty1.setVisibility(View.GONE);
			llProperty2.setVisibility(View.VISIBLE);
		}

		loadingView = (LinearLayout) findViewById(R.id.loading_view);

		// Sends the lookup. Everything after this is driven by the handler.
		doSearch();
	}

	/**
	 * Every branch sends the same locus request with code 100, so the mode does not change what is
	 * fetched.
	 */
	private void doSearch() {
		loadingView.setVisibility(View.VISIBLE);
		if (type == 1) {
			WebDataRequest.requestGet(100, handler, "/order/waybill_locus.jspa?shipping_no=" + waybillNo);
		} else if (type == 2) {
			WebDataRequest.requestGet(100, handler, "/order/waybill_locus.jspa?shipping_no=" + waybillNo);
		} else {
			WebDataRequest.requestGet(100, handler, "/order/waybill_locus.jspa?shipping_no=" + waybillNo);
		}
	}

	/**
	 * Draws the forward bill once the employee lookups are done. It fills the detail-mode fields,
	 * decides which buttons show, and builds the timeline rows in llRemarkContainer. It appends
	 * views without clearing the container, so a second call would add duplicate rows.
	 */
	private void loadData() {

		// Only search mode shows the follow button here. The login check below then overrides this
		// for every mode.
		if (type == 1) {
			btnFollow.setVisibility(View.VISIBLE);
		}
		if (type == 2) {
			tvWaybillNo2.setText("运单号：" + followedBill.ShippingNO);
			tvStatus2.setText(followedBill.ShippingStatus);
			String pament = "";
			// Maps the payment type code to a display label. An unrecognised code leaves the label
			// empty.
			if (followedBill.PaymentType.equals("DT")) {
				pament = "临时欠款";
			} else if (followedBill.PaymentType.equals("FC")) {
				pament = "到付";
			} else if (followedBill.PaymentType.equals("CT")) {
				pament = "月结";
			} else if (followedBill.PaymentType.equals("CH")) {
				pament = "现金";
			} else if (followedBill.PaymentType.equals("CD")) {
				pament = "银行卡";
			} else if (followedBill.PaymentType.equals("OL")) {
				pament = "网上支付";
			}
			tvPayment.setText("支付方式：" + pament);
		}

		loadingView.setVisibility(View.GONE);

		// Follow buttons are visible only to logged-in users. When logged out they are made
		// INVISIBLE, so they still keep their space in the layout.
		if (!AppConfig.sharedInstance().isUserLogin()) {
			btnFollow.setVisibility(View.INVISIBLE);
			btnFollow3.setVisibility(View.INVISIBLE);
		} else {
			btnFollow.setVisibility(View.VISIBLE);
			btnFollow3.setVisibility(View.VISIBLE);
		}

		// 判断支付按钮是否显示
		String isExpVitrualSales;
		// The intent extra takes priority over the value on the bill, so the caller can override
		// it. The same applies to isSalesDepartment below.
		if (getIntent().getStringExtra("isExpVitrualSales") != null) {
			isExpVitrualSales = getIntent().getStringExtra("isExpVitrualSales").toString();
		} else {
			isExpVitrualSales = followedBill.isExpVitrualSales;
		}

		String isSalesDepartment;
		if (getIntent().getStringExtra("isSalesDepartment") != null) {
			isSalesDepartment = getIntent().getStringExtra("isSalesDepartment").toString();
		} else {
			isSalesDepartment = followedBill.isSalesDepartment;
		}
		
		// The pay button is hidden when anything is refunded, when the status is "10", for the PLF
		// and AF types, or for PACKAGE and RCP freight-collect bills where the virtual-sales flag
		// is "Y" or both flags are "N". The second check below starts from this result, so a hide
		// here is never undone. For example, PACKAGE, FC, "N", "N" hides it; PACKAGE, FC, "N", "Y"
		// leaves it shown.
		if(followedBill.RefundValue > 0
				|| followedBill.paymentStatus.equals("10")
				|| followedBill.TransType.equals("PLF")
				|| followedBill.TransType.equals("AF")
				|| ( followedBill.TransType.equals("PACKAGE") 
				&& followedBill.PaymentType.equals("FC") 
				&&( isExpVitrualSales.equals("Y") ||(isExpVitrualSales.equals("N")&&isSalesDepartment.equals("N"))))
				|| ( followedBill.TransType.equals("RCP") 
						&& followedBill.PaymentType.equals("FC") 
						&&( isExpVitrualSales.equals("Y") ||(isExpVitrualSales.equals("N")&&isSalesDepartment.equals("N"))))){
			btnPay.setVisibility(View.GONE);
		}else{
			btnPay.setVisibility(View.VISIBLE);
		}
	
		// 精准空运，汽运偏线，标准快递到付等运单不显示支付按钮
		if(btnPay.getVisibility() == View.GONE
				|| followedBill.RefundValue > 0
				|| followedBill.paymentStatus.equals("10")
				|| followedBill.TransType.equals("精准空运")
				|| followedBill.TransType.equals("汽运偏线") 
				|| (followedBill.TransType.equals("3.60特惠件") 
				&& followedBill.PaymentType.equals("FC") 
				&&( isExpVitrualSales.equals("Y") ||(isExpVitrualSales.equals("N")&&isSalesDepartment.equals("N"))))
				|| (followedBill.TransType.equals("标准快递") 
						&& followedBill.PaymentType.equals("FC") 
						&&( isExpVitrualSales.equals("Y") ||(isExpVitrualSales.equals("N")&&isSalesDepartment.equals("N"))))){
			// Second check, using the Chinese transport type names. It hides the button for those
			// air and line types, and for freight-collect bills of the two express types under the
			// same flag rule. If neither check hides the button, it ends up visible.
			btnPay.setVisibility(View.GONE);
		}else{
			btnPay.setVisibility(View.VISIBLE);
		}
		
		// With no shipping records, only the "no shipping record" message is shown. No header and
		// no fetcher card are added.
		if (followedBill.ShippingRecords.size() > 0) {

			// Stored in fields because the expand and collapse listeners read them later, when a
			// row is tapped.
			aRotateUp = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
			aRotateDown = AnimationUtils.loadAnimation(this, R.anim.rotate_down);

			LayoutInflater infalter = LayoutInflater.from(this);

			// The header thanks the customer and adds the predicted next station when there is
			// one. Status number 3 replaces the whole text, next station included, with a closing
			// message.
			LinearLayout head = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_remark_head, null);
			TextView header = (TextView) head.findViewById(R.id.waybill_header);
			String sh = "感谢您选择德邦！";

			if (!AppHelper.isNullOrEmpty(followedBill.PredictNextStation)) {
				sh += "\n" + followedBill.PredictNextStation;
			}
			if (followedBill.StatusNO == 3) {
				sh = "感谢您选择德邦，欢迎再次光临！";
			}
			header.setText(sh);
			llRemarkContainer.addView(head);

			// Rows are added in list order. Index 0 gets the orange marker, so the list is
			// expected to be newest first.
			for (int i = 0; i < followedBill.ShippingRecords.size(); i++) {

				LinearLayout remark = null;
				TextView tvTime;
				TextView tvContent;
				LinearLayout gpsContainer;

				ShippingRecordModel srm = followedBill.ShippingRecords.get(i);

				// A record whose status name starts with "派送" becomes an employee card only when
				// the sender profile was loaded. Otherwise it falls through to a plain row.
				if (srm.StatusName.startsWith("派送") && senderEmp != null) {
					remark = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_rate, null);
					tvTime = (TextView) remark.findViewById(R.id.waybill_remark_time);
					tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime, "MM-dd HH:mm"));

					ImageView ivPortrait = (ImageView) remark.findViewById(R.id.emp_portrait);
					// The portrait downloads asynchronously into the image view.
					new DownloadImageTask(ivPortrait).execute(senderEmp.Portrait);

					TextView tvName = (TextView) remark.findViewById(R.id.emp_name);
					tvName.setText(String.format("德邦工作人员【%s】正在为您派送", senderEmp.Name));

					TextView tvContact = (TextView) remark.findViewById(R.id.emp_contact);
					tvContact.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the dialer with the sender's number without placing the call.
							// The new-task flag is set on the intent.
							Intent newpage = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + senderEmp.Telephone));
							newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(newpage);
						}
					});
					tvContact.setText(senderEmp.Telephone);

					// Tapping the portrait opens the rating screen for this employee and waybill.
					ivPortrait.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent newpage = new Intent(WaybillFollowActivity.this, EmployeeRateActivity.class);
							newpage.putExtra("waybillNo", waybillNo);
							newpage.putExtra("empid", senderEmp.EmpID);
							startActivity(newpage);
						}
					});
				} else {

					// Plain row: time formatted as "MM-dd HH:mm" plus the remark, or an empty
					// string when the remark is null or empty.
					remark = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_remark, null);
					tvTime = (TextView) remark.findViewById(R.id.waybill_remark_time);
					tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime, "MM-dd HH:mm"));
					tvContent = (TextView) remark.findViewById(R.id.waybill_remark_content);
					tvContent.setText(AppHelper.isNullOrEmpty(srm.Remark) ? "" : ""+srm.Remark);

					// 初始化gps物流列表
					gpsContainer = (LinearLayout) remark.findViewById(R.id.waybill_gps_container);
					// The "more" bar is shown only for records with GPS points. Its listener flips
					// the GPS list between shown and hidden, swapping the arrow animation and the
					// label between expand and collapse.
					if (srm.gpsRecords != null && srm.gpsRecords.size() > 0) {
						((LinearLayout) remark.findViewById(R.id.show_more)).setVisibility(View.VISIBLE);
						((LinearLayout) remark.findViewById(R.id.show_more)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ImageView ivArrow = (ImageView) v.findViewById(R.id.arrow_down);
								TextView tvText = (TextView) v.findViewById(R.id.more_text);
								if (gpsContainer.getVisibility() == View.VISIBLE) {
									gpsContainer.setVisibility(View.GONE);
									ivArrow.startAnimation(aRotateDown);
									tvText.setText("展开");
								} else {
									gpsContainer.setVisibility(View.VISIBLE);
									ivArrow.startAnimation(aRotateUp);
									tvText.setText("收起");
								}
							}
						});

						// GPS points are inflated into the row's hidden container up front, so the
						// toggle only changes visibility.
						for (int j = 0; j < srm.gpsRecords.size(); j++) {
							GPSRecordModel gpsm = srm.gpsRecords.get(j);
							LinearLayout gps = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_gps, null);
							((TextView) gps.findViewById(R.id.waybill_gps_time)).setText(AppHelper.doubleTimeToString(gpsm.gpsDate, "MM-dd HH:mm"));
							((TextView) gps.findViewById(R.id.waybill_gps_remark)).setText(gpsm.gpsRemark);
							gpsContainer.addView(gps);
						}
					}

					// Only a plain first row is highlighted. If the first record is shown as an
					// employee card, no row is highlighted.
					if (i == 0) {
						((ImageView) remark.findViewById(R.id.waybill_remarker)).setImageResource(R.drawable.waybill_follow_orange);
						tvTime.setTextColor(getResources().getColor(R.color.orange_color));
						tvContent.setTextColor(getResources().getColor(R.color.orange_color));
					}
				}
				// Rows are added to the container in the same order as the records.
				llRemarkContainer.addView(remark);
			}
			// The fetcher card goes after all records, and only when the fetcher profile loaded.
			// Its portrait and dial actions match the sender card.
			if (fetcherEmp != null) {
				LinearLayout remark = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_rate, null);
				ImageView ivPortrait = (ImageView) remark.findViewById(R.id.emp_portrait);
				new DownloadImageTask(ivPortrait).execute(fetcherEmp.Portrait);

				TextView tvName = (TextView) remark.findViewById(R.id.emp_name);
				tvName.setText(String.format("德邦工作人员【%s】将上门取件", fetcherEmp.Name));

				TextView tvContact = (TextView) remark.findViewById(R.id.emp_contact);
				tvContact.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent newpage = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + fetcherEmp.Telephone));
						newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(newpage);
					}
				});
				tvContact.setText(fetcherEmp.Telephone);
				ivPortrait.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent newpage = new Intent(WaybillFollowActivity.this, EmployeeRateActivity.class);
						newpage.putExtra("waybillNo", waybillNo);
						newpage.putExtra("empid", fetcherEmp.EmpID);
						startActivity(newpage);
					}
				});
				llRemarkContainer.addView(remark);
			}

		} else {
			tvResult.setVisibility(View.VISIBLE);
			tvResult.setText("该运单暂时没有走货记录！");
		}

		// Hides the spinner on both paths, including the one with no records.
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Return-bill version of loadData's timeline. It writes into llRemarkContainer3 and uses the
	 * return employees. It works only when the lookup reply set size to 2.
	 */
	void loadBackData() {
		// With a single bill, the "no return record" message is shown. When a return bill exists
		// but has no records, nothing is added and no message is shown.
		if (size == 2) {
			if (backedBill.ShippingRecords.size() > 0) {

				// Reloads the same animation resources into the shared fields. Listeners created
				// by loadData read the fields at click time, so they use whichever copies were
				// loaded last.
				aRotateUp = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
				aRotateDown = AnimationUtils.loadAnimation(this, R.anim.rotate_down);

				LayoutInflater infalter = LayoutInflater.from(this);

				LinearLayout head = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_remark_head, null);
				TextView header = (TextView) head.findViewById(R.id.waybill_header);
				String sh = "感谢您选择德邦！";

				if (!AppHelper.isNullOrEmpty(backedBill.PredictNextStation)) {
					sh += "\n" + backedBill.PredictNextStation;
				}
				if (backedBill.StatusNO == 3) {
					sh = "感谢您选择德邦，欢迎再次光临！";
				}
				header.setText(sh);
				llRemarkContainer3.addView(head);

				for (int i = 0; i < backedBill.ShippingRecords.size(); i++) {

					LinearLayout remark = null;
					TextView tvTime;
					TextView tvContent;
					LinearLayout gpsContainer;

					ShippingRecordModel srm = backedBill.ShippingRecords.get(i);

					// A delivery-status row uses the return sender's card only if that profile
					// loaded; otherwise it becomes a plain row.
					if (srm.StatusName.startsWith("派送") && backSenderEmp != null) {
						remark = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_rate, null);
						tvTime = (TextView) remark.findViewById(R.id.waybill_remark_time);
						tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime, "MM-dd HH:mm"));

						ImageView ivPortrait = (ImageView) remark.findViewById(R.id.emp_portrait);
						new DownloadImageTask(ivPortrait).execute(backSenderEmp.Portrait);

						TextView tvName = (TextView) remark.findViewById(R.id.emp_name);
						tvName.setText(String.format("德邦工作人员【%s】正在为您派送", backSenderEmp.Name));

						TextView tvContact = (TextView) remark.findViewById(R.id.emp_contact);
						tvContact.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent newpage = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + backSenderEmp.Telephone));
								newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(newpage);
							}
						});
						tvContact.setText(backSenderEmp.Telephone);

						ivPortrait.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent newpage = new Intent(WaybillFollowActivity.this, EmployeeRateActivity.class);
								newpage.putExtra("waybillNo", waybillNo);
								newpage.putExtra("empid", backSenderEmp.EmpID);
								startActivity(newpage);
							}
						});
					} else {

						remark = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_remark, null);
						tvTime = (TextView) remark.findViewById(R.id.waybill_remark_time);
						tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime, "MM-dd HH:mm"));
						tvContent = (TextView) remark.findViewById(R.id.waybill_remark_content);
						tvContent.setText(AppHelper.isNullOrEmpty(srm.Remark) ? "" : ""+srm.Remark);

						// 初始化gps物流列表
						gpsContainer = (LinearLayout) remark.findViewById(R.id.waybill_gps_container);
						// Same GPS toggle as in the forward timeline. Each row's listener captures
						// its own gpsContainer.
						if (srm.gpsRecords != null && srm.gpsRecords.size() > 0) {
							((LinearLayout) remark.findViewById(R.id.show_more)).setVisibility(View.VISIBLE);
							((LinearLayout) remark.findViewById(R.id.show_more)).setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ImageView ivArrow = (ImageView) v.findViewById(R.id.arrow_down);
									TextView tvText = (TextView) v.findViewById(R.id.more_text);
									if (gpsContainer.getVisibility() == View.VISIBLE) {
										gpsContainer.setVisibility(View.GONE);
										ivArrow.startAnimation(aRotateDown);
										tvText.setText("展开");
									} else {
										gpsContainer.setVisibility(View.VISIBLE);
										ivArrow.startAnimation(aRotateUp);
										tvText.setText("收起");
									}
								}
							});

							for (int j = 0; j < srm.gpsRecords.size(); j++) {
								GPSRecordModel gpsm = srm.gpsRecords.get(j);
								LinearLayout gps = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_gps, null);
								((TextView) gps.findViewById(R.id.waybill_gps_time)).setText(AppHelper.doubleTimeToString(gpsm.gpsDate, "MM-dd HH:mm"));
								((TextView) gps.findViewById(R.id.waybill_gps_remark)).setText(gpsm.gpsRemark);
								gpsContainer.addView(gps);
							}
						}
						// Highlights the first row when it is a plain row, as in the forward
						// timeline.
						if (i == 0) {
							((ImageView) remark.findViewById(R.id.waybill_remarker)).setImageResource(R.drawable.waybill_follow_orange);
							tvTime.setTextColor(getResources().getColor(R.color.orange_color));
							tvContent.setTextColor(getResources().getColor(R.color.orange_color));
						}
					}
					llRemarkContainer3.addView(remark);
				}
				// The return fetcher card is appended last, when that profile loaded.
				if (backFetcherEmp != null) {
					LinearLayout remark = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_rate, null);
					ImageView ivPortrait = (ImageView) remark.findViewById(R.id.emp_portrait);
					new DownloadImageTask(ivPortrait).execute(backFetcherEmp.Portrait);

					TextView tvName = (TextView) remark.findViewById(R.id.emp_name);
					tvName.setText(String.format("德邦工作人员【%s】将上门取件", backFetcherEmp.Name));

					TextView tvContact = (TextView) remark.findViewById(R.id.emp_contact);
					tvContact.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent newpage = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + backFetcherEmp.Telephone));
							newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(newpage);
						}
					});
					tvContact.setText(backFetcherEmp.Telephone);
					ivPortrait.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent newpage = new Intent(WaybillFollowActivity.this, EmployeeRateActivity.class);
							newpage.putExtra("waybillNo", waybillNo);
							newpage.putExtra("empid", backFetcherEmp.EmpID);
							startActivity(newpage);
						}
					});
					llRemarkContainer3.addView(remark);
				}

			}
		} else {
			tvResult3.setVisibility(View.VISIBLE);
			tvResult3.setText("该运单暂时没有返货记录！");
		}

		// Always runs, so the spinner is cleared whichever branch was taken.
		loadingView.setVisibility(View.GONE);
	}

    Dialog checkPhoneNumDialog;
    private String orderNum;
	/**
	 * Handles results from the login and payment screens. The two checks are independent, so both
	 * can act on one result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 9 re-runs the payment check, for example after logging in from the pay
		// button. This saves the user a second tap.
		if (resultCode == 9) {
			String url = String.format("/order/payment_check.jspa?waybill_no=%s&mobile_phone=%s", waybillNo, AppConfig.sharedInstance().MobilePhone);
			WebDataRequest.requestGet(500, handler, url);

		}
		if (requestCode == 200 || resultCode == 200) {
			// After the payment screen, the static pay flags on PayConfirmActivity decide whether
			// the pay button is hidden. It is made INVISIBLE, so it keeps its space in the layout.
			if (PayConfirmActivity.aliPay || PayConfirmActivity.wixinPay) {
				btnPay.setVisibility(View.INVISIBLE);
			}
		}
	}
}
