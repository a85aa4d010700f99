/*
 * Shows the details of one shipped waybill and, when it is loaded from the server, its tracking
 * history. An empty ShippingNo extra makes loadData fill the fields from a PostedWaybillModel in
 * the session. Otherwise loadData requests the waybill locus and the handler chains the steps. It
 * parses one or two bills, optionally fetches fetcher and sender employee profiles, and then calls
 * loadPosted and loadBackData to build the tracking rows. The handler also processes cancel and
 * payment-check replies; the latter opens PayConfirmActivity, whose result can hide the pay
 * button. Both load paths fill a shared Bundle that the copy-order button hands to
 * DraftEditActivity.
 */
package com.brilarix.ecappactivites.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.pay.PayConfirmActivity;
import com.brilarix.ecappactivites.profile.EmployeeRateActivity;
import com.brilarix.ecappdatamodel.EmployeeModel;
import com.brilarix.ecappdatamodel.GPSRecordModel;
import com.brilarix.ecappdatamodel.PostedWaybillModel;
import com.brilarix.ecappdatamodel.ShippingRecordModel;
import com.brilarix.ecappdatamodel.WaybillBackedModel;
import com.brilarix.ecappdatamodel.WaybillFollowedModel;
import com.brilarix.ecapphelper.AppConfig;
import com.brilarix.ecapphelper.AppHelper;
import com.brilarix.ecapphelper.DownloadImageTask;
import com.brilarix.ecapphelper.PageTopBar;
import com.brilarix.ecapphelper.Session;
import com.brilarix.ecapphelper.SwipeBackActivity;
import com.brilarix.ecapphelper.WebDataRequest;
import com.brilarix.ecapphelper.WebDataRequestHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已发运单详细信息
 */
public class MyWaybillDetailActivity extends SwipeBackActivity {
	
	private TextView tvPoster; //寄件人信息
	private TextView tvReceiver; //收件人信息
	private TextView tvGoodsName; //货物名称
	private TextView tvGoodsNumber; //货物数量
	private TextView tvGoodsWeight; //货物重量
	private TextView tvGoodsVolume; //货物体积
	private TextView tvInsurance; //保险增值
	private TextView tvPacking; //包装
	private TextView tvDeliverType; //送货方式
	private TextView tvDelegateAmount; //代收款
	private TextView tvPaymentType; //付款方式
	private TextView tvWaybillRetunType;//单据返还类型
	private TextView tvTrans; //运输方式
	private LinearLayout llRemarkContainer3; //跟踪
	private LinearLayout followContainer; //跟踪
	private LinearLayout loadingView; //等待指示容器
	
	private Button btnPay; //补钱
	/**
	 * Set to 2 only when the locus reply holds two entries; loadBackData draws the returned-bill
	 * tracking only in that case.
	 */
	int size=0;
	private String waybillNo = ""; //运单号
	/**
	 * A value of 10 hides the pay button in every visibility check in this class; it defaults to 0
	 * when the intent lacks the extra.
	 */
	int  paymentStatus = 0; //判断补款按钮是否显示
	
	/**
	 * Read from the session only on the empty-ShippingNo path. The cancel button can only be
	 * enabled on that path, so its click handler can rely on this being set.
	 */
	private PostedWaybillModel posted; //当前运单
	/**
	 * Built by handler case 200 on the server path and stays null on the session path; loadPosted
	 * and the pay click read it.
	 */
	private WaybillFollowedModel waybill; //跟踪运单信息
	/**
	 * Filled by handler case 300. When non-null, loadPosted appends a pickup row after the
	 * tracking records.
	 */
	private EmployeeModel fetcherEmp; //提货员工
	/**
	 * Filled by handler case 400. When non-null, loadPosted renders records whose status starts
	 * with "派送" as rating rows instead of plain remarks.
	 */
	private EmployeeModel senderEmp; //派件员工
	/**
	 * Created up front so handler case 200 can read its employee ids without a null check when the
	 * reply held only one bill.
	 */
	private WaybillBackedModel backedBill=new WaybillBackedModel();
	/**
	 * Profile for the returned bill's fetcher, filled by case 600 and used only by loadBackData.
	 */
	private EmployeeModel backfetcherEmp;
	/**
	 * Profile for the returned bill's sender, filled by case 700 and used only by loadBackData.
	 */
	private EmployeeModel backsenderEmp;
	
	/**
	 * Loaded by loadPosted or loadBackData before any toggle listener exists. The listeners read
	 * these fields at click time, so the last loaded instances are used.
	 */
	private Animation aRotateUp; //跟踪收起/展开动画——向上
	private Animation aRotateDown; //跟踪收起/展开动画——向下
	
	/**
	 * Holds poster and receiver fields for the copy-order page. It stays empty until loadData or
	 * loadPosted fills it, so a copy click before loading finishes passes no fields.
	 */
	private Bundle bundle=new Bundle(); //缓存运单值
	@Override
	public void onResume() {
		 // The page start is reported to MobclickAgent, and the current time is stored as a double
		 // so onPause can report the time spent.
		 super.onResume();
	     MobclickAgent.onPageStart("MyWaybillDetailActivity");
		 MobclickAgent.onResume(this);
		 actDate = AppHelper.getDoubleFromDateTime(new Date());
	}
	
