/*
 * Lists ZiMuDetail waybill entries, each row showing its number and an icon chosen by waybillType.
 * The list is given once at construction, and no method replaces it.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.ZiMuDetail;

import java.util.ArrayList;

/**
 * <p>Title: ZiMuDetailListAdapter.java</p> 
 * <p>Description: 展示子母单详情</p> 
 */
public class ZiMuDetailListAdapter extends BaseAdapter {
	
	private ArrayList<ZiMuDetail> ziMuDetailBeans;
	private Context context = null;
	
	public ZiMuDetailListAdapter(ArrayList<ZiMuDetail> ziMuDetailBeans,
			Context context) {
		super();
		this.ziMuDetailBeans = ziMuDetailBeans;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows an empty list instead of throwing.
		return ziMuDetailBeans == null ? 0 : ziMuDetailBeans.size();
	}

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
		ViewHolder holder;
		// Inflates and looks up the views only for new rows; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.listitem_zimu_detail, null);
			holder.tv_waybill_num = (TextView) convertView.findViewById(R.id.tv_waybill_num);
			holder.iv_zimu = (ImageView) convertView.findViewById(R.id.iv_zimu);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		ZiMuDetail ziMuDetail = ziMuDetailBeans.get(position);
		holder.tv_waybill_num.setText("运单编号："+ziMuDetail.number);
		// Only the exact string "parent" gets icon_mu; any other type, including null, gets
		// icon_zi.
		if("parent".equals(ziMuDetail.waybillType)){
			holder.iv_zimu.setImageResource(R.drawable.icon_mu);
		}else{
			holder.iv_zimu.setImageResource(R.drawable.icon_zi);
		}
		
		
		return convertView;
	}
	
	public class ViewHolder {
		public ImageView iv_zimu;
		public TextView tv_waybill_num;
	}

}
