/*
 * Lists the parent and child waybills passed in as the "beans" extra. The parent is moved to the
 * top and shown with the parent icon, and every other row gets the child icon. The adapter reads
 * the ziMuDetailBeans field directly, so the in-place reordering in initData is what the rows
 * display. Tapping a row passes that waybill's number, along with the progress layout, to
 * getWayBillData.
 */
package com.brilarix.dpapp.ui.activity.home.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.ZiMuDetail;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.TitleBar;

import java.util.ArrayList;

/**
 * 子母件详情页
 */
public class ZiMuDetailActivity extends BaseActivity {

	private ListView lv_zimu;
	private ArrayList<ZiMuDetail> ziMuDetailBeans;
	private RelativeLayout progressLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zimu_detail);
		initView();
		// initData runs after the adapter is attached. getCount treats the still-null list as
		// empty, and the list is filled before onCreate returns.
		initData();
	}

	/**
	 *       初始化当前界面的控件
	 */
	private void initView() {
		/**获取自定义标题栏实例*/
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		titleBar.showView("子母件详情" , R.drawable.ic_arrow_left);
		
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		lv_zimu = (ListView) findViewById(R.id.lv_zimu);
		ZiMuAdapter adapter = new ZiMuAdapter();
		lv_zimu.setAdapter(adapter);
		lv_zimu.setOnItemClickListener(listener);
	}

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// position indexes the reordered list, so row 0 is the parent whenever one was passed
			// in.
			ZiMuDetail ziMuDetail = ziMuDetailBeans.get(position);
			String number = ziMuDetail.number;
			getWayBillData(progressLayout,number);
		}
	};
	private ZiMuDetail detail;
	/**获取从上一个界面传过来的数据*/
	private void initData() {
		// The loop keeps the last "parent" match. If there is none, detail stays null and the
		// order is left as received. For example, [child A, parent P, child B] gives index 1 and
		// becomes [P, A, B].
		int index = 0;
		ziMuDetailBeans = (ArrayList<ZiMuDetail>) getIntent().getSerializableExtra("beans");
		/**排序   把父件移到集合的第一个位置去*/
		for (int i = 0; i < ziMuDetailBeans.size(); i++) {
			if ("parent".equals(ziMuDetailBeans.get(i).waybillType)) {
				detail = ziMuDetailBeans.get(i);
				index = i;
			}
		}
		if (detail != null) {
			ziMuDetailBeans.remove(index);
			/**把父件添加到集合列表的第一个位置去*/
			ziMuDetailBeans.add(0, detail);
		}
	}

	private class ZiMuAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 until the extra has been read, and also if it was missing.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates a row only when no recycled view is offered. The ViewHolder is kept in the
			// view's tag so recycled rows skip the findViewById lookups.
			if(convertView == null){
				holder = new ViewHolder();
				
				convertView = View.inflate(getApplicationContext(), R.layout.listitem_zimu_detail, null);
				holder.tv_waybill_num  = (TextView) convertView.findViewById(R.id.tv_waybill_num);
				holder.iv_zimu  = (ImageView) convertView.findViewById(R.id.iv_zimu);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			ZiMuDetail ziMuDetail = ziMuDetailBeans.get(position);
			holder.tv_waybill_num.setText("运单号 "+ziMuDetail.number);
			// Any type other than "parent", null included, is shown with the child icon.
			if("parent".equals(ziMuDetail.waybillType)){
				holder.iv_zimu.setImageResource(R.drawable.icon_mu);
			} else {
				holder.iv_zimu.setImageResource(R.drawable.icon_zi);
			}
			
			return convertView;
		}
		
	}
	
	public class ViewHolder {
		/** 运单号*/
		public TextView tv_waybill_num;
		/** 显示子母件*/
		public ImageView iv_zimu;
	}
}
