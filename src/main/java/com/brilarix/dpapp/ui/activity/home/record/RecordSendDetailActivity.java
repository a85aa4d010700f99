/*
 * Shows the details of one waybill record passed in through the launching Intent, either as a send
 * order (type 2) or as a common record, filling in the sender, receiver and goods fields. onCreate
 * runs initView, getData, bindData and setListener in that order. getData starts the
 * route-tracking request, and its response builds the route list, the comment button and the
 * employee data. bindData picks the single action button (cancel or pay) and, for parent or child
 * waybills, requests the other pieces of the set. The isPay field, set in judgeBtnStatus, decides
 * what a tap on operationBtn does.
 */
package com.brilarix.dpapp.ui.activity.home.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.EmployeeBean;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.domain.OrderDetailRecordBean;
import com.brilarix.dpapp.domain.PayBean;
import com.brilarix.dpapp.domain.RecordCommBean;
import com.brilarix.dpapp.domain.RecordSendOrderBean;
import com.brilarix.dpapp.domain.UserCommentSendBean;
import com.brilarix.dpapp.domain.ZiMuDetail;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.activity.pay.PayActivity;
import com.brilarix.dpapp.ui.activity.user.comment.CommentDetailsActivity;
import com.brilarix.dpapp.ui.adapter.SearchDetailListAdapter;
import com.brilarix.dpapp.ui.adapter.ZiMuDetailListAdapter;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Views are looked up in initView. type, bean, waybillId and the two city names are read from the
 * Intent in getData, and most methods below assume both steps have already run.
 */
public class RecordSendDetailActivity extends BaseActivity {
	private TextView sendNameTv;
	private TextView sendPhoneTv;
	private TextView sendCityTv;
	private TextView sendAddressTv;
	private TextView receiveNameTv;
	private TextView receivePhoneTv;
	private TextView receiveCityTv;
	private TextView receiveAddressTv;
	private TextView goodsTv;
	private TextView jianshuTv;
	private TextView weightTv;
	private TextView volumeTv;
	private TextView baojiaTv;
	private TextView packageTv;
	private TextView yunshuTypeTv;
	private TextView daishouMoneyTv;
	private TextView songhuoTypeTv;
	private TextView qianshouTv;
	private TextView payTypeTv;
	private Button commentBtn;
	private TextView newestTimeTv;
	private TextView newestGuijiTv;
	private TitleBar titleBar;
	private TextView tv_mu_number;

	private LinearLayout ll_zimu_layout;
	private ImageView iv_mu;
	/**
	 * Intent extra "type": 2 means bean is a RecordSendOrderBean. Any other value, including the
	 * default 0, means bean is a RecordCommBean.
	 */
	private int type;
	// 子母件详情条目
	private LinearLayout ll_open;
	private TextView tv_open;
	private ImageView iv_open;
	private LinearLayout ll_zimu_detail_layout;
	// 子母件详情
	private ListView ll_zi_detail;

	private ListView listView;
	private SearchDetailListAdapter adapter;

