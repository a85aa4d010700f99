/*
 * Shows logistics push messages in a list and lets the user open, mark read or delete each one.
 * getView binds each UserMessageLogisticsBean to a recycled row and attaches the click and
 * long-press listeners. A tap on a row with a waybill number calls getWayBillData, which fetches
 * the tracking trail and opens SearchDetailActivity. The first tap on an unread row also marks it
 * read, both locally and on the server. A long press confirms, then deteleHttp removes the row and
 * appends any replacement messages from the response. The context must be an Activity, in fact a
 * FragmentActivity, because it is cast for the dialog width and the loading overlay.
 */
package com.brilarix.dpapp.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.control.db.SearchHistoryDao;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.domain.UserMessageLogisticsBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyJsonHttpFailureResponseHandler;
import com.brilarix.dpapp.tool.http.MyJsonHttpUtilResponseHandler;
import com.brilarix.dpapp.tool.util.DateTimeUtil;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.brilarix.dpapp.ui.activity.home.search.SearchDetailActivity;
import com.brilarix.dpapp.ui.activity.user.message.MessageLogisticsFragment;
import com.brilarix.dpapp.ui.view.DeleteDialog;
import com.brilarix.dpapp.ui.view.load.LoadBottom;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessageLogisticsAdapter extends BaseAdapter {
	private List<UserMessageLogisticsBean> list;
	private Context context;
	/**
	 * Null when built with the one-argument constructor; after a delete it is used only if it is a
	 * MessageLogisticsFragment, to update that fragment's load footer.
	 */
	private Fragment fragment;
	private boolean isDelete;
	/**
	 * True while no tracking request is pending; getWayBillData clears it and onFinish restores
	 * it, so taps during a pending request send nothing.
	 */
	private boolean isBill = true;

	public UserMessageLogisticsAdapter(Context context) {
		this.context = context;
	}
	
	public UserMessageLogisticsAdapter(Context context,Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}
	/**
	 * Does not call notifyDataSetChanged, so the caller must refresh the view after replacing the
	 * list.
	 */
	public void setList(List<UserMessageLogisticsBean> list) {
		this.list = list;
	}

	/**
	 * Creates the backing list on first use and then appends; the argument itself must not be
	 * null, since addAll would throw.
	 */
	public void addList(List<UserMessageLogisticsBean> list) {
		if (this.list == null) {
			this.list = new ArrayList<UserMessageLogisticsBean>();
		}
		this.list.addAll(list);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	/**
	 * Rows never go through getItem or getItemId; each listener uses the bean captured in getView
	 * instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Reuses the holder stored in the view's tag when the ListView passes back a recycled row,
		// so findViewById runs only once per inflated row.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_message_logistics_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final UserMessageLogisticsBean bean = list.get(position);

		// A non-empty billNumber shows the waybill label; otherwise, including an empty string,
		// the order label with orderId is shown.
		holder.name.setText(bean.billNumber!=null&&bean.billNumber.length()>0?"运单号:"+bean.billNumber:"订单号："+bean.orderId);
		// pushDate must be a numeric string of epoch milliseconds, otherwise Long.parseLong
		// throws; the "yyyy-M-d" pattern prints month and day without leading zeros.
		holder.date.setText(DateTimeUtil.dateFormat(new Date(
				Long.parseLong(bean.pushDate)), "yyyy-M-d"));
		holder.text.setText(bean.content);

		// Only the exact string "0" counts as unread; any other value, including null, gets the
		// read icon.
		if ("0".equals(bean.isRead)) {
			holder.img.setImageResource(R.drawable.icon_user_message_logistics_hide);
		} else {
			holder.img.setImageResource(R.drawable.icon_user_message_logistics_show);
		}

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean.billNumber!=null&&bean.billNumber.length()>0) {
					getWayBillData(bean.billNumber);
				}else {
					ToastUtil.showToast(context, "未揽货，暂无轨迹信息！");
				}

				
				// The flag is set locally before the request, so the icon updates at once; if
				// readHttp fails it only logs, and the row stays marked read.
				if ("0".equals(bean.isRead)) {
					bean.isRead = "1";
					readHttp(position);
					notifyDataSetChanged();
				}

			}
		});

		holder.layout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Cancel does nothing; OK deletes the message at the position captured when this
				// row was bound.
				DeleteDialog deleteDialog = new DeleteDialog(context, R.style.gt_dialog, "删除物流消息", "确认删除物流消息？", new DeleteDialog.OnClickListening() {
					
					@Override
					public void onCancelClick() {
						
					}

					@Override
					public void onOkClick() {
						deteleHttp(position);
					}
				});
				
				deleteDialog.show();
				// The width can only be changed after show(), when the dialog window exists; it is
				// set to the full display width.
				WindowManager windowManager = ((Activity)context).getWindowManager();
		        Display display = windowManager.getDefaultDisplay();
		        WindowManager.LayoutParams lp = deleteDialog.getWindow().getAttributes();
		        lp.width = display.getWidth(); //设置宽度
		        deleteDialog.getWindow().setAttributes(lp);
				// Returning true consumes the long press, so releasing it does not fire the click
				// listener.
				return true;
			}
		});

		return convertView;
	}

	class ViewHolder {
		private TextView name;
		private TextView date;
		private TextView text;
		private ImageView img;
		private RelativeLayout layout;

		public ViewHolder(View view) {
			name = (TextView) view.findViewById(R.id.logistics_name);
			date = (TextView) view.findViewById(R.id.logistics_date);
			text = (TextView) view.findViewById(R.id.logistics_text);
			img = (ImageView) view.findViewById(R.id.logistics_img);
			layout = (RelativeLayout) view.findViewById(R.id.logistics_layout);
		}
	}

	/**
	 * Sends the message id and the current row count. On success the row is removed, and any
	 * messages in the response's detail array are appended to refill the list. When the host is a
	 * MessageLogisticsFragment, its footer is reset to pull again if messages arrived, or set to
	 * END if none did. A non-success code shows the server's message; JSON errors are only
	 * printed.
	 */
	private void deteleHttp(final int pos) {
		RequestParams params = new RequestParams();
		params.put("messageId", list.get(pos).messageId);
		params.put("page_index", list.size());// 当前页面中消息总条数
		// Casts the context, so this adapter must be hosted by a FragmentActivity.
		HttpUtil.addLoad((FragmentActivity) context);
		HttpUtil.get(true, "/tools/delLogisticsMessage.jspa", params,
				new MyJsonHttpFailureResponseHandler() {

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));

						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								ToastUtil.showToast(context, "删除成功");// 删除成功
								list.remove(pos);
								
								List<UserMessageLogisticsBean> bean = (List<UserMessageLogisticsBean>) JsonUtil.paraseObject(response.getString("detail").toString(), new TypeToken<List<UserMessageLogisticsBean>>() {
								}.getType());
								
								if(fragment != null && fragment instanceof MessageLogisticsFragment){
									MessageLogisticsFragment messageLogisticsFragment = (MessageLogisticsFragment)fragment;
									if(bean != null && bean.size() > 0){
										list.addAll(bean);
										notifyDataSetChanged();
										messageLogisticsFragment.loadBottom.setPull();
									}
									else {
										notifyDataSetChanged();
										messageLogisticsFragment.loadBottom.setPull(LoadBottom.Pull.END);
									}
								}else {
									notifyDataSetChanged();
								}
								
								
							} else {
								ToastUtil.showToast(context, response.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}

	/**
	 * Fire-and-forget: every outcome, whether success, error code, failure or bad JSON, is only
	 * logged, and the UI is not touched.
	 */
	private void readHttp(final int pos) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("messageId", list.get(pos).messageId);

		HttpUtil.post(context, true, "/tools/updateLogisticsMessage.jspa",
				params, new MyJsonHttpUtilResponseHandler() {

					@Override
					public void failure() {
						LogUtil.logMsg("设为已读", "设为已读失败！");
					}

					@Override
					public void success(JSONObject response) {
						LogUtil.logMsg("http", "http=" + JsonUtil.toJSON(response));

						try {
							String code = response.getString("code");
							if ("1000".equals(code)) {
								LogUtil.logMsg("设为已读", "设为已读成功！");
							} else {
								LogUtil.logMsg("设为已读", "设为已读失败！");
							}
						} catch (JSONException e) {
							LogUtil.logMsg("设为已读", "设为已读失败！");
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * <p>Title: getWayBillData</p> 
	 * <p>Description:根据运单号查询运单轨迹数据 </p> 
	 * @param shipping_no
	 */
	protected void getWayBillData(final String shipping_no) {
		// Built outside the guards, but filled and sent only when the number is non-blank and no
		// other request is pending.
		final RequestParams params = new RequestParams();
		if(StringTool.isNotNull(shipping_no)){
			// A second tap while a request is pending is silently ignored instead of opening a
			// second detail screen.
			if(isBill){
				isBill = false;
				params.put("shipping_no", shipping_no.trim());
				params.put("version", CommonTool.getVersionName(context));
				HttpUtil.addLoad((FragmentActivity)context);
				HttpUtil.get("/order/waybill_locus.jspa", params, new MyJsonHttpUtilResponseHandler() {
					
					// Resets the pending flag and dismisses the loading dialog, so the next tap
					// can send a request.
					@Override
					public void onFinish() {
						super.onFinish();
						isBill = true;
						LoadUtil.getInstance().cancelDialog();
					}
					
					@Override
					public void failure() {
						ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
					}

					@Override
					public void success(JSONObject response) {
						try {
							String code = response.getString("code");
							
							if ("1000".equals(code)) {
								// This local list shadows the adapter's message list; it holds the
								// tracking entries from the response.
								List<OrderDetailBean> list = (List<OrderDetailBean>) JsonUtil.paraseObject(
										response.getJSONArray("detail").toString(),
										new TypeToken<List<OrderDetailBean>>() {
										}.getType());

								if (list != null && list.size() > 0) {

									// Only a non-empty trail is saved to search history, keyed by
									// the trimmed number with the current time.
									SearchHistoryDao dbutil = new SearchHistoryDao(context);
									dbutil.add(shipping_no.trim(),new Date().getTime());
									Intent intent = new Intent(context,
											SearchDetailActivity.class);
									intent.putExtra("beans",
											(Serializable) list);
									// The untrimmed shipping_no is passed on, while the history
									// record and the request use the trimmed form.
									intent.putExtra("orderId",
											shipping_no);
									context.startActivity(intent);
								} else {
									ToastUtil.showToast(context, "没有查询到相关的运单信息");//没有查询到相关的运单信息
								}

							} else {
								ToastUtil.showToast(context, "没有查询到相关的运单信息");//没有查询到相关的运单信息
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}else{
			ToastUtil.showToast(context, "没有查询到相关的运单信息");//没有查询到相关的运单信息
		}
	}
}
