/*
 * Renders an order's tracking timeline with one row per OrderDetailRecordBean. orderDetailBeans
 * supplies up to two detail entries (index 0 and 1), whose employee data is attached to rows whose
 * remark contains a fixed delivery keyword or whose status_name contains receive1 or receive2.
 * getView resets each row's visibility, styles the first row and the last divider, then bindData
 * picks the status icon, the text and the contact views. dealRemark parses an employee name and
 * phone out of a remark and writes them into an entry's sendEmployee, which bindData reads right
 * after. firstSendPosition lives across getView calls and decides which detail entry a delivery
 * row uses.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.EmployeeBean;
import com.brilarix.dpapp.domain.OrderDetailBean;
import com.brilarix.dpapp.domain.OrderDetailRecordBean;
import com.brilarix.dpapp.domain.UserCommentSendBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.tool.util.LogUtil;

import java.util.ArrayList;

/**
 * 适配器
 * 
 */
public class SearchDetailListAdapter extends BaseAdapter {
	private Context context = null;
	private String orderId;

	/**
	 * These initial lists are replaced by the constructor's arguments, so the adapter works on the
	 * caller's own lists.
	 */
	private ArrayList<OrderDetailBean> orderDetailBeans = new ArrayList<OrderDetailBean>();
	private ArrayList<OrderDetailRecordBean> orderDetailRecordBeans = new ArrayList<OrderDetailRecordBean>();

	/** 用于标注是否属于首次 派送人信息行 如果有多条派送的位置时 加载信息用*/
	private int firstSendPosition = -1;

	public SearchDetailListAdapter(Context context,	String orderId, 
			ArrayList<OrderDetailBean> orderDetailBeans,ArrayList<OrderDetailRecordBean> orderDetailRecordBeans) {
		this.context = context;
		this.orderId = orderId;
		this.orderDetailBeans = orderDetailBeans;
		this.orderDetailRecordBeans = orderDetailRecordBeans;
	}

	
	/**
	 * The row count comes only from the tracking records; the detail beans are read by index in
	 * bindData.
	 */
	public int getCount() {
		orderDetailBeans.size();
		
		return orderDetailRecordBeans.size();
	}

	
	public Object getItem(int position) {
		orderDetailBeans.get(0);
		return orderDetailRecordBeans.get(position);
	}

	
	/**
	 * The row position is used directly as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder item;

		if (convertView == null){
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listitem_searchdetail_item, parent, false);

			item = new ViewHolder();

			item.timeTv = (TextView)convertView.findViewById(R.id.timeTv);
			item.peopleIcon = (ImageView)convertView.findViewById(R.id.peopleIcon);
			item.guijiTv = (TextView)convertView.findViewById(R.id.guijiTv);
			item.phoneTv = (TextView)convertView.findViewById(R.id.phoneTv);
			item.phoneTip = (TextView)convertView.findViewById(R.id.phoneTip);

			item.statusIv = (ImageView)convertView.findViewById(R.id.statusIv);
			item.leftLine = (LinearLayout)convertView.findViewById(R.id.leftLine);
			item.bottomLine = (LinearLayout)convertView.findViewById(R.id.bottomLine);

			convertView.setTag(item);
		}else{
			item = (ViewHolder) convertView.getTag();
		}

			// Rows are reused and bindData only switches views on selectively, so every bind first
			// resets them to a default state.
			convertView.setVisibility(View.VISIBLE);
			
			item.peopleIcon.setVisibility(View.GONE);
			item.phoneTv.setVisibility(View.GONE);
			item.phoneTip.setVisibility(View.GONE);
			item.timeTv.setVisibility(View.VISIBLE);

			// The first row's vertical timeline line starts 10dp below the top and its texts use
			// the highlight color. Other rows get a full-height line and gray text. Both cases set
			// new params because a reused row may carry either style.
			if(position == 0){
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UiTool.dpToPx(context, 1), LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				lp.setMargins(0, UiTool.dpToPx(context, 10), 0, 0);
				item.leftLine.setLayoutParams(lp);
				item.timeTv.setTextColor(context.getResources().getColor(R.color.yellow_button));
				item.guijiTv.setTextColor(context.getResources().getColor(R.color.yellow_button));
			}else{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UiTool.dpToPx(context, 1), LayoutParams.MATCH_PARENT);
				lp.gravity = Gravity.CENTER;
				lp.setMargins(0, 0, 0, 0);
				item.leftLine.setLayoutParams(lp);
				item.timeTv.setTextColor(context.getResources().getColor(R.color.gray_text));
				item.guijiTv.setTextColor(context.getResources().getColor(R.color.gray_text));
			}

			/** 判断是否是最后一条信息  是 则 隐藏最后的分割线*/
			if(position == (orderDetailRecordBeans.size()-1)){
				item.bottomLine.setVisibility(View.GONE);
			}else{
				item.bottomLine.setVisibility(View.VISIBLE);
			}
			
