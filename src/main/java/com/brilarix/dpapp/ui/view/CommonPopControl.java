/*
 * Builds full-width popup windows in one of two layouts. One is a plain list of strings that
 * reports the picked position and then closes. The other is a card for one SiteBean, with buttons
 * that open the order and directions screens. Each bindLayout variant inflates its own content and
 * applies the same window settings, so calling it again replaces the content. The overridden
 * dismiss notifies the OnDismiss given to the two-argument constructor, if there is one.
 */
package com.brilarix.dpapp.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.SiteBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.activity.home.site.GoToSiteActivity;

public class CommonPopControl  extends PopupWindow{

	private LayoutInflater inflater;
	private OnDismiss onDismiss;
	/**
	 * Set by the list variant of bindLayout and read by PopAdapter, so it must be set before the
	 * adapter is queried.
	 */
	public String[] strs;
	private Context context;
	private ListView lv;
	public CommonPopControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public CommonPopControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * Only this constructor sets onDismiss. With any other constructor, dismissing notifies
	 * nobody.
	 */
	public CommonPopControl(Context context, OnDismiss onDismiss) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.onDismiss = onDismiss;
		this.context = context;
	}

	public CommonPopControl(Context context) {
		super(context);
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public interface OnItemClickLis {
	    public void onItemClick(int position);
	}
	
	public void bindLayout(final String[] strs, final OnItemClickLis onItemClickLis) {
		this.strs = strs;
		
		LinearLayout pop_layout = (LinearLayout) inflater.inflate(R.layout.view_popwindow_listview, null);
		lv = (ListView) pop_layout.findViewById(R.id.pop_listview);
		lv.setAdapter(new PopAdapter());
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The caller's callback runs before the popup closes, and dismiss then notifies
				// onDismiss.
				onItemClickLis.onItemClick(position);
				dismiss();
			}
		});
		
		
		setContentView(pop_layout);
		/** 设置可以获取集点 */  
        this.setFocusable(true);  
        /** 设置弹窗的宽度 */  
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);  
        /** 设置弹窗的高度 */  
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);  
        /** 设置弹窗的背景 */  
        ColorDrawable cd = new ColorDrawable(00000000);  
        // The site variant below repeats these window settings, so a change here should be matched
        // there.
        this.setBackgroundDrawable(cd);
	}
	
	public void bindLayout(final SiteBean siteBean) {
		LinearLayout pop_layout = (LinearLayout) inflater.inflate(R.layout.listitem_sitelist_item, null);
		TextView siteNameTv = (TextView) pop_layout.findViewById(R.id.siteNameTv);
		TextView siteDistanceTv = (TextView) pop_layout.findViewById(R.id.siteDistanceTv);
		TextView siteAddressTv = (TextView) pop_layout.findViewById(R.id.siteAddressTv);
		TextView siteCansendTv = (TextView) pop_layout.findViewById(R.id.siteCansendTv);
		TextView sitePhoneTv = (TextView) pop_layout.findViewById(R.id.sitePhoneTv);
		TextView makeOrderBtn = (TextView) pop_layout.findViewById(R.id.makeOrderBtn);
		TextView goToBtn = (TextView) pop_layout.findViewById(R.id.goToBtn);
		LinearLayout siteGrayLine = (LinearLayout) pop_layout.findViewById(R.id.siteGrayLine);
		// Hides the siteGrayLine view of the reused list item layout.
		siteGrayLine.setVisibility(View.GONE);
		
		siteNameTv.setText(siteBean.name);
		// CommonTool formats the distance and business values before display.
		siteDistanceTv.setText(CommonTool.getDistance(siteBean.distance));
		siteAddressTv.setText(siteBean.location_address);
		siteCansendTv.setText(CommonTool.getSiteBussiness(siteBean.business));
		sitePhoneTv.setText(siteBean.telephone);
		View.OnClickListener listener = new View.OnClickListener() {
		    
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                   
                    case R.id.makeOrderBtn:
                        // Passes the site's name and branch code. The popup stays open after
                        // either button starts its activity.
                        Intent intent = new Intent(CommonPopControl.this.context, MakeOrderActivity.class);
                        intent.putExtra("siteName", siteBean.name);
                        intent.putExtra("siteCode", siteBean.branch_code);
                        CommonPopControl.this.context.startActivity(intent);
                        break;
                   
                    case R.id.goToBtn:
                        intent = new Intent(CommonPopControl.this.context, GoToSiteActivity.class);
                        // The whole SiteBean goes in as the site extra, while the order screen
                        // gets only two fields.
                        intent.putExtra("site", siteBean);
                        CommonPopControl.this.context.startActivity(intent);
                        break;
                }
            }
        };
		makeOrderBtn.setOnClickListener(listener);
		goToBtn.setOnClickListener(listener);
		
		setContentView(pop_layout);
		/** 设置可以获取集点 */
		this.setFocusable(true);
		/** 设置弹窗的宽度 */
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		/** 设置弹窗的高度 */
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		/** 设置弹窗的背景 */
		ColorDrawable cd = new ColorDrawable(00000000);
		this.setBackgroundDrawable(cd);
	}
	
	
	class PopAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return strs.length;
		}

		@Override
		public Object getItem(int position) {
			return strs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call without reusing convertView, and shows the text
			// through the feedback item layout.
			View view = inflater.inflate(R.layout.listitem_feedback_item, null);
			TextView pop_item_txt = (TextView) view.findViewById(R.id.feedbackTypeTv);
			pop_item_txt.setText(strs[position]);
			return view;
		}
		
	}

	@Override
	public void dismiss() {
		// The window closes first, and then the listener, if any, is told. This runs for item
		// picks and for any other call to dismiss.
		super.dismiss();
		if(onDismiss!=null){
			onDismiss.onDismiss();
		}
	}
	//销毁接口
	public interface OnDismiss{
		public void onDismiss();
	}
}
