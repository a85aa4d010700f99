/*
 * Binds a list of ClaimsStatus entries to timeline rows, one row per entry, reusing row views
 * through a ViewHolder stored as the view tag. getView sets the connecting lines, text colours and
 * status icon from the row's position, with index 0 drawn as the newest step. It also compares
 * each entry's date with the entry before it. getItem and getItemId return null and 0, so callers
 * must read entries from the list they passed in.
 */
package com.brilarix.dpapp.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.domain.ClaimsStatus;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.UiTool;

import java.util.ArrayList;

/**
 * 索赔详情状态
 */
public class ClaimsDetailRecordAdapter extends BaseAdapter {
	/** 实体 */
	private ArrayList<ClaimsStatus> claimsStatus;
	/** 上下文 */
	private Context context;

	/**
	 * 获取内容
	 * 
	 * @param context
	 * @param claimsStatus
	 */
	public ClaimsDetailRecordAdapter(Context context, ArrayList<ClaimsStatus> claimsStatus) {
		this.context = context;
		this.claimsStatus = claimsStatus;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is never called and never dereferences it.
		return (claimsStatus == null) ? 0 : claimsStatus.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_searchdetail_item, parent, false);
			holder = new ViewHolder();
			holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			holder.peopleIcon = (ImageView) convertView.findViewById(R.id.peopleIcon);
			holder.guijiTv = (TextView) convertView.findViewById(R.id.guijiTv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
			holder.phoneTip = (TextView) convertView.findViewById(R.id.phoneTip);
			holder.statusIv = (ImageView) convertView.findViewById(R.id.statusIv);
			holder.leftLine = (LinearLayout) convertView.findViewById(R.id.leftLine);
			holder.bottomLine = (LinearLayout) convertView.findViewById(R.id.bottomLine);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 初始化UI
		convertView.setVisibility(View.VISIBLE);
		// Each bind resets these views because a recycled row may still carry an earlier row's
		// state. The people icon, phone number and phone tip are hidden on every row.
		holder.peopleIcon.setVisibility(View.GONE);
		holder.phoneTv.setVisibility(View.GONE);
		holder.phoneTip.setVisibility(View.GONE);
		holder.timeTv.setVisibility(View.VISIBLE);

		// Row 0 gets its left line pushed 10 dp down and the highlight colour, while other rows
		// get zero margins and grey text. Both branches set the same properties, so a reused view
		// never keeps the other branch's look.
		if (position == 0) {
			// 最上面一栏的线
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UiTool.dpToPx(context, 1), -1);
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, UiTool.dpToPx(context, 10), 0, 0);
			holder.leftLine.setLayoutParams(lp);
			// 颜色
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.yellow_button));
			holder.guijiTv.setTextColor(context.getResources().getColor(R.color.yellow_button));
		} else {
			// 除了最上面一栏，其他的都不需要设置位置
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(UiTool.dpToPx(context, 1), -1);
			lp.gravity = Gravity.CENTER;
			lp.setMargins(0, 0, 0, 0);
			holder.leftLine.setLayoutParams(lp);
			// 颜色
			holder.timeTv.setTextColor(context.getResources().getColor(R.color.gray_text));
			holder.guijiTv.setTextColor(context.getResources().getColor(R.color.gray_text));
		}

		// The last row hides its bottom line so the timeline ends there. With a single entry, row
		// 0 is both first and last.
		if (position == claimsStatus.size() - 1) {
			// 最后一行的线
			holder.bottomLine.setVisibility(View.GONE);
		} else {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}

		ClaimsStatus tempClaimsStatus = claimsStatus.get(position);

		holder.timeTv.setText(StringTool.parseDateToString(tempClaimsStatus.date, "MM-dd HH:mm:ss"));
		holder.guijiTv.setText(tempClaimsStatus.status);
		// An empty status clears the icon. A status containing "完成" gets the finish icon at any
		// position. Otherwise row 0 gets the newest icon, and later rows get the day icon when
		// judgeSameDay says their date and the previous row's date differ, or the dot icon when
		// they match.
		if (StringTool.isNotNull(tempClaimsStatus.status)) {
			if (tempClaimsStatus.status.contains("完成")) {
				holder.statusIv.setImageResource(R.drawable.ic_search_guiji_finish);
			} else {
				if (position == 0) {
					// 最新的状态
					holder.statusIv.setImageResource(R.drawable.ic_search_guiji_new);
				} else {
					// 判断时间变化
					if (position > 0) {
						// 当前状态的日期
						long startTime = tempClaimsStatus.date;
						// A date of 0 or less skips the day comparison, so such a row always shows
						// the dot.
						if (startTime > 0) { // 有些老数据，没有时间的，不识别是否改变日期的标志
							long startTime_pre = claimsStatus.get(position - 1).date;
							if (!CommonTool.judgeSameDay(startTime, startTime_pre)) { // 不是同一天
								holder.statusIv.setImageResource(R.drawable.ic_search_guiji_day);
							} else {
								holder.statusIv.setImageResource(R.drawable.ic_search_guiji_dot);
							}
						} else {
							holder.statusIv.setImageResource(R.drawable.ic_search_guiji_dot);
						}
					} else {
						// 否则就是普通的状态点
						holder.statusIv.setImageResource(R.drawable.ic_search_guiji_dot);
					}
				}
			}
		} else {
			// Clearing the image is needed because a recycled row would otherwise keep the
			// previous row's icon.
			holder.statusIv.setImageDrawable(null);
		}
		return convertView;
	}

	private class ViewHolder {
		/** 时间 */
		TextView timeTv;
		/** 左边竖线， 上半部分 */
		LinearLayout leftLine;
		/** 左边图标 */
		ImageView peopleIcon;
		/** 轨迹 */
		TextView guijiTv;
		/** 电话号码 */
		TextView phoneTv;

		/** 电话提示 */
		TextView phoneTip;
		/** 轨迹流程图 */
		ImageView statusIv;
		/** 左边竖线， 底部部分 */
		LinearLayout bottomLine;
	}

}