			// Data binding runs after the defaults so that its visibility changes take effect.
			bindData(position, convertView, item);
		return convertView;
	}

	/**
	 * Fills a row only when both lists exist. It picks the status icon from the remark and the
	 * date, then chooses employee data for delivery or pickup rows, and finally shows contact
	 * details and a click handler for the phone when an employee is found.
	 */
	private void bindData(int position, View convertView, ViewHolder item) {
		if(orderDetailBeans != null && orderDetailRecordBeans!= null){
			
			//表示明细和跟踪信息都有的情况下才会加载数据
			OrderDetailRecordBean orderDetailRecordBean = orderDetailRecordBeans.get(position);
			
			
			//正常获取数据
			item.timeTv.setText(StringTool.parseDateToString(orderDetailRecordBean.date, "MM-dd HH:mm:ss"));

			// Stays null for plain tracking rows, which hides the phone views further down. type
			// records pickup (0) or delivery (1) for the comment bean.
			EmployeeBean employeeBean = null;
			String actionStr = "";
			String empId = "";
			boolean isCanComment = false;
			int type = 0;// 0为 上门揽件情况下；1为派送途中情况下

			// A record without a remark gets no icon and blank text.
			if(StringTool.isNotNull(orderDetailRecordBean.remark)){

				// 当跟踪信息中包含 "签收" 时, 不管是不是第一条信息 一概使用完成图标
				if(orderDetailRecordBean.remark.contains("签收")){
					item.statusIv.setImageResource(R.drawable.ic_search_guiji_finish);
				}else{
					// 非 "签收" 情况下
					if(position == 0){ //是第一条记录时, 显示最新图标
						// For other rows the day icon requires a positive date and a day that
						// differs from the previous row's, as judged by CommonTool.judgeSameDay;
						// otherwise the dot icon is used.
						item.statusIv.setImageResource(R.drawable.ic_search_guiji_new);
					}else if(position > 0 && orderDetailRecordBean.date > 0 && 
							!CommonTool.judgeSameDay(orderDetailRecordBean.date, orderDetailRecordBeans.get(position-1).date)){  
						//跟踪日期信息不为空, 并且当条跟踪信息和上一条不是同一天时 , 显示日期图标
						item.statusIv.setImageResource(R.drawable.ic_search_guiji_day);
					}else{
						item.statusIv.setImageResource(R.drawable.ic_search_guiji_dot); // 正常显示点点图标
					}
				}

				// 如果有多条派送的位置时 用firstSendPosition加载信息
				if(orderDetailRecordBean.remark.contains("派送中")){
					
					type = 1;
					actionStr = " 正在为您派送";

					// The first delivery row that binds claims entry 0 and records its position.
					// Any other delivery row uses entry 1 only if it exists; otherwise
					// employeeBean stays null and the contact views are hidden below.
					if(firstSendPosition >= 0 && firstSendPosition != position){ //如果已经加载过了

						if(orderDetailBeans.size() > 1){
							// The parse must come before sendEmployee is read, because it writes
							// the name and phone into that same object.
							dealRemark(orderDetailRecordBean.remark, 1);

							employeeBean = orderDetailBeans.get(1).sendEmployee;
							empId = orderDetailBeans.get(1).sender_employee_id;
							isCanComment = isCanLoadSendEmp(orderDetailBeans.get(1).trance_type);
						}
					}else{
						dealRemark(orderDetailRecordBean.remark, 0); 

						employeeBean = orderDetailBeans.get(0).sendEmployee;
						empId = orderDetailBeans.get(0).sender_employee_id;
						firstSendPosition = position;
						isCanComment = isCanLoadSendEmp(orderDetailBeans.get(0).trance_type);
					}

					// These are shown optimistically; the later branch hides the phone views again
					// when no employee was found.
					item.phoneTv.setVisibility(View.VISIBLE);
					item.phoneTip.setVisibility(View.VISIBLE);
					item.peopleIcon.setVisibility(View.VISIBLE);

					item.guijiTv.setText("德邦工作人员 "+actionStr);

				}else if (orderDetailRecordBean.status_name.contains("receive1")){

					type = 0;
					item.timeTv.setVisibility(View.GONE);
					item.phoneTv.setVisibility(View.VISIBLE);
					item.phoneTip.setVisibility(View.VISIBLE);
					item.peopleIcon.setVisibility(View.VISIBLE);

					// receive1 rows take the fetcher id and receiveEmployee from entry 0, and
					// receive2 rows take them from entry 1. Both expect status_name to be
					// non-null.
					empId = orderDetailBeans.get(0).fetcher_employee_id;
					isCanComment = isCanLoadSendEmp(orderDetailBeans.get(0).trance_type);
					actionStr = " 将上门取件";
					employeeBean = orderDetailBeans.get(0).receiveEmployee;

					item.guijiTv.setText("德邦工作人员 "+actionStr);

				}else if (orderDetailRecordBean.status_name.contains("receive2")){

					type = 0;
					item.timeTv.setVisibility(View.GONE);

					item.phoneTv.setVisibility(View.VISIBLE);
					item.phoneTip.setVisibility(View.VISIBLE);
					item.peopleIcon.setVisibility(View.VISIBLE);
					// Reads entry 1 directly, so orderDetailBeans must hold at least two entries
					// whenever a receive2 record is present.
					empId = orderDetailBeans.get(1).fetcher_employee_id;
					isCanComment = isCanLoadSendEmp(orderDetailBeans.get(1).trance_type);
					actionStr = " 将上门取件";
					employeeBean = orderDetailBeans.get(1).receiveEmployee;

					item.guijiTv.setText("德邦工作人员 "+actionStr);
				}else{//正常跟踪信息
					item.guijiTv.setText(orderDetailRecordBean.remark);
				}
			}else{
				item.statusIv.setImageDrawable(null);
				item.guijiTv.setText("");
			}

			/** 如果有员工信息时 显示联系人信息 */
			if(employeeBean != null){
				// The phone is captured in a final local so the click handler dials the number of
				// the row it was bound for.
				final String phone = employeeBean.mobile_phone;
				item.phoneTv.setText(phone);
				item.phoneTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						UiTool.showCallDialog(context,"联系快递员",phone);
					}
				});
				// Replaces the generic text with one that puts the employee's name before the
				// action text.
				item.guijiTv.setText("德邦工作人员 "+employeeBean.name + actionStr);

				if(employeeBean.portraitBitmap != null){
					item.peopleIcon.setImageBitmap(employeeBean.portraitBitmap);
				}else{
					item.peopleIcon.setImageResource(R.drawable.ic_default_employee);
				}

				// A comment bean is built only when the transport type is accepted and an employee
				// id exists; its createDate is the tracking record's date as a string.
				if(isCanComment && StringTool.isNotNull(empId)){
					UserCommentSendBean userCommentSendBean = new UserCommentSendBean();
					
					userCommentSendBean.billNumber = orderId;
					userCommentSendBean.type = type;
					userCommentSendBean.empId = empId;
					userCommentSendBean.createDate = orderDetailRecordBean.date + ""; //这里的日期是指信息记录的时间  即是跟踪时间
					employeeComment(convertView,userCommentSendBean);  //增加点击评价时 评价的信息  包括 运单号 员工号 评价类型  0为上门揽件情况下中；1为派送途中
				}
			}else{
				item.phoneTv.setVisibility(View.GONE);
				item.phoneTip.setVisibility(View.GONE);
			}
			
		}
		
	}
	
	public void employeeComment(View v,UserCommentSendBean userCommentSendBean){
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

	/**
	 * 处理跟踪信息中的 派送员工信息 
	 * 
	 * @param str
	 * @param type 0 派送第一条信息 ； 1 派送第二条信息
	 * 
	 * 将remark中含有的员工姓名 及其 联系电话添加到 orderDetailBeans中
	 */
	public void dealRemark(String str, int type) {
		// Takes the text after the first half-width or full-width opening parenthesis and splits
		// it on a comma, trying the full-width comma when fewer than two parts come out. Example:
		// "x(A:B,C:123)" gives "A:B,C:123)", then ["A:B","C:123)"], so name "B" and phone "123". A
		// part without a colon gives "". The result is written into the sendEmployee of entry
		// type, which must be non-null.
		LogUtil.logMsg("tt", str+"===="+type);
		
		if(str.contains("(")){
			str = str.substring(str.indexOf("(")+1);
		}else if(str.contains("（")){
			str = str.substring(str.indexOf("（")+1);
		}
	
		String[] remarks = str.split(",");
		
		//如果没有解析出数据来
		if(remarks == null || remarks.length < 2){
			remarks = str.split("，");
		}
		
		if(remarks != null && remarks.length >= 2){
			System.out.println(remarks[0]+"==="+remarks[1]);
			
			String name = "";
			if(remarks[0].contains(":")){
				name = remarks[0].substring(remarks[0].indexOf(":") + 1);
			}else if(remarks[0].contains("：")){
				name = remarks[0].substring(remarks[0].indexOf("：") + 1);
			}
			
			String phone = "";
			if(remarks[1].contains(":")){
				phone = remarks[1].substring(remarks[1].indexOf(":") + 1);
			}else if(remarks[1].contains("：")){
				phone = remarks[1].substring(remarks[1].indexOf("：") + 1);
			}
			
			if(phone.contains(")")){
				phone = phone.substring(0, phone.indexOf(")"));
			}else if(phone.contains("）")){
				phone = phone.substring(0, phone.indexOf("）"));
			}
			
			orderDetailBeans.get(type).sendEmployee.name = name;
			orderDetailBeans.get(type).sendEmployee.mobile_phone = phone;
		}
	}
	
	
	
	/**
	 * 根据运输类型 判断是否需要加载员工信息
	 * 
	 * @param trance_type 运输类型
	 * @return boolean true 需要加载  false 不需要加载
	 */
	public boolean isCanLoadSendEmp(String trance_type){

		// A null or empty type returns false; otherwise the trimmed value must exactly equal one
		// of two fixed literals.
		if(StringTool.isNotNull(trance_type) && ("标准快递".equals(trance_type.trim()) || 
				"3.60特惠件".equals(trance_type.trim()))){
			return true;
		}

		return false;
	}

	/**
	 * Caches the row's views. leftLine is the vertical timeline segment and bottomLine is the
	 * divider hidden on the last row.
	 */
	private class ViewHolder{
		TextView timeTv;
		ImageView peopleIcon;//头像
		TextView guijiTv;
		
		TextView phoneTv;
		TextView phoneTip;

		ImageView statusIv;

		LinearLayout leftLine;
		LinearLayout bottomLine;
	}

}
