/*
 * Shows one page of comment tag labels, at most size of them, taken from the full list with
 * wraparound by page. In edit mode (isBoolean false), each tap toggles a bean's isPressed flag and
 * keeps pressed beans in addList, up to five, and getCommentList returns that selection. In
 * display mode every label is selected and shows the tag's total count. setCountSize, setPage and
 * setIsBoolean only store values, so they take effect on the next redraw.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.UserCommentDetailsLabelBean;
import com.brilarix.dpapp.tool.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCommentDetailsLabelAdapter extends BaseAdapter{
	private Context context;
	private List<UserCommentDetailsLabelBean> list;
	private List<UserCommentDetailsLabelBean> addList ;
	public List<UserCommentDetailsLabelBean> getCommentList(){
		return addList;
	}
	private ViewHolder holder;
	private int size;
	private int page;
	private boolean isBoolean;
	
	public UserCommentDetailsLabelAdapter(Context context){
		this.context = context;
	}
	
	/**
	 * Replacing the list also starts a new empty addList, so any earlier selection is dropped from
	 * the returned list.
	 */
	public void setList(List<UserCommentDetailsLabelBean> list){
		this.list = list;
		addList= new ArrayList<UserCommentDetailsLabelBean>();
		notifyDataSetChanged();
	}
	
	public void setCountSize(int size){  //设置按钮显示个数
		this.size = size;
	}
	
	public void setPage(int page){
		this.page = page;
	}
	
	public void setIsBoolean(boolean isBoolean){
		this.isBoolean = isBoolean;
	}
	
	@Override
	public int getCount() {
		// The row count is the smaller of the list size and size. For example, 12 tags with size 5
		// give 5 rows, while 3 tags give 3.
		return list != null ?(list.size() > size ? size : list.size()): 0;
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
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.user_comment_dateils_label_adapter, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Rows start at page times the row count and wrap around the list. For example, with 12
		// tags, 5 rows and page 2, positions 0 to 4 map to indexes 10, 11, 0, 1 and 2.
		final UserCommentDetailsLabelBean bean = list.get((page * getCount() + position) % list.size());
		if(!isBoolean){
			holder.label.setText(bean.tag_name + (bean.isPressed ? "+1" : ""));
			holder.label.setSelected(bean.isPressed);
			holder.label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A new tag can be pressed only while fewer than five are held, but a pressed
					// tag can always be released.
					if(addList.size() < 5 || bean.isPressed){
						bean.isPressed = !bean.isPressed;
						if(bean.isPressed){
							addList.add(bean);
						}else{
							addList.remove(bean);
						}
						notifyDataSetChanged();
					}else{
						ToastUtil.showToast(context, "五个了，不能再多了！");
					}
				}
			});
		}else{
			// Shows total_count when it is present, and +1 otherwise.
			holder.label.setText(bean.tag_name + (bean.total_count != null ? "+" + bean.total_count : "+1"));
			holder.label.setSelected(true);
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView label;
		
		public ViewHolder(View view){
			label = (TextView)view.findViewById(R.id.label_button);
		}
	}
}