	/**
	 * Start and end of the visible span, written by onResume and onPause.
	 */
	private double actDate;
	private double endDate;
	@Override
	public void onPause() {
		super.onPause();
        MobclickAgent.onPageEnd("MyWaybillDetailActivity");
		MobclickAgent.onPause(this);
		// endDate is taken after the analytics calls; the pair is then posted with code 111 each
		// time the page pauses.
		endDate = AppHelper.getDoubleFromDateTime(new Date());
		WebDataRequest.doPost(111, actDate,endDate);
	}

	@Override
	public void finish() {
		// Only delegates to the superclass.
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before viewDidLoad, because viewDidLoad looks up every view by
		// id.
		setContentView(R.layout.activity_my_waybill_detail);
		viewDidLoad();
		// Runs after viewDidLoad has only issued its request; a reply arrives later on the handler
		// and sets size itself.
		size=0;
		
	}
	
	// 补款成功返回后不再显示补款按钮
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either code qualifies, matching the 100 used when PayConfirmActivity is started. The
		// button becomes INVISIBLE only when one of that class's static aliPay or wixinPay flags
		// is set, so the layout keeps its space.
		if (requestCode == 100|| resultCode==100) {
			if(PayConfirmActivity.aliPay||PayConfirmActivity.wixinPay){
				btnPay.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	// view did load ui
	
	public void viewDidLoad() {
		// back button
		PageTopBar topbar = (PageTopBar) findViewById(R.id.topbar);
		// Only the left button has an action, which closes the page.
		topbar.setTopBarClickListener(new PageTopBar.TopBarClickListener() {
			@Override
			public void RightBtnClicked() {

			}

			@Override
			public void LeftBtnClicked() {
				finish();
			}
		});
		tvPoster = (TextView) findViewById(R.id.posted_poster);
		tvReceiver = (TextView) findViewById(R.id.posted_receiver);
		tvGoodsName = (TextView) findViewById(R.id.posted_name);
		tvGoodsNumber = (TextView) findViewById(R.id.posted_number);
		tvGoodsWeight = (TextView) findViewById(R.id.posted_weight);
		tvGoodsVolume = (TextView) findViewById(R.id.posted_volume);
		tvInsurance = (TextView) findViewById(R.id.posted_insurance);
		tvPacking = (TextView) findViewById(R.id.posted_packing);
		tvDeliverType = (TextView) findViewById(R.id.posted_deliverType);
		tvDelegateAmount = (TextView) findViewById(R.id.posted_delegateAmount);
		tvPaymentType = (TextView) findViewById(R.id.posted_paymentType);
		tvWaybillRetunType= (TextView)findViewById(R.id.posted_returnBillType);
		tvTrans = (TextView) findViewById(R.id.posted_transType);
		llRemarkContainer3 = (LinearLayout) findViewById(R.id.backed_followContainer);
		followContainer = (LinearLayout) findViewById(R.id.posted_followContainer);
		
		btnPay = (Button) findViewById(R.id.bnt_bill_detial_pay);
		
		// The ShippingNo extra is expected on every launch; an empty value selects the session
		// path in loadData.
		waybillNo = this.getIntent().getStringExtra("ShippingNo").toString();
		paymentStatus = this.getIntent().getIntExtra("paymentStatus", 0);
		this.getIntent().getDoubleExtra("money", 1);
		
		// 判断补款按钮是否显示
		if(waybillNo.equals("") || paymentStatus==10 ){
			// This is a first pass only; loadData or loadPosted sets the final visibility once the
			// waybill data is known.
			btnPay.setVisibility(View.GONE);
		}else{
			btnPay.setVisibility(View.VISIBLE);
		}
		
		// 复制此单按钮 
		Button btnOrder = (Button) findViewById(R.id.posted_btnOrder);
		// The bundle is read at click time, so the extras reflect whatever loading has filled in
		// by then.
		btnOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent newpage = new Intent(MyWaybillDetailActivity.this, DraftEditActivity.class);
				newpage.putExtras(bundle);
				startActivity(newpage);
			}
		});
		
