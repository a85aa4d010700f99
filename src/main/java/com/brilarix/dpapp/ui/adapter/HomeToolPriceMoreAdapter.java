/*
 * Binds HomeToolPriceBean records to rows of the home_tool_price_more_adapter layout. The adapter
 * fills four text views per row from shippingMode, priceList, shippingPrice and daysCost. Data
 * arrives through setList, which stores the list reference and triggers a redraw; getCount treats
 * a missing list as zero rows. Rows are recycled through a ViewHolder stored in the row's tag, and
 * every field is written on each bind, so reused rows show only the current bean's values.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.HomeToolPriceBean;

import java.util.List;

public class HomeToolPriceMoreAdapter extends BaseAdapter{
	
	private List<HomeToolPriceBean> list;
	private Context context;
	private ViewHolder holder;
	
	public HomeToolPriceMoreAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Stores the list by reference and notifies the view so it calls getCount and getView again.
	 */
	public void setList(List<HomeToolPriceBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	
	/**
	 * Expects a non-null list and a valid position, since it indexes directly.
	 */
	public HomeToolPriceBean getBean(int position){
		return list.get(position);
	}
	
	public List<HomeToolPriceBean> getList(){
		return list;
	}
	@Override
	public int getCount() {
		return list== null ? 0 : list.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// A new row is inflated only when there is none to reuse; otherwise the cached holder
		// comes from the tag.
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_tool_price_more_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		HomeToolPriceBean bean = list.get(position);
		
		// Empty or null shippingMode falls back to a fixed placeholder literal; the other three
		// fields fall back to "" so stale text from a reused row is cleared.
		if (bean.shippingMode!=null&&bean.shippingMode.length()>0) {
			holder.name.setText(bean.shippingMode); 
		}else{
			holder.name.setText("标题跑掉了");
		}
		
		if (bean.priceList!=null&&bean.priceList.length()>0) {
			holder.price.setText(bean.priceList);
		}else{
			holder.price.setText("");
		}
		
		if (bean.shippingPrice!=null&&bean.shippingPrice.length()>0) {
			// shippingPrice goes into the view found under R.id.more_state, which the holder calls
			// start.
			holder.start.setText(bean.shippingPrice);
		}else{
			holder.start.setText("");
		}
		
		if (bean.daysCost!=null&&bean.daysCost.length()>0) {
			holder.time.setText(bean.daysCost);
		}else{
			holder.time.setText("");
		}
		
		return convertView;
	}
	
	/**
	 * Holds the four text views of one row so getView avoids repeated findViewById calls.
	 */
	class ViewHolder{
		
		private TextView name;
		private TextView price;
		private TextView start;
		private TextView time;
		
		
		public ViewHolder(View view){
			
			name = (TextView) view.findViewById(R.id.more_name);
			time = (TextView) view.findViewById(R.id.more_time);
			price = (TextView) view.findViewById(R.id.more_price);
			start = (TextView) view.findViewById(R.id.more_state);
		}
	}
}
