/*
 * Fills public_posted_list_item rows from the PostedWaybillModel list it was given. It keeps that
 * same list object, so changes the fragment makes appear after notifyDataSetChanged. getView
 * reuses convertView when one is passed and fills in the date, receiver, order and waybill
 * numbers, status and route. It then decides whether the payment label and its caption are shown.
 */
package com.brilarix.ecappactivites.order;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappdatamodel.PostedWaybillModel;
import com.brilarix.ecapphelper.AppHelper;

import java.util.ArrayList;

public class PostedListAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself, not a copy; getCount and getView read it live.
     */
    public ArrayList<PostedWaybillModel> dataSources;
    private Context context;
    
    public PostedListAdapter(Context context, ArrayList<PostedWaybillModel> dataSources) {
            this.dataSources = dataSources;
            this.context = context;
    }
    
    public int getCount() {
        return dataSources.size();
    }

    public Object getItem(int position) {
        return dataSources.get(position);
    }

    /**
     * The row id is just the position, so ids follow the rows when items are removed.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.public_posted_list_item, null);
        }
        PostedWaybillModel model = dataSources.get(position);

        // 日期
        TextView date = (TextView) convertView.findViewById(R.id.postedItem_date);
        // CreateDate is stored as a double time and turned into text by AppHelper.
        date.setText(AppHelper.doubleTimeToString(model.CreateDate, "yyyy-MM-dd HH:mm"));
        // 收件人
        TextView name = (TextView) convertView.findViewById(R.id.postedItem_name);
        name.setText(model.ReceiverCustName);
        // 订单号
        TextView orderNum = (TextView) convertView.findViewById(R.id.postedItem_orderNum);
        orderNum.setText(String.format("订单号：%s", model.OrderNumber));
        // 运单号
        TextView waybillNum = (TextView) convertView.findViewById(R.id.postedItem_waybillNum);
        waybillNum.setText(String.format("运单号：%s", model.WaybillNumber));
        // 状态
        TextView status = (TextView) convertView.findViewById(R.id.postedItem_status);
        status.setText(AppHelper.getString(model.OrderStatus));
        // 线路
        TextView line = (TextView) convertView.findViewById(R.id.postedItem_line);
        // Route shown as ContactCity-ReceiverCustCity, for example "A-B".
        line.setText(String.format("%s-%s", model.ContactCity, model.ReceiverCustCity));
        
        // The label and caption are hidden when ReciveMoneyAmount is above 0, WaybillNumber is
        // empty, or TransportMode is PLF or AF. They are also hidden for RCP or PACKAGE with
        // PaymentType FC when isExpVitrualSales is Y, or when both it and isSalesDepartment are N.
        // For example, RCP with FC, N and Y, a zero amount and a waybill number keeps them
        // visible. The string fields reached must not be null, since equals is called on them.
        TextView payState = (TextView)convertView.findViewById(R.id.tex_pay_post_state); //支付状态
        
        //判断是否要支付，修改支付状态
        if((model.ReciveMoneyAmount > 0.0) ||model.WaybillNumber.equals("")||
        		model.TransportMode.equals("PLF")||model.TransportMode.equals("AF")||
        		(model.TransportMode.equals("RCP") && model.PaymentType.equals("FC")&&(model.isExpVitrualSales.equals("Y") || (model.isExpVitrualSales.equals("N") && model.isSalesDepartment.equals("N"))))||
        		(model.TransportMode.equals("PACKAGE") && model.PaymentType.equals("FC")&&(model.isExpVitrualSales.equals("Y") || (model.isExpVitrualSales.equals("N") && model.isSalesDepartment.equals("N")))))
        {
        	//设置不可见
        	payState.setVisibility(View.GONE);
        	 TextView line_post=(TextView)convertView.findViewById(R.id.tex_pay_post_state_tex);
        	 line_post.setVisibility(View.GONE);
        }else{
        	// Both branches set visibility because a reused row may still have the other state.
        	payState.setVisibility(View.VISIBLE);
       	 	TextView line_post=(TextView)convertView.findViewById(R.id.tex_pay_post_state_tex);
       	 	line_post.setVisibility(View.VISIBLE);
       	 	
        }
        
        
        // Status 0 is unpaid and shown in red. Status 10 is paid, 20 failed and 30 cancelled. Any
        // other value shows no text.
        switch (model.paymentStatus) {
		case 0:
			payState.setText("未支付");
			payState.setTextColor(Color.RED);
			break;
		case 10:
			payState.setText("已支付");
			payState.setTextColor(Color.BLACK);
			break;
		case 20:
			payState.setText("失败");
			payState.setTextColor(Color.BLACK);
			break;
		case 30:
			payState.setText("取消");
			payState.setTextColor(Color.BLACK);
			break;

		default:
			// Clearing the text stops a reused row from keeping an older status.
			payState.setText("");
			payState.setTextColor(Color.BLACK);
			break;
		}
        

        return convertView;
    }

}
