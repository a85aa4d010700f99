/*
 * Shows one row per HashMap of strings, reading the keys time, rightText, waybillNum, city1, city2
 * and status for every row. The int type given at construction decides which optional parts of the
 * row appear: the order-number section, the money section with the daishou and daofu values, the
 * consignee name, and an icon driven by waybillType. getView inflates or reuses a row, fills the
 * common fields, then applies the type-specific visibility. The list is fixed at construction and
 * has no setter.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 适配器
 * 
 */
public class RecordListAdapter extends BaseAdapter {
	private Context context = null;
	private int type;
	private boolean isShowOrderNo;
	private ArrayList<HashMap<String, String>> datas;

	public RecordListAdapter(Context context, int type, ArrayList<HashMap<String, String>> datas, boolean isShowOrderNo){
		this.context = context;
		this.type = type;
		this.isShowOrderNo = isShowOrderNo;
		this.datas = datas;  
	}


	/**
	 * Calls size directly, so datas must be non-null.
	 */
	public int getCount() {
		return datas.size();

	}


	public Object getItem(int position) {
		return datas.get(position);
	}


	/**
	 * The position doubles as the id, so ids follow row order rather than the data.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		 ViewHolder item;
		 
		if (convertView == null){
			// Inflating with the parent and attachToRoot false gives the row the parent's layout
			// params; the list attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_recordlist_item, parent,false);

			item = new ViewHolder();
			item.timeTv = (TextView)convertView.findViewById(R.id.timeTv);
			item.otherTv = (TextView)convertView.findViewById(R.id.otherTv);
			item.waybillNumTv = (TextView)convertView.findViewById(R.id.waybillNumTv);
			item.cityTv1 = (TextView)convertView.findViewById(R.id.cityTv1);
			item.cityTv2 = (TextView)convertView.findViewById(R.id.cityTv2);
			item.statuTv = (TextView)convertView.findViewById(R.id.statuTv);

			item.orderIdLayout = (LinearLayout)convertView.findViewById(R.id.orderIdLayout);
			item.orderNumTv = (TextView)convertView.findViewById(R.id.orderNumTv);

			item.moneyLayout = (LinearLayout)convertView.findViewById(R.id.moneyLayout);
			item.daishouTv = (TextView)convertView.findViewById(R.id.daishouTv);
			item.daofuTv = (TextView)convertView.findViewById(R.id.daofuTv);
			item.tv_consignee_name = (TextView)convertView.findViewById(R.id.tv_consignee_name);
			item.iv_zimu = (ImageView) convertView.findViewById(R.id.iv_zimu);

			convertView.setTag(item);
		}else{
			item = (ViewHolder) convertView.getTag();
		}

		// map stays null when the list is empty, and the later branches test it before reading
		// order or money values.
		HashMap<String, String> map = null;
		if(datas != null && datas.size() > 0) {
			map = datas.get(position);
			item.timeTv.setText(map.get("time"));
			item.otherTv.setText(map.get("rightText"));
			item.waybillNumTv.setText(map.get("waybillNum"));
			item.cityTv1.setText(map.get("city1"));
			item.cityTv2.setText(map.get("city2"));
			item.statuTv.setText(map.get("status"));
		}

		// Type 2 shows the order-number section and hides the money section, the consignee name
		// and the icon.
		if(type == 2){
			item.orderIdLayout.setVisibility(View.VISIBLE);
			item.moneyLayout.setVisibility(View.GONE);
			item.tv_consignee_name.setVisibility(View.GONE);
			item.iv_zimu.setVisibility(View.GONE);
			if(map != null)
				item.orderNumTv.setText(map.get("orderNum"));
		}else{
			// Every type sets the order section's visibility explicitly, so a reused row never
			// keeps the state it had before.
			item.orderIdLayout.setVisibility(View.GONE);
		}

		if(type == 0){ //0是收藏的详情  1是消息推送的详情 2是下单失败的详情
			
			
			// The icon appears for any waybillType other than "normal". The map must hold that
			// key, because equals is called on the returned value; for example "normal" leads to
			// GONE.
			if(map != null && !map.get("waybillType").equals("normal"))
				item.iv_zimu.setVisibility(View.VISIBLE);
			else
				item.iv_zimu.setVisibility(View.GONE);
			
			item.moneyLayout.setVisibility(View.GONE);
			item.tv_consignee_name.setVisibility(View.GONE);
		
			
		}else if(type == 1){
			// Type 1 hides otherTv and shows the same rightText value in the consignee view, next
			// to the now visible money section.
			item.otherTv.setVisibility(View.GONE);
			
			if(map != null && !map.get("waybillType").equals("normal"))
				item.iv_zimu.setVisibility(View.VISIBLE);
			else
				item.iv_zimu.setVisibility(View.GONE);
			
			item.moneyLayout.setVisibility(View.VISIBLE);
			item.tv_consignee_name.setVisibility(View.VISIBLE);
			item.tv_consignee_name.setText(map.get("rightText"));
			
			// The daishou and daofu entries fill the two text views inside the money section.
			if(map != null){
				item.daishouTv.setText(map.get("daishou"));
				item.daofuTv.setText(map.get("daofu"));
			}
			
		}

		return convertView;
	}


	/**
	 * Holds the row's views. The order and money sections are LinearLayouts that are toggled as
	 * whole groups.
	 */
	private class ViewHolder{
		TextView timeTv;
		TextView otherTv;
		TextView waybillNumTv;
		TextView cityTv1;
		TextView cityTv2;
		TextView statuTv;

		LinearLayout orderIdLayout;
		TextView orderNumTv;

		LinearLayout moneyLayout;
		TextView daishouTv;
		TextView daofuTv;
		//收件人
		TextView tv_consignee_name;

		ImageView iv_zimu;		
	}

}