	/**
	 * Serializable Intent extra that bindData casts according to type. A bean of the other class
	 * would throw ClassCastException there.
	 */
	private Object bean;
	/**
	 * Shipping number from the Intent. It is sent with the tracking request, the payment check and
	 * the comment screen. When it is empty, the logistics section is hidden and no tracking
	 * request is made.
	 */
	private String waybillId;
	/**
	 * Taken from a RecordCommBean and used to look up the parent/child set that this waybill
	 * belongs to.
	 */
	private String waybillNum;
	private TextView openTv;
	private LinearLayout openLayout;
	private ImageView openIv;
	private RelativeLayout progressLayout;
	private Button operationBtn;
	/**
	 * Set only in the type 2 branch of bindData. For common records it stays null, so cancleOrder
	 * returns without a request.
	 */
	public String orderNo;
	/**
	 * Static, so it is shared across instances. It is set to true after the server confirms a
	 * cancellation and is never reset in this class.
	 */
	public static boolean isCancelOrder = false;
	private ArrayList<OrderDetailBean> orderDetailBeans;
	/**
	 * Created empty so bindGuiJiData can addAll into it. It collects the records of both legs plus
	 * the marker rows.
	 */
	private ArrayList<OrderDetailRecordBean> orderDetailRecordBeans = new ArrayList<OrderDetailRecordBean>();
	private String sendCity;
	private String receiveCity;
	/**
	 * true once judgeBtnStatus decides payment is due. false makes operationBtn cancel the order
	 * instead.
	 */
	private boolean isPay = false;
	/**
	 * Holds the other pieces of the set after the current waybill has been removed. It stays null
	 * until the children request succeeds, and the item click handler indexes into it.
	 */
	private ArrayList<ZiMuDetail> ziMuDetailBeans;
	private ZiMuDetailListAdapter detailListAdapter;
	private ZiMuDetail ziMuDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: initView must run first because getData and bindData write to views,
		// and getData must run before bindData because it reads type and bean. The tracking
		// response is asynchronous, so its callback runs after setListener has returned.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_recorddetail_send);
		initView();
		getData();
		bindData();
		setListener();
	}

	public void initView() {
		this.titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("运单详情", R.drawable.ic_arrow_left);

		sendNameTv = (TextView) findViewById(R.id.sendNameTv);
		sendPhoneTv = (TextView) findViewById(R.id.sendPhoneTv);
		sendCityTv = (TextView) findViewById(R.id.sendCityTv);
		sendAddressTv = (TextView) findViewById(R.id.sendAddressTv);
		receiveNameTv = (TextView) findViewById(R.id.receiveNameTv);
		receivePhoneTv = (TextView) findViewById(R.id.receivePhoneTv);
		receiveCityTv = (TextView) findViewById(R.id.receiveCityTv);
		receiveAddressTv = (TextView) findViewById(R.id.receiveAddressTv);
		goodsTv = (TextView) findViewById(R.id.goodsTv);
		jianshuTv = (TextView) findViewById(R.id.jianshuTv);
		weightTv = (TextView) findViewById(R.id.weightTv);
		volumeTv = (TextView) findViewById(R.id.volumeTv);
		baojiaTv = (TextView) findViewById(R.id.baojiaTv);
		packageTv = (TextView) findViewById(R.id.packageTv);
		yunshuTypeTv = (TextView) findViewById(R.id.yunshuTypeTv);
		daishouMoneyTv = (TextView) findViewById(R.id.daishouMoneyTv);
		songhuoTypeTv = (TextView) findViewById(R.id.songhuoTypeTv);
		qianshouTv = (TextView) findViewById(R.id.qianshouTv);
		payTypeTv = (TextView) findViewById(R.id.payTypeTv);

		newestTimeTv = (TextView) findViewById(R.id.newestTimeTv);
		newestGuijiTv = (TextView) findViewById(R.id.newestGuijiTv);
		listView = (ListView) findViewById(R.id.guijiList);
		openLayout = (LinearLayout) findViewById(R.id.openLayout);
		openTv = (TextView) findViewById(R.id.openTv);
		openIv = (ImageView) findViewById(R.id.openIv);

		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);

		operationBtn = (Button) findViewById(R.id.operationBtn);
		commentBtn = (Button) findViewById(R.id.commentBtn);
		// 子母件
		ll_zimu_layout = (LinearLayout) findViewById(R.id.ll_zimu_layout);
		tv_mu_number = (TextView) findViewById(R.id.tv_mu_number);
		iv_mu = (ImageView) findViewById(R.id.iv_mu);
		ll_zi_detail = (ListView) findViewById(R.id.ll_zi_detail);
		ll_open = (LinearLayout) findViewById(R.id.ll_open);
		tv_open = (TextView) findViewById(R.id.tv_open);
		iv_open = (ImageView) findViewById(R.id.iv_open);
		ll_zimu_detail_layout = (LinearLayout) findViewById(R.id.ll_zimu_detail_layout);

	}

	private void getData() {
		// A missing "type" extra gives 0, which takes bindData's common-record branch.
		type = getIntent().getIntExtra("type", 0);
		bean = getIntent().getSerializableExtra("bean");
		waybillId = getIntent().getStringExtra("waybillId");
		sendCity = getIntent().getStringExtra("sendCity");
		receiveCity = getIntent().getStringExtra("receiveCity");

		RequestParams params = new RequestParams();
		// The tracking request is made only when a shipping number was passed in. Otherwise the
		// whole logistics section is hidden.
		if (StringTool.isNotNull(waybillId)) {
			progressLayout.setVisibility(View.VISIBLE);
			params.put("shipping_no", waybillId);
			params.put("version", CommonTool.getVersionName(this));
			HttpUtil.get("/order/waybill_locus.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void success(String detail) {
							// The progress overlay is hidden on both success and failure. An empty
							// body shows a "no route" toast and leaves the logistics section as
							// the layout defines it.
							progressLayout.setVisibility(View.GONE);
							if (StringTool.isNotNull(detail)) {
								bindGuiJiData(detail);
							} else {
								showToast("暂无轨迹信息");
							}
						}

						@Override
						public void failure() {
							progressLayout.setVisibility(View.GONE);
						}
					});
		} else {
			findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
		}
	}

	public void bindData() {		
		// Send-order branch. This kind of record never shows the parent/child section.
		if (type == 2) {
			RecordSendOrderBean recordSendOrderBean = (RecordSendOrderBean) bean;
			// 普通单隐藏子母件条目和详情
			ll_zimu_layout.setVisibility(View.GONE);
			sendNameTv.setText(StringTool
					.getNotNullStr(recordSendOrderBean.shipperName));
			// The mobile number is preferred, and the fixed-line contactPhone is used only when
			// the mobile number is empty.
			if (StringTool.isNotNull(recordSendOrderBean.contactMobile)) {
				sendPhoneTv.setText(recordSendOrderBean.contactMobile);
			} else {
				sendPhoneTv.setText(StringTool
						.getNotNullStr(recordSendOrderBean.contactPhone));
			}
			sendCityTv.setText(getCityAddress(recordSendOrderBean.contactCity));
			sendAddressTv.setText(StringTool
					.getNotNullStr(recordSendOrderBean.contactAddress));

			// A receiver name that contains "APP" is shown blank, the same as an empty one.
			// getCityAddress applies the same rule to cities.
			if (StringTool.isNotNull(recordSendOrderBean.receiverCustName)
					&& !recordSendOrderBean.receiverCustName.contains("APP")) {
				receiveNameTv.setText(recordSendOrderBean.receiverCustName);
			} else {
				receiveNameTv.setText("");
			}

			// Tries receiverCustMobile first, then receiverCustPhone. Each is skipped when empty
			// or when it contains the literal 12345678901, and the field is left blank if neither
			// qualifies.
			if (StringTool.isNotNull(recordSendOrderBean.receiverCustMobile)
					&& !recordSendOrderBean.receiverCustMobile
							.contains("12345678901")) {
				receivePhoneTv.setText(recordSendOrderBean.receiverCustMobile);
			} else if (StringTool
					.isNotNull(recordSendOrderBean.receiverCustPhone)
					&& !recordSendOrderBean.receiverCustPhone
							.contains("12345678901")) {
				receivePhoneTv.setText(recordSendOrderBean.receiverCustPhone);
			} else {
				receivePhoneTv.setText("");
			}

			receiveCityTv
					.setText(getCityAddress(recordSendOrderBean.receiverCustCity));
			if (StringTool.isNotNull(recordSendOrderBean.receiverCustAddress)
					&& !recordSendOrderBean.receiverCustAddress
							.contains("APP")) {
				receiveAddressTv.setText(StringTool
						.getNotNullStr(recordSendOrderBean.receiverCustAddress));
			} else {
				receiveAddressTv.setText("");
			}
			goodsTv.setText("货物：" + StringTool.getNotNullStr(recordSendOrderBean.goodsName));

			if (StringTool.isNotNull(recordSendOrderBean.goodsNumber + "")) {
				jianshuTv.setText("件数：" + recordSendOrderBean.goodsNumber
						+ "件");

			} else {
				jianshuTv.setText("件数：");
			}
			if (StringTool.isNotNull(recordSendOrderBean.totalWeight)) {
				weightTv.setText("重量：" + recordSendOrderBean.totalWeight + "KG");

			} else {
				weightTv.setText("重量：");

			}
			if (StringTool.isNotNull(recordSendOrderBean.insuredAmount)) {
				baojiaTv.setText("保价：" + recordSendOrderBean.insuredAmount
						+ "元");

			} else {
				baojiaTv.setText("保价：");
			}
			if (StringTool.isNotNull(recordSendOrderBean.reviceMoneyAmount)) {
				daishouMoneyTv.setText("代收货款："
						+ recordSendOrderBean.reviceMoneyAmount + "元");
			} else {
				daishouMoneyTv.setText("代收货款：");
			}

			packageTv.setText("包装："
					+ StringTool.getNotNullStr(recordSendOrderBean.packing));
			// getStringByName turns each mode or type code into display text using this activity's
			// context.
			yunshuTypeTv.setText("运输方式："
					+ StringTool.getStringByName(this,
							recordSendOrderBean.transportMode));
			volumeTv.setText("体积："
					+ StringTool.getNotNullStr(recordSendOrderBean.totalVolume));
			songhuoTypeTv.setText("送货方式："
					+ StringTool.getStringByName(this,
							recordSendOrderBean.deliveryMode));
			qianshouTv.setText("签收单："
					+ StringTool.getStringByName(this,
							recordSendOrderBean.returnBillType));

			payTypeTv.setText("付款方式："
					+ StringTool.getStringByName(this,
							recordSendOrderBean.paymentType));
			// Saved for cancleOrder. Only this branch sets it.
			this.orderNo = recordSendOrderBean.orderNumber;

			// Only this branch passes a real orderStatus, so only send orders can show the cancel
			// button. paymentStatus is concatenated into a String before it is passed.
			judgeBtnStatus(recordSendOrderBean.orderStatus,
					recordSendOrderBean.reviceMoneyAmount,recordSendOrderBean.paymentStatus+"",recordSendOrderBean.paymentType,recordSendOrderBean.transportMode,recordSendOrderBean.isSalesDepartment,recordSendOrderBean.isExpVitrualSales);

		} else {
			RecordCommBean recordCommBean = (RecordCommBean) bean;
			// 判断是普通单还是子母件

			String waybillType = recordCommBean.waybillType;
			waybillNum = recordCommBean.waybillNum;
			// "normal" hides the section. "parent" and "child" choose an icon. Any other value,
			// including null, still shows the section and requests the set, but keeps the layout's
			// default icon.
			if ("normal".equals(waybillType)) {
				ll_zimu_layout.setVisibility(View.GONE);
			} else {
				if ("parent".equals(waybillType)) {
					iv_mu.setImageResource(R.drawable.icon_mu);
				} else if ("child".equals(waybillType)) {
					iv_mu.setImageResource(R.drawable.icon_zi);
				}
				tv_mu_number.setText("运单编号：" + recordCommBean.waybillNum);
				ll_zimu_layout.setVisibility(View.VISIBLE);
				// Asynchronous. The list below stays empty and unclickable until the response sets
				// an adapter.
				bindZiMuDate(waybillNum);
				// 子母件条目的点击事件，跳转显示所点条目的详情

				ll_zi_detail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					// position indexes ziMuDetailBeans after the current waybill has been removed,
					// which is the same list the adapter shows, so the tapped row and the passed
					// bean match.
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 获取对应条目的item对象
						ZiMuDetail ziMuDetail = ziMuDetailBeans.get(position);
						// 跳转到另一个页面显示子母件详情
						Intent intent = new Intent(RecordSendDetailActivity.this,ZiMuRecordSendDetailActivity.class);
						 // The chosen piece goes to the child-detail screen under the same "bean"
						 // key that this screen reads.
						 intent.putExtra("bean", ziMuDetail);
						 startActivity(intent);
					}
				});
			}

			// Common records show the stored values as they are, with no phone fallback and no
			// "APP" filtering. Only the city fields go through getCityAddress.
			sendNameTv.setText(StringTool.getNotNullStr(recordCommBean.shipperName));
			sendPhoneTv.setText(StringTool.getNotNullStr(recordCommBean.shipperMobile));
			sendCityTv.setText(getCityAddress(recordCommBean.departureCityName));
			sendAddressTv.setText(StringTool.getNotNullStr(recordCommBean.shipperAddress));

			receiveNameTv.setText(StringTool.getNotNullStr(recordCommBean.consigneeName));
			receivePhoneTv.setText(StringTool.getNotNullStr(recordCommBean.consigneeMobile));
			receiveCityTv.setText(getCityAddress(recordCommBean.destinationCityName));
			receiveAddressTv.setText(StringTool.getNotNullStr(recordCommBean.consigneeAddress));
			goodsTv.setText("货物：" + StringTool.getNotNullStr(recordCommBean.goodsName));
			if (StringTool.isNotNull(recordCommBean.pieces + "")) {
				jianshuTv.setText("件数：" + recordCommBean.pieces + "件");

			} else {
				jianshuTv.setText("件数：");
			}
			if (StringTool.isNotNull(recordCommBean.weight + "")) {
				weightTv.setText("重量：" + recordCommBean.weight + "KG");

			} else {
				weightTv.setText("重量：");
			}
			if (StringTool.isNotNull(recordCommBean.insurance + "")) {
				baojiaTv.setText("保价：" + recordCommBean.insurance + "元");
			} else {
				baojiaTv.setText("保价：");
			}
			if (StringTool.isNotNull(recordCommBean.refund + "")) {
				daishouMoneyTv.setText("代收货款：" + recordCommBean.refund + "元");
			} else {
				daishouMoneyTv.setText("代收货款：");
			}
			// cubage is concatenated into a String, so volume has no unit suffix, unlike weight
			// and insurance.
			volumeTv.setText("体积："
					+ StringTool.getNotNullStr(recordCommBean.cubage + ""));

			packageTv.setText("包装："
					+ StringTool.getNotNullStr(recordCommBean.packing));
			yunshuTypeTv.setText("运输方式："
					+ StringTool.getStringByName(this,
							recordCommBean.transportMode));
			songhuoTypeTv.setText("送货方式："
					+ StringTool.getStringByName(this,
							recordCommBean.deliveryMode));
			qianshouTv.setText("签收单："
					+ StringTool.getStringByName(this,
							recordCommBean.returnBillType));
			payTypeTv.setText("付款方式："
					+ StringTool.getStringByName(this,
							recordCommBean.paymentType));
			
			// A null orderStatus means the cancel case never applies here, so the button can only
			// become a pay button or be hidden.
			judgeBtnStatus(null, recordCommBean.refund + "",recordCommBean.paymentStatus+"",recordCommBean.paymentType,recordCommBean.transportMode,recordCommBean.isSalesDepartment,recordCommBean.isExpVitrualSales);
		}

	}

	/**
	 * Does nothing for a null number. On success it parses the set, drops the current waybill,
	 * binds the adapter and resizes the list. An empty body or a network failure shows the same
	 * toast. A parsed list that is null or empty leaves any earlier adapter in place.
	 */
	private void bindZiMuDate(final String waybillNum) {
		if (waybillNum != null) {

			// 请求数据的时候查询所有的子母件详情
			RequestParams params = new RequestParams();
			params.put("waybillNo", waybillNum);
			HttpUtil.get("/order/record_waybill_detail.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void success(String detail) {

							// Debug logs of the raw body and of the list size. Neither affects the
							// flow.
							showLog("122345" + detail);
							if (StringTool.isNotNull(detail)) {
								ziMuDetailBeans = ZiMuDetail.parseJson(detail);

								// 找到当前运单在列表中的位置
								int position = -1;
								if (ziMuDetailBeans != null
										&& ziMuDetailBeans.size() > 0) {
									// Keeps the last entry whose number equals this waybill. If
									// none matches, nothing is removed. Removing it leaves only
									// the other pieces of the set, so the adapter and the click
									// handler both index this shortened list.
									for (int i = 0; i < ziMuDetailBeans.size(); i++) {
										if (waybillNum
												.equals(ziMuDetailBeans.get(i).number)) {
											position = i;
										}
									}
									// 将当前的从子母件详情列表中移除
									if (position >= 0) {
										ziMuDetailBeans.remove(position);
									}

									// A new adapter is created on each response. setListViewHeight
									// reads the adapter back from the ListView, so the resize has
									// to come after setAdapter.
									detailListAdapter = new ZiMuDetailListAdapter(
											ziMuDetailBeans,
											RecordSendDetailActivity.this);
									ll_zi_detail.setAdapter(detailListAdapter);
									
									detailListAdapter.notifyDataSetChanged();
									// 更新父容器高度
									setListViewHeight(ll_zi_detail);

								}
							} else {
								showToast("查询子母件信息失败，请检查网络状况");
							}

							showLog("11111111111111" + (ziMuDetailBeans == null ? 0 : ziMuDetailBeans.size()));
						}

						@Override
						public void failure() {
							showToast("查询子母件信息失败，请检查网络状况");
						}
					});
		}
	}

	/**
	 * Returns "" for null, empty, or any value containing "APP". Otherwise it replaces every
	 * hyphen with a space, so "A-B-C" becomes "A B C". A value with no hyphen is returned
	 * unchanged.
	 */
	public String getCityAddress(String cityStr) {
		if (!StringTool.isNotNull(cityStr)) {
			cityStr = "";
		} else if (cityStr.contains("APP")) {
			cityStr = "";
		} else if (cityStr.contains("-")) {
			cityStr = cityStr.replace("-", " ");
		}
		return cityStr;
	}

	/**
	 * Builds the combined route list in this order: records of leg 0, a "receive1" marker row if
	 * leg 0 has a fetcher, records of leg 1, then a "receive2" marker row if leg 1 has a fetcher.
	 * Legs beyond the second are ignored. A null or empty parse result hides the logistics
	 * section.
	 */
	private void bindGuiJiData(String guijiStr) {
		orderDetailBeans = OrderDetailBean.parseJson(guijiStr);
		if (orderDetailBeans != null && orderDetailBeans.size() > 0) {
			orderDetailRecordBeans.addAll(orderDetailBeans.get(0).shipping_record);
			if (StringTool.isNotNull(orderDetailBeans.get(0).fetcher_employee_id)) {
				OrderDetailRecordBean object = new OrderDetailRecordBean();
				object.status_name = "receive1";
				object.remark = "receive1";
				orderDetailRecordBeans.add(object);
			}

			if (orderDetailBeans.size() >= 2) {
				orderDetailRecordBeans.addAll(orderDetailBeans.get(1).shipping_record);
				if (StringTool
						.isNotNull(orderDetailBeans.get(1).fetcher_employee_id)) {
					OrderDetailRecordBean object = new OrderDetailRecordBean();
					object.status_name = "receive2";
					object.remark = "receive2";
					orderDetailRecordBeans.add(object);
				}			
			}
			if (orderDetailRecordBeans != null&& orderDetailRecordBeans.size() > 0) {
				// The newest summary shows entry 0 of the combined list, which is the first record
				// of leg 0, formatted as MM-dd HH:mm:ss. Only here does a non-empty list make the
				// section visible.
				newestTimeTv.setText(StringTool.parseDateToString(orderDetailRecordBeans.get(0).date, "MM-dd HH:mm:ss"));
				newestGuijiTv.setText(orderDetailRecordBeans.get(0).remark);
				findViewById(R.id.wuliuLayout).setVisibility(View.VISIBLE);
			}

			// Any sendEmployee on legs 0 and 1 is replaced with an empty EmployeeBean before the
			// beans reach the adapter, so imgFininsh tags 2 and 4 have an object to write to.
			orderDetailBeans.get(0).sendEmployee = new EmployeeBean();
			if (orderDetailBeans.size() >= 2) {
				orderDetailBeans.get(1).sendEmployee = new EmployeeBean();
			}
			// The adapter gets the shipping number, the raw legs and the merged record list.
			adapter = new SearchDetailListAdapter(this, waybillId,orderDetailBeans, orderDetailRecordBeans);
			listView.setAdapter(adapter);
			// 初始化后，设置是否是可以评论的
			employeeComment();
			// Runs after setAdapter because it measures the item views that this adapter produces.
			setListViewHeightBasedOnChildren();
			loadEmployeeData(orderDetailBeans, orderDetailRecordBeans, adapter);
		} else {
			findViewById(R.id.wuliuLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Uses the only leg when there is one and leg index 1 otherwise. createDate comes from that
	 * leg's last shipping record. The button is shown only when isCanComment passes, and it is
	 * left untouched when that leg has no records.
	 */
	public void employeeComment() {
		if (orderDetailBeans != null && orderDetailBeans.size() > 0) {
			OrderDetailBean orderDetailBean;
			if (orderDetailBeans.size() == 1) {
				orderDetailBean = orderDetailBeans.get(0);
			} else {
				orderDetailBean = orderDetailBeans.get(1);
			}
			if (orderDetailBean == null || orderDetailBean.shipping_record == null
					|| orderDetailBean.shipping_record.size() == 0)
				return;
			final OrderDetailRecordBean orderDetailRecordBean = orderDetailBean.shipping_record.get(orderDetailBean.shipping_record.size() - 1);
			if (isCanComment(orderDetailBean.fetcher_employee_id,
					orderDetailBean.trance_type)) {
				commentBtn.setVisibility(View.VISIBLE);
				final OrderDetailBean bean = orderDetailBean;
				commentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserCommentSendBean userCommentSendBean = new UserCommentSendBean();
						userCommentSendBean.billNumber = waybillId;
						userCommentSendBean.type = 0;
						// The button's eligibility check uses fetcher_employee_id, but the comment
						// is sent with sender_employee_id.
						userCommentSendBean.empId = bean.sender_employee_id;
						userCommentSendBean.createDate = orderDetailRecordBean.date + "";
						Intent intent = new Intent(RecordSendDetailActivity.this,CommentDetailsActivity.class);
						// detailsStatus 2 and type 0 are the values CommentDetailsActivity
						// receives for this kind of comment.
						intent.putExtra("detailsStatus", 2);
						intent.putExtra("details", userCommentSendBean);
						startActivity(intent);
					}
				});
			} else {
				commentBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Both values must be non-empty, and the trimmed trance_type must equal one of the two literal
	 * labels exactly. For example, " 标准快递 " passes after trimming, while a label with extra text
	 * does not.
	 */
	public boolean isCanComment(String empId, String tranceType) {
		return StringTool.isNotNull(empId)&& StringTool.isNotNull(tranceType)&& ("标准快递".equals(tranceType.trim()) || "3.60特惠件".equals(tranceType.trim()));
	}

	/**
	 * 动态设置listview的高度
	 */
	public void setListViewHeightBasedOnChildren() {
		// Adds the spread between the tallest and shortest items once to the total, then sets
		// height to that sum plus one average item plus the spread again. For items of 100, 120
		// and 140: 360 + 40 = 400, then 400 + 400/3 (integer division, 133) + 40 = 573. With no
		// items the height is left unchanged.
		int totalHeight = 0;
		int maxItemHeight = 0;
		int minItemHeight = Integer.MAX_VALUE;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each item view is built fresh from the adapter and measured with measure(0, 0),
			// which means unspecified in both dimensions, so wrapped text is measured at its
			// natural size.
			View listItem = adapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			int itemHeight = listItem.getMeasuredHeight();
			if (itemHeight > maxItemHeight) {
				maxItemHeight = itemHeight;
			}
			if (itemHeight < minItemHeight) {
				minItemHeight = itemHeight;
			}
			totalHeight += itemHeight;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		totalHeight = totalHeight + (maxItemHeight - minItemHeight);
		if (adapter.getCount() != 0) {
			params.height = totalHeight + (totalHeight / adapter.getCount())
					+ (maxItemHeight - minItemHeight);
		}
		listView.setLayoutParams(params);

	}

	/**
	 * Sizes the list to show every row without scrolling: the sum of the item heights plus one
	 * divider between each pair of rows. Three 50px rows with a 2px divider give 150 + 4 = 154.
	 * Without an adapter, nothing changes.
	 */
	public void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int adaCount = listAdapter.getCount();
		
		for (int i = 0; i < adaCount; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);

	}

	/**
	 * One listener serves three views and switches on the clicked view's id. Any other id falls
	 * through with no effect.
	 */
	private void setListener() {
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.openLayout:
					// The full route list and the newest-entry summary (guijiNewLayout) are shown
					// alternately, never both at once.
					if (listView.getVisibility() == View.GONE) {
						listView.setVisibility(View.VISIBLE);
						openTv.setText("点击收起");
						openIv.setImageResource(R.drawable.ic_arrow_blue_up);
						findViewById(R.id.guijiNewLayout).setVisibility(View.GONE);
					} else {
						listView.setVisibility(View.GONE);
						openTv.setText("点击展开");
						openIv.setImageResource(R.drawable.ic_arrow_blue_down);
						findViewById(R.id.guijiNewLayout).setVisibility(View.VISIBLE);
					}
					break;
				case R.id.operationBtn:
					// isPay was set in judgeBtnStatus. For common records a false value leads to
					// cancleOrder(null), which returns at once.
					if (isPay) {
						pay();
					} else {
						cancleOrder(orderNo);
					}
					break;
				// 子母件详情中底部的展开更多条目
				case R.id.ll_open:

					// Expands or collapses the list of the other pieces. When collapsed, the label
					// offers to show all pieces rather than just "expand".
					if (ll_zi_detail.getVisibility() == View.GONE) {
						ll_zi_detail.setVisibility(View.VISIBLE);
						tv_open.setText("点击收起");
						iv_open.setImageResource(R.drawable.ic_arrow_blue_up);
					} else {
						ll_zi_detail.setVisibility(View.GONE);
						tv_open.setText("点击显示全部");
						iv_open.setImageResource(R.drawable.ic_arrow_blue_down);
					}
					break;
				}
			}
		};
		this.openLayout.setOnClickListener(l);
		this.operationBtn.setOnClickListener(l);
		// 子母件详情中底部的展开更多的点击事件
		this.ll_open.setOnClickListener(l);
	}

	/**
	 * An orderStatus containing "WAIT" turns the button into a cancel button. Otherwise the
	 * inherited judgePayStatus decides whether it becomes a pay button, with isExpVitrualSales
	 * passed before isSalesDepartment. If judgePayStatus throws, only the stack trace is printed,
	 * and both the button and isPay stay as they were.
	 */
	public void judgeBtnStatus(String orderStatus, String refund,
			String paymentStatus, String paymentType, String transportMode,
			String isSalesDepartment, String isExpVitrualSales) {
		if (StringTool.isNotNull(orderStatus)
				&& orderStatus.contains("WAIT")) {
			operationBtn.setVisibility(View.VISIBLE);
			operationBtn.setText("撤销订单");
			isPay = false;
		} else {
			try {
				if (judgePayStatus(this.waybillId, refund, paymentStatus,
						paymentType, transportMode, isExpVitrualSales,
						isSalesDepartment)) {
					isPay = true;
					operationBtn.setText("立即支付");
					operationBtn.setVisibility(View.VISIBLE);
				} else {
					operationBtn.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the server for payment details, using CommonTool.isLogin() as the first argument. The
	 * first PayBean in the reply gets the two city names from the Intent and opens PayActivity. An
	 * empty list does nothing, and an empty body shows an error toast.
	 */
	public void pay() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("waybill_no", waybillId);

		progressLayout.setVisibility(View.VISIBLE);
		HttpUtil.get(CommonTool.isLogin(), "/order/payment_check.jspa", params,
				new MyTextHttpResponseHandler() {

					@Override
					public void success(String detail) {
						progressLayout.setVisibility(View.GONE);
						if (StringTool.isNotNull(detail)) {
							ArrayList<PayBean> payBeans = (ArrayList<PayBean>) JsonUtil
									.paraseObject(
											detail,
											new TypeToken<ArrayList<PayBean>>() {
											}.getType());
							if (payBeans != null && payBeans.size() > 0) {
								PayBean payBean = payBeans.get(0);
								payBean.sendCity = sendCity;
								payBean.receiveCity = receiveCity;
								Intent intent = new Intent(
										RecordSendDetailActivity.this,
										PayActivity.class);
								intent.putExtra("payBean", payBean);
								// Request code 1. This class has no onActivityResult, so onResume
								// reads PayActivity.isRefresh instead.
								RecordSendDetailActivity.this
										.startActivityForResult(intent, 1);
							}
						} else {
							showToast("系统开小差,请稍后重试");
						}
					}

					@Override
					public void failure() {
						progressLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Returns at once for an empty order number. A reply of "true", in any case, counts as success
	 * and hides the button. Any other non-empty reply shows a failure toast, and an empty reply
	 * only hides the progress overlay.
	 */
	public void cancleOrder(final String orderNo) {
		if (StringTool.isNotNull(orderNo) == false) {
			return;
		}
		progressLayout.setVisibility(View.VISIBLE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_no", orderNo);
		HttpUtil.get(true, "/order/cancel.jspa", params,
				new MyTextHttpResponseHandler() {

					@Override
					public void success(String detail) {
						progressLayout.setVisibility(View.GONE);
						if (StringTool.isNotNull(detail)) {
							if ("true".equalsIgnoreCase(detail)) {
								showToast("订单取消成功");
								isCancelOrder = true;
								operationBtn.setVisibility(View.GONE);
							} else {
								showToast("订单取消失败");
							}
						}
					}

					@Override
					public void failure() {
						progressLayout.setVisibility(View.GONE);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after it is read, so the pay button is hidden once for each time it
		// is raised.
		if (PayActivity.isRefresh) {
			operationBtn.setVisibility(View.GONE);
			PayActivity.isRefresh = false;
		}
	}

	@Override
	public void imgFininsh(int tag, Bitmap result) {
		switch (tag) {
		case 1:
			orderDetailBeans.get(0).receiveEmployee.portraitBitmap = result;
			break;
		case 2:
			orderDetailBeans.get(0).sendEmployee.portraitBitmap = result;
			break;
		case 3:
			orderDetailBeans.get(1).receiveEmployee.portraitBitmap = result;
			break;
		case 4:
			orderDetailBeans.get(1).sendEmployee.portraitBitmap = result;
			break;
		}
		adapter.notifyDataSetChanged();
	}

}
