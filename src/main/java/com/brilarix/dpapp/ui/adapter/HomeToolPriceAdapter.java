/*
 * Binds a list of HomeToolPriceBean records to rows of the home_tool_price_adapter layout for a
 * list widget. Callers pass data in through setList, which stores the list and asks the view to
 * redraw; until then getCount reports zero rows. getView reuses rows through a ViewHolder kept in
 * the row's tag, fills three text views from the bean's shippingMode, transCost and countMoney
 * strings, and hides the divider on the last row. getBean and getList hand the held list back to
 * callers.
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

public class HomeToolPriceAdapter extends BaseAdapter{
	
	private Context context;
	private ViewHolder holder;
	private List<HomeToolPriceBean> list;
	
	public HomeToolPriceAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Keeps the caller's list reference as it is; notifyDataSetChanged makes the attached view
	 * rebuild its rows against it.
	 */
	public void setList(List<HomeToolPriceBean> list){
		this.list = list;
		notifyDataSetChanged();
	}
	/**
	 * Has no bounds or null check, so the position must lie within 0..getCount()-1 after setList
	 * has been called.
	 */
	public HomeToolPriceBean getBean(int position){
		return list.get(position);
	}
	
	public List<HomeToolPriceBean> getList(){
		return list;
	}
	@Override
	public int getCount() {	
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return list == null ? 0 : list.size();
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

		// A recycled row already carries its ViewHolder in its tag, so view lookups only run for
		// newly inflated rows.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.home_tool_price_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		HomeToolPriceBean bean = list.get(position);
		// A null or empty mode shows a fixed placeholder literal. The other fields are set to ""
		// instead, so a recycled row never keeps the previous row's text.
		if (bean.shippingMode!=null&&bean.shippingMode.length()>0) {
			holder.name.setText(bean.shippingMode);
		}else{
			holder.name.setText("标题跑掉了");
		}
		
		if (bean.transCost!=null&&bean.transCost.length()>0) {
			holder.time.setText(bean.transCost);
		}else{
			holder.time.setText("");
		}
		
		if (bean.countMoney!=null&&bean.countMoney.length()>0) {
			holder.price.setText(bean.countMoney);
		}else{
			holder.price.setText("");
		}
		
		// The explicit VISIBLE branch is needed because a recycled row may have been the last row
		// before. For example, with 5 items only position 4 hides its divider.
		if (position == getCount()-1) {
			holder.line.setVisibility(View.GONE);
		}else{
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Caches the four view lookups for one inflated row; line is a TextView that serves as the row
	 * divider.
	 */
	class ViewHolder{
		
		private TextView name;
		private TextView time;
		private TextView price;
		private TextView line;
		
		public ViewHolder(View view){
			name = (TextView) view.findViewById(R.id.price_name);
			time = (TextView) view.findViewById(R.id.price_time);
			price = (TextView) view.findViewById(R.id.price_price);
			line = (TextView) view.findViewById(R.id.price_line);
		}
	}
}