		// 撤销按钮
		Button btnCancel= (Button) findViewById(R.id.posted_btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading view is shown until handler case 100 hides it. The order number
				// comes from posted, which is set whenever this button can be enabled.
				loadingView.setVisibility(View.VISIBLE);
				String url = String.format("/order/cancel.jspa?order_no=%s", posted.OrderNumber);
				WebDataRequest.requestGet(100,handler, url);
			}
		});
		
		// Stays disabled until loadData sees a status of WAIT_ALLOT or WAIT_ACCEPT; the server
		// path never enables it.
		btnCancel.setEnabled(false);
		// Must be bound before loadData, because the server path shows it at once.
		loadingView = (LinearLayout) findViewById(R.id.loading_view);
		loadData();
		
		// 点击补款按钮 - 获取补款之前判断
		btnPay.setOnClickListener( new View.OnClickListener() {					
			@Override
			public void onClick(View arg0) {
				// waybill is null until the locus reply is parsed, and it never gets set on the
				// session path, so a click there does nothing.
				if (waybill == null) return;
				String url = String.format("/order/payment_check.jspa?waybill_no=%s&mobile_phone=%s", waybillNo,waybill.PosterMobile);
				// The reply is handled by case 500, which reads the first entry of its detail
				// array.
				WebDataRequest.requestGet(500, handler, url);
			}
		});
	}
	
	// load waybill
	public void loadData() {
       // An empty ShippingNo extra means the caller put the waybill in the session under
       // "SelectedPosted".
       if(getIntent().getStringExtra("ShippingNo").equals("")){
		posted = (PostedWaybillModel) Session.getSession().get("SelectedPosted");
		if (posted == null) {
			// Without session data the page closes after the toast.
			AppHelper.ShowToast("数据加载失败！");
			finish();
		} else {
		
			// 根据获取的状态进行补款按钮显示
			if(waybillNo.equals("") || paymentStatus==10 || posted.ReciveMoneyAmount>0 || posted.TransportMode.equals("精准空运") ||posted.TransportMode.equals("汽运偏线") 
					|| (posted.TransportMode.equals("3.60特惠件") && posted.PaymentType.equals("FC")&& (posted.isExpVitrualSales.equals("Y")||(posted.isExpVitrualSales.equals("N")&&posted.isSalesDepartment.equals("N")) ))
					||(posted.PaymentType.equals("FC") && posted.TransportMode.equals("标准快递") && ((posted.isExpVitrualSales.equals("Y")||(posted.isExpVitrualSales.equals("N")&&posted.isSalesDepartment.equals("N"))))
							)){
				// This check matches transport modes by display name. The same FC rule appears in
				// both checks: it applies when isExpVitrualSales is Y, or when it is N and
				// isSalesDepartment is also N.
				btnPay.setVisibility(View.GONE);
			}else{
				btnPay.setVisibility(View.VISIBLE);
			}
			// This check matches the codes AF, PLF, PACKAGE and RCP. It sets the visibility in
			// both branches, so its outcome is the one that remains after loadData.
			if(waybillNo.equals("") || paymentStatus==10 || posted.ReciveMoneyAmount>0 || posted.TransportMode.equals("AF")|| posted.TransportMode.equals("PLF")
					|| (paymentStatus==10)
					|| (posted.TransportMode.equals("PACKAGE") && posted.PaymentType.equals("FC")&&(posted.isExpVitrualSales.equals("Y")||(posted.isExpVitrualSales.equals("N")&&posted.isSalesDepartment.equals("N")) ))
					|| (posted.PaymentType.equals("FC") && posted.TransportMode.equals("RCP")&&(posted.isExpVitrualSales.equals("Y")||(posted.isExpVitrualSales.equals("N")&&posted.isSalesDepartment.equals("N")) ))){
				btnPay.setVisibility(View.GONE);
			}else{
				btnPay.setVisibility(View.VISIBLE);
			}
			// The text has three lines: shipper name, mobile and phone separated by a space, and
			// province, city, area and address joined with no separator.
			tvPoster.setText(String.format("%s\n%s\n%s",
					posted.ShipperName,(posted.ContactMobile+" "+posted.ContactPhone),(posted.ContactProvince+posted.ContactCity+posted.ContactArea+posted.ContactAddress)));
			tvReceiver.setText(String.format("%s\n%s\n%s",
					posted.ReceiverCustName,(posted.ReceiverCustMobile+" "+posted.ReceiverCustPhone),(posted.ReceiverCustProvince+posted.ReceiverCustCity+posted.ReceiverCustArea+posted.ReceiverCustAddress)));
			tvGoodsName.setText(posted.GoodsName);
			tvGoodsNumber.setText(String.valueOf(posted.GoodsNumber));
			tvGoodsWeight.setText(AppHelper.getFormattedDouble(posted.TotalWeight,
					1) + "kg");
			// The volume is shown as stored here, while the server path formats it with
			// getFormattedDouble.
			tvGoodsVolume.setText(posted.TotalVolume+ "方");
			tvInsurance.setText(AppHelper.getFormattedDouble(
					posted.InsuranceAmount, 1) + "元");
			tvPacking.setText(posted.Packing);
			tvDeliverType.setText(AppHelper.getString(posted.DeliveryMode));
			
			tvDelegateAmount
					.setText(AppHelper.getFormattedDouble(
							posted.ReciveMoneyAmount, 1) + "元");
			tvPaymentType.setText(AppHelper.getString(posted.PaymentType));
			tvWaybillRetunType.setText(AppHelper.getString(posted.ReturnBillType));
			// The transport text stays blank until the order has a waybill number.
			if(posted.WaybillNumber.equals("")){
				tvTrans.setText("");
			}else{
				tvTrans.setText(AppHelper.getString(posted.TransportMode));
			}
			
			// These keys are the ones DraftEditActivity receives. The city is joined with hyphens,
			// for example province A, city B and area C give "A-B-C".
			bundle.putString("PosterName", posted.ShipperName);
			bundle.putString("PosterMobile", posted.ContactMobile);
			bundle.putString(
					"PosterCity",
					posted.ContactProvince+"-"+posted.ContactCity+"-"+posted.ContactArea);
			bundle.putString("PosterAddress", posted.ContactAddress);
			String ReceiverName = posted.ReceiverCustName;	
			String ReceiverMobile = posted.ReceiverCustMobile;
			String ReceiverCity = "";
			// ReceiverCity stays an empty string unless the province and city are non-empty; the
			// area is appended as it is.
			if(!AppHelper.isNullOrEmpty(posted.ReceiverCustProvince)&&!AppHelper.isNullOrEmpty(posted.ReceiverCustCity)&&!AppHelper.isNullOrEmpty(posted.ReceiverCustCity)){
				ReceiverCity = posted.ReceiverCustProvince+"-"+posted.ReceiverCustCity+"-"+posted.ReceiverCustArea;
			}
			String ReceiverAddress = posted.ReceiverCustAddress;
			// Receiver keys are copied only when no name, city or address contains "APP" and the
			// mobile is not 12345678901. Otherwise the copy page gets poster fields only.
			if(!ReceiverName.contains("APP")&&!ReceiverCity.contains("APP")&&!ReceiverAddress.contains("APP")&&!ReceiverMobile.equalsIgnoreCase("12345678901")){
				bundle.putString("ReceiverName", ReceiverName);
				bundle.putString("ReceiverMobile", ReceiverMobile);
				bundle.putString("ReceiverCity", ReceiverCity);
				bundle.putString("ReceiverAddress", ReceiverAddress);
			}
			
			// Only these two statuses enable cancelling; any other status leaves the button
			// disabled from viewDidLoad.
			if (posted.OrderStatus.equals("WAIT_ALLOT")|| posted.OrderStatus.equals("WAIT_ACCEPT")) {
				Button btnCancel= (Button) findViewById(R.id.posted_btnCancel);
				btnCancel.setEnabled(true);
			}
		
		}
     }else{
    	// The local copy shadows the field, and both hold the same ShippingNo.
    	String waybillNo=getIntent().getStringExtra("ShippingNo");
 		loadingView.setVisibility(View.VISIBLE);
 		// Handler case 200 hides the loading view only through loadPosted or on error.
 		WebDataRequest.requestGet(200,handler, "/order/waybill_locus.jspa?shipping_no="+waybillNo);
     }
	
	}
	public void loadPosted() {
		// Reached only after the handler has finished every employee lookup this waybill needs, so
		// the profiles are final here.
		loadingView.setVisibility(View.GONE);
		tvPoster.setText(String.format("%s\n%s\n%s",
				waybill.PosterName, waybill.PosterMobile, waybill.PosterAddress));
		tvReceiver.setText(String.format("%s\n%s\n%s",
				waybill.ReceiverName, waybill.ReceiverMobile, waybill.ReceiverAddress));
		tvGoodsName.setText(waybill.CargoName);
		tvGoodsNumber.setText(String.valueOf(waybill.CargoCount));
		tvGoodsWeight.setText(AppHelper.getFormattedDouble(waybill.CargoWeight,
				1) + "kg");
		tvGoodsVolume.setText(AppHelper.getFormattedDouble(waybill.CargoVolume,
				1) + "方");
		tvInsurance.setText(AppHelper.getFormattedDouble(waybill.InsuranceValue, 1)+"元");
		tvPacking.setText(waybill.CargoPackage);
		tvDeliverType.setText(waybill.DeliverType);
		tvDelegateAmount.setText(AppHelper.getFormattedDouble(
				waybill.RefundValue, 1) + "元");
		tvTrans.setText(waybill.TransType);
		tvPaymentType.setText(AppHelper.getString(waybill.PaymentType));
		tvWaybillRetunType.setText(waybill.ReturnBill);
		// The same two-stage rule as in loadData, but the transport, payment and sales flags come
		// from intent extras and the collect amount comes from waybill.RefundValue. Those extras
		// must be present when the earlier terms do not already decide the result.
		if(waybill.equals("") || waybill.RefundValue>0 || paymentStatus==10 
				|| getIntent().getStringExtra("TransportMode").equals("精准空运") ||getIntent().getStringExtra("TransportMode").equals("汽运偏线") 
					|| (getIntent().getStringExtra("TransportMode").equals("3.60特惠件") && getIntent().getStringExtra("PaymentType").equals("FC")&& (getIntent().getStringExtra("isExpVitrualSales").equals("Y")||(getIntent().getStringExtra("isExpVitrualSales").equals("N")&&getIntent().getStringExtra("isSalesDepartment").equals("N"))))
							||(getIntent().getStringExtra("PaymentType").equals("FC") && getIntent().getStringExtra("TransportMode").equals("标准快递") && ((getIntent().getStringExtra("isExpVitrualSales").equals("Y")
									||(getIntent().getStringExtra("isExpVitrualSales").equals("N")&&getIntent().getStringExtra("isSalesDepartment").equals("N")))))){
				btnPay.setVisibility(View.GONE);
			}else{
				btnPay.setVisibility(View.VISIBLE);
			}
		// This second check runs last and keeps the button hidden when the first check hid it.
		if(btnPay.getVisibility() == View.GONE || waybillNo.equals("") || paymentStatus==10 || waybill.RefundValue>0 || getIntent().getStringExtra("TransportMode").equals("AF")||getIntent().getStringExtra("TransportMode").equals("PLF")
				|| paymentStatus==10 || (getIntent().getStringExtra("TransportMode").equals("PACKAGE") && getIntent().getStringExtra("PaymentType").equals("FC")&&(getIntent().getStringExtra("isExpVitrualSales").equals("Y")||(getIntent().getStringExtra("isExpVitrualSales").equals("N")&&getIntent().getStringExtra("isSalesDepartment").equals("N")))) 
				|| (getIntent().getStringExtra("PaymentType").equals("FC") && getIntent().getStringExtra("TransportMode").equals("RCP")&&(getIntent().getStringExtra("isExpVitrualSales").equals("Y")||(getIntent().getStringExtra("isExpVitrualSales").equals("N")&&getIntent().getStringExtra("isSalesDepartment").equals("N"))))){
			btnPay.setVisibility(View.GONE);
		}else {
			btnPay.setVisibility(View.VISIBLE);
		}
		// Tracking rows are built only when records exist; otherwise followContainer keeps its
		// layout visibility and no header is added.
		if (waybill.ShippingRecords.size()>0) {
			followContainer.setVisibility(View.VISIBLE);
			aRotateUp = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
			aRotateDown = AnimationUtils.loadAnimation(this, R.anim.rotate_down);

			LayoutInflater infalter = LayoutInflater.from(this);
			LinearLayout head = (LinearLayout) infalter.inflate(
					R.layout.public_waybill_follow_remark_head, null);
			TextView header = (TextView) head.findViewById(R.id.waybill_header);
			// The default header gets the predicted next station on a second line when one is
			// given. StatusNO 3 replaces the whole text with the closing message.
			String sh = "感谢您选择德邦！";
			if (!AppHelper.isNullOrEmpty(waybill.PredictNextStation)) {
				sh += "\n" + waybill.PredictNextStation;
			}
			if (waybill.StatusNO == 3) {
				sh = "感谢您选择德邦，欢迎再次光临！";
			}
			header.setText(sh);
			followContainer.addView(head);

			// Records are appended in list order under the header. Index 0 is highlighted only
			// when it is rendered as a plain remark row.
			for (int i = 0; i < waybill.ShippingRecords.size(); i++) {
				final ShippingRecordModel srm = waybill.ShippingRecords.get(i);
				LinearLayout remark;
				// A delivery record gets the rating layout only if the sender profile was loaded
				// by case 400; otherwise it falls through to a plain remark row.
				if (srm.StatusName.startsWith("派送") && senderEmp != null) {
					remark = (LinearLayout) infalter.inflate(
							R.layout.public_waybill_follow_rate, null);
					TextView tvTime = (TextView) remark
							.findViewById(R.id.waybill_remark_time);
					tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime,"MM-dd HH:mm"));
					final ImageView ivPortrait = (ImageView) remark
							.findViewById(R.id.emp_portrait);
					// The portrait URL is downloaded in the background into the ImageView.
					new DownloadImageTask(ivPortrait)
							.execute(senderEmp.Portrait);

					TextView tvName = (TextView) remark
							.findViewById(R.id.emp_name);
					tvName.setText(String.format("德邦工作人员【%s】正在为您派送",
							senderEmp.Name));
					TextView tvContact = (TextView) remark
							.findViewById(R.id.emp_contact);
					tvContact
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// ACTION_DIAL opens the dialer with the number filled in and
									// does not place the call.
									Intent newpage = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+senderEmp.Telephone));
									newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(newpage);
								}
							});
					tvContact.setText(senderEmp.Telephone);
					// The portrait opens EmployeeRateActivity only when the configured app phone
					// equals the receiver mobile, ignoring case.
					if (AppConfig.sharedInstance().MobilePhone
							.equalsIgnoreCase(waybill.ReceiverMobile)) {
						ivPortrait
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent newpage = new Intent(MyWaybillDetailActivity.this,EmployeeRateActivity.class);
										newpage.putExtra("waybillNo", waybillNo);
										newpage.putExtra("empid",
												senderEmp.EmpID);
										startActivity(newpage);
									}
								});
					}
				} else {
					remark = (LinearLayout) infalter.inflate(
							R.layout.public_waybill_follow_remark, null);
					TextView tvTime = (TextView) remark.findViewById(R.id.waybill_remark_time);
					tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime, "MM-dd HH:mm"));
					TextView tvContent = (TextView) remark.findViewById(R.id.waybill_remark_content);
					// A null or empty remark shows as an empty string.
					tvContent.setText(AppHelper.isNullOrEmpty(srm.Remark) ? "" : "" + srm.Remark);
					
					final LinearLayout gpsContainer = (LinearLayout) remark.findViewById(R.id.waybill_gps_container);
					// The show_more toggle appears only for records with GPS entries. It flips
					// gpsContainer between GONE and VISIBLE and switches the arrow animation and
					// label to match.
					if (srm.gpsRecords != null && srm.gpsRecords.size()>0){
						((LinearLayout) remark.findViewById(R.id.show_more)).setVisibility(View.VISIBLE);
						((LinearLayout) remark.findViewById(R.id.show_more)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ImageView ivArrow = (ImageView) v.findViewById(R.id.arrow_down);
								TextView tvText = (TextView) v.findViewById(R.id.more_text);
								if (gpsContainer.getVisibility() == View.VISIBLE){
									gpsContainer.setVisibility(View.GONE);
									ivArrow.startAnimation(aRotateDown);
									tvText.setText("展开");
								}
								else
								{
									gpsContainer.setVisibility(View.VISIBLE);
									ivArrow.startAnimation(aRotateUp);
									tvText.setText("收起");
								}
							}
						});
						// Each GPS entry adds a time and remark row to the container, which the
						// toggle then shows or hides.
						for (int j=0; j<srm.gpsRecords.size();j++){
							GPSRecordModel gpsm = srm.gpsRecords.get(j);
							LinearLayout gps = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_gps, null);
							((TextView)gps.findViewById(R.id.waybill_gps_time)).setText(AppHelper.doubleTimeToString(gpsm.gpsDate, "MM-dd HH:mm"));
							((TextView)gps.findViewById(R.id.waybill_gps_remark)).setText(gpsm.gpsRemark);
							gpsContainer.addView(gps);
						}
					}
					
					// Only the first record gets the orange marker and text colours.
					if (i == 0) {
						((ImageView) remark.findViewById(R.id.waybill_remarker)).setImageResource(R.drawable.waybill_follow_orange);
						tvTime.setTextColor(getResources().getColor(R.color.orange_color));
						tvContent.setTextColor(getResources().getColor(R.color.orange_color));
					}
				}
				followContainer.addView(remark);
			}
			// The pickup row always comes last. Its rating link is enabled only when the app phone
			// matches the poster mobile.
			if (fetcherEmp != null) {
				LinearLayout remark = (LinearLayout) infalter.inflate(
						R.layout.public_waybill_follow_rate, null);
				final ImageView ivPortrait = (ImageView) remark
						.findViewById(R.id.emp_portrait);
				new DownloadImageTask(ivPortrait)
						.execute(fetcherEmp.Portrait);
				TextView tvName = (TextView) remark
						.findViewById(R.id.emp_name);
				tvName.setText(String.format("德邦工作人员【%s】将上门取件",
						fetcherEmp.Name));
				TextView tvContact = (TextView) remark
						.findViewById(R.id.emp_contact);
				tvContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent newpage = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+fetcherEmp.Telephone));
						newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(newpage);
					}
				});
				tvContact.setText(fetcherEmp.Telephone);
				if (AppConfig.sharedInstance().MobilePhone
						.equalsIgnoreCase(waybill.PosterMobile)) {
					ivPortrait.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent newpage = new Intent(MyWaybillDetailActivity.this, EmployeeRateActivity.class);
							newpage.putExtra("waybillNo", waybillNo);
							newpage.putExtra("empid", fetcherEmp.EmpID);
							startActivity(newpage);
						}
					});
				}
				followContainer.addView(remark);
			}
		}
		
		// 快捷填单缓存
		bundle.putString("PosterName", waybill.PosterName);
		// This overwrites any session values. Unlike the session path, receiver fields are copied
		// without the "APP" filter, and the areas are passed through as received.
		bundle.putString("PosterMobile", waybill.PosterMobile);
		bundle.putString(
				"PosterCity",
				waybill.PosterArea);
		bundle.putString("PosterAddress", waybill.PosterAddress);
		bundle.putString("ReceiverName", waybill.ReceiverName);
		bundle.putString("ReceiverMobile", waybill.ReceiverMobile);
		bundle.putString("ReceiverCity", waybill.ReceiverArea);
		bundle.putString("ReceiverAddress", waybill.ReceiverAddress);
		
	}
	
	/**
	 * Renders the returned bill into llRemarkContainer3 the same way loadPosted renders the main
	 * bill, but it leaves the loading view and the pay button alone. Rating links still carry the
	 * main waybillNo.
	 */
	void loadBackData(){
		// When the locus reply held a single bill, size stays 0 and this call draws nothing.
		if(size==2){	
		if (backedBill.ShippingRecords.size()>0) {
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
				final ShippingRecordModel srm = backedBill.ShippingRecords.get(i);
				LinearLayout remark;
				if (srm.StatusName.startsWith("派送") && backsenderEmp != null) {
					remark = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_rate, null);
					TextView tvTime = (TextView) remark
							.findViewById(R.id.waybill_remark_time);
					tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime,"MM-dd HH:mm"));
					final ImageView ivPortrait = (ImageView) remark
							.findViewById(R.id.emp_portrait);
					new DownloadImageTask(ivPortrait)
							.execute(backsenderEmp.Portrait);

					TextView tvName = (TextView) remark
							.findViewById(R.id.emp_name);
					tvName.setText(String.format("德邦工作人员【%s】正在为您派送",
							backsenderEmp.Name));
					TextView tvContact = (TextView) remark
							.findViewById(R.id.emp_contact);
					tvContact
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent newpage = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+backsenderEmp.Telephone));
									newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(newpage);
								}
							});
					tvContact.setText(backsenderEmp.Telephone);
					if (AppConfig.sharedInstance().MobilePhone
							.equalsIgnoreCase(backedBill.ReceiverMobile)) {
						ivPortrait
								.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent newpage = new Intent(MyWaybillDetailActivity.this,EmployeeRateActivity.class);
										newpage.putExtra("waybillNo", waybillNo);
										newpage.putExtra("empid",
												backsenderEmp.EmpID);
										startActivity(newpage);
									}
								});
					}
				} else {
					remark = (LinearLayout) infalter.inflate(
							R.layout.public_waybill_follow_remark, null);
					TextView tvTime = (TextView) remark.findViewById(R.id.waybill_remark_time);
					tvTime.setText(AppHelper.doubleTimeToString(srm.DateTime, "MM-dd HH:mm"));
					TextView tvContent = (TextView) remark.findViewById(R.id.waybill_remark_content);
					tvContent.setText(AppHelper.isNullOrEmpty(srm.Remark) ? "" : "" + srm.Remark);
					
					final LinearLayout gpsContainer = (LinearLayout) remark.findViewById(R.id.waybill_gps_container);
					if (srm.gpsRecords != null && srm.gpsRecords.size()>0){
						((LinearLayout) remark.findViewById(R.id.show_more)).setVisibility(View.VISIBLE);
						((LinearLayout) remark.findViewById(R.id.show_more)).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ImageView ivArrow = (ImageView) v.findViewById(R.id.arrow_down);
								TextView tvText = (TextView) v.findViewById(R.id.more_text);
								if (gpsContainer.getVisibility() == View.VISIBLE){
									gpsContainer.setVisibility(View.GONE);
									ivArrow.startAnimation(aRotateDown);
									tvText.setText("展开");
								}
								else
								{
									gpsContainer.setVisibility(View.VISIBLE);
									ivArrow.startAnimation(aRotateUp);
									tvText.setText("收起");
								}
							}
						});
						for (int j=0; j<srm.gpsRecords.size();j++){
							GPSRecordModel gpsm = srm.gpsRecords.get(j);
							LinearLayout gps = (LinearLayout) infalter.inflate(R.layout.public_waybill_follow_gps, null);
							((TextView)gps.findViewById(R.id.waybill_gps_time)).setText(AppHelper.doubleTimeToString(gpsm.gpsDate, "MM-dd HH:mm"));
							((TextView)gps.findViewById(R.id.waybill_gps_remark)).setText(gpsm.gpsRemark);
							gpsContainer.addView(gps);
						}
					}
					
					if (i == 0) {
						((ImageView) remark.findViewById(R.id.waybill_remarker)).setImageResource(R.drawable.waybill_follow_orange);
						tvTime.setTextColor(getResources().getColor(R.color.orange_color));
						tvContent.setTextColor(getResources().getColor(R.color.orange_color));
					}
				}
				llRemarkContainer3.addView(remark);
			}
			if (backfetcherEmp != null) {
				LinearLayout remark = (LinearLayout) infalter.inflate(
						R.layout.public_waybill_follow_rate, null);
				final ImageView ivPortrait = (ImageView) remark
						.findViewById(R.id.emp_portrait);
				new DownloadImageTask(ivPortrait)
						.execute(backfetcherEmp.Portrait);
				TextView tvName = (TextView) remark
						.findViewById(R.id.emp_name);
				tvName.setText(String.format("德邦工作人员【%s】将上门取件",
						backfetcherEmp.Name));
				TextView tvContact = (TextView) remark
						.findViewById(R.id.emp_contact);
				tvContact.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent newpage = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+backfetcherEmp.Telephone));
						newpage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(newpage);
					}
				});
				tvContact.setText(backfetcherEmp.Telephone);
				if (AppConfig.sharedInstance().MobilePhone
						.equalsIgnoreCase(backedBill.PosterMobile)) {
					ivPortrait.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent newpage = new Intent(MyWaybillDetailActivity.this, EmployeeRateActivity.class);
							newpage.putExtra("waybillNo", waybillNo);
							newpage.putExtra("empid", backfetcherEmp.EmpID);
							startActivity(newpage);
						}
					});
				}
				llRemarkContainer3.addView(remark);
			}
		 }
		}
	}
	
	/**
	 * Created during activity construction, so it binds to the main thread's looper and every
	 * reply is processed on the UI thread. msg.arg1 carries the request code, and only msg.what 0
	 * with a valid JSON body is dispatched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The raw reply text travels in the message bundle under "ResponseText".
			String responseText = msg.getData().getString("ResponseText");
			if (msg.what == 0 && WebDataRequestHelper.validateJsonResponse(responseText)) {
				JSONObject responseJson = WebDataRequestHelper.getJsonObject(responseText);
				// When validation fails, the page only hides the loading view and shows no toast
				// from here.
				if (WebDataRequestHelper.validateJsonObject(responseJson, MyWaybillDetailActivity.this)) {
					try {
					switch (msg.arg1) {
						case 100:
							// Cancel reply: a true detail shows success and finishes with
							// RESULT_OK; false keeps the page open.
							loadingView.setVisibility(View.GONE);
							if (responseJson.getBoolean("detail")) {
								AppHelper.ShowToast("撤销成功!");
								setResult(RESULT_OK);
								MyWaybillDetailActivity.this.finish();
							} else {
								AppHelper.ShowToast("撤销失败!");
							}
							break;
						case 200:
							// Each locus reply replaces the model, and size is reset before the
							// entry count is checked.
							waybill = new WaybillFollowedModel();
							JSONArray array = responseJson.getJSONArray("detail");
							size=0;
							// Two entries means index 1 is the posted waybill and index 0 is the
							// returned bill. Any other length uses index 0 as the waybill. An
							// empty array throws at getJSONObject(0); the catch hides the
							// loading view and shows a toast.
							if(array.length()==2){
								waybill.loadPostedJson(array.getJSONObject(1));
								size=2;
								backedBill.loadBackedJson(array.getJSONObject(0));
							}else{
								waybill.loadPostedJson(array.getJSONObject(0)); 
							}
							// The employee lookups for the main bill form a chain. With a fetcher
							// id, case 300 runs first and may request the sender through case 400.
							// With only a sender id, case 400 runs directly. With neither, the
							// page renders at once. In every branch loadPosted runs once after the
							// needed profiles arrive.
							if (!AppHelper.isNullOrEmpty(waybill.FetcherEmployeeId)) {
								WebDataRequest.requestGet(300,handler, "/tools/employee_profile_detail.jspa?emp_id="+waybill.FetcherEmployeeId);
							} 
							else if (!AppHelper.isNullOrEmpty(waybill.SenderEmployeeId))
										{
								WebDataRequest.requestGet(400,handler, "/tools/employee_profile_detail.jspa?emp_id="+waybill.SenderEmployeeId);
							} else {
								loadPosted();
							}
							// The returned bill has its own independent chain, 600 then 700 then
							// loadBackData. The two chains' replies can arrive in any order
							// because each draws into its own container.
							if(!AppHelper.isNullOrEmpty(backedBill.FetcherEmployeeId)){
								 WebDataRequest.requestGet(600,handler, "/tools/employee_profile_detail.jspa?emp_id="+backedBill.FetcherEmployeeId);
							}else if (!AppHelper.isNullOrEmpty(backedBill.SenderEmployeeId))
							{  
								WebDataRequest.requestGet(700,handler, "/tools/employee_profile_detail.jspa?emp_id="+backedBill.SenderEmployeeId);
							}else{
								loadBackData();
							}
							break;
						case 300:
							fetcherEmp = new EmployeeModel();
							// The fetcher profile comes from the reply's detail object.
							fetcherEmp.loadWithJson(responseJson.optJSONObject("detail"));
							// Asks for the sender profile next when there is one, so loadPosted
							// sees both profiles.
							if (!AppHelper.isNullOrEmpty(waybill.SenderEmployeeId)) {
								WebDataRequest.requestGet(400,handler, "/tools/employee_profile_detail.jspa?emp_id="+waybill.SenderEmployeeId);
							} else {
								loadPosted();
							}
							break;
						case 400:
							senderEmp = new EmployeeModel();
							senderEmp.loadWithJson(responseJson
									.optJSONObject("detail"));
							// The sender is the last lookup in the main chain, so the page renders
							// here.
							loadPosted();
							break;
						case 600:
							backfetcherEmp = new EmployeeModel();
							// The returned bill's fetcher profile; the next step depends on
							// whether a sender id exists.
							backfetcherEmp.loadWithJson(responseJson.optJSONObject("detail"));
							if (!AppHelper.isNullOrEmpty(backedBill.SenderEmployeeId)) {
								WebDataRequest.requestGet(700,handler, "/tools/employee_profile_detail.jspa?emp_id="+backedBill.SenderEmployeeId);
							} else {
								loadBackData();
							}
							break;
						case 700:
							backsenderEmp = new EmployeeModel();
							backsenderEmp.loadWithJson(responseJson
									.optJSONObject("detail"));
							// The last step of the returned-bill chain.
							loadBackData();
							break;
						case 500: //获取补款之前判断
							// Only the first entry of detail is used. The amount goes through
							// String.valueOf(double), so 12.5 becomes "12.5" and 10 becomes
							// "10.0".
							JSONArray ja = responseJson.optJSONArray("detail");
							String payFee = String.valueOf(ja.getJSONObject(0).getDouble("unWriteoffAmount"));
							String receivableBillNo = ja.getJSONObject(0).getString("accountStatementDetailNo");
							String accountDate = ja.getJSONObject(0).getString("accountDate");
							String custNumberId = ja.getJSONObject(0).getString("customerId"); // 用户ID
							String collectionDeptId = ja.getJSONObject(0).getString("collectionDeptId"); // 部门ID
							
							Intent intent = new Intent(MyWaybillDetailActivity.this,PayConfirmActivity.class);  
							intent.putExtra("WaybillNo", waybillNo);
							intent.putExtra("orderNum", waybillNo);
							intent.putExtra("payFee", payFee);
							intent.putExtra("receivableBillNo", receivableBillNo);
							intent.putExtra("accountDate", accountDate);
							intent.putExtra("custNumberId", custNumberId);
							intent.putExtra("collectionDeptId", collectionDeptId);
							intent.putExtra("orderNum", waybillNo);
							// Request code 100 ties the result back to onActivityResult; that code
							// is separate from the handler's msg.arg1 value 100.
							startActivityForResult(intent, 100);
							break;
						default:
							break;
					    }
					} catch (JSONException e) {
						// A missing or mistyped JSON field in any case ends here, which hides the
						// loading view and shows the generic failure toast.
						e.printStackTrace();
						loadingView.setVisibility(View.GONE);
						AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
					}
				} else {
					loadingView.setVisibility(View.GONE);
				}
			} else {
				// A non-zero what or an invalid reply text is treated as a failed request.
				loadingView.setVisibility(View.GONE);
				AppHelper.ShowToast(getResources().getString(R.string.toast_text10));
			}
			
			// The base Handler method is still called after processing.
			super.handleMessage(msg);
		}
	};
}
