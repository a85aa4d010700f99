/*
 * A full-width popup that shows one branch from a BranchModel. The constructor inflates the layout
 * and sets focus, outside-touch dismissal and animation. setData fills the text views and attaches
 * both click handlers, so until it runs the popup shows layout defaults and its buttons do
 * nothing. The order button opens LoginActivity or DraftEditActivity depending on login state. The
 * navigation button passes the branch through Session to RoutePlanActivity.
 */
package com.brilarix.ecapphelper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.ecappactivites.common.RoutePlanActivity;
import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.ecappactivites.order.DraftEditActivity;
import com.brilarix.ecappdatamodel.BranchModel;

public class MapPopupWindow extends PopupWindow {

	private View popupView;
	private Context mContext;

	public MapPopupWindow(Context context) {
		mContext = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.public_pop_branch_map, null);
		// 设置视图
		this.setContentView(popupView);
		// 设置弹出窗体的宽高
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置动画效果
		this.setAnimationStyle(R.style.home_popupmenu_animation);
		// 设置弹出窗口可获取焦点
		this.setFocusable(true);
		// 设置空背景
		this.setBackgroundDrawable(new PaintDrawable());
		// 设置popwindow外可以关闭
		this.setOutsideTouchable(true);

	}

	public void setData(final BranchModel data) {
		// branch.Business must hold at least five digit characters, because getBranchBussiness
		// parses five of them.
		final BranchModel branch = data;
		((TextView) popupView.findViewById(R.id.branchPopup_name))
				.setText(branch.Name);
		((TextView) popupView.findViewById(R.id.branchPopup_address))
				.setText(branch.LocAddress);
		((TextView) popupView.findViewById(R.id.branchPopup_distance))
		.setText(AppHelper.getDistance(branch.Distance));
		((TextView) popupView
				.findViewById(R.id.branchPopup_telephone)).setText(branch.Telephone);
		((TextView) popupView.findViewById(R.id.branchPopup_type))
				.setText(AppHelper.getBranchBussiness(branch.Business));

		TextView btnOrder = (TextView) popupView
				.findViewById(R.id.branchPopup_btnOrder);
		// Only a '0' as the first Business flag disables ordering. Any other character enables it.
		if (branch.Business.charAt(0) == '0') {
			btnOrder.setEnabled(false);
			btnOrder.setTextColor(Color.GRAY);
		} else {
			btnOrder.setEnabled(true);
			btnOrder.setTextColor(Color.BLACK);
		}
		btnOrder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logged-out users go to login with the same branch code, name and type extras as
				// the draft path, plus loginIn set to 1.
				if (!AppConfig.sharedInstance().isUserLogin()) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("loginIn", 1);
					intent.putExtra("BranchCode", branch.BranchCode);
					intent.putExtra("BranchName", branch.Name);
					intent.putExtra("type", 0);
					mContext.startActivity(intent);
				} else {
					Intent newpage = new Intent(mContext,
							DraftEditActivity.class);
					newpage.putExtra("BranchCode", branch.BranchCode);
					newpage.putExtra("BranchName", branch.Name);
					newpage.putExtra("type", 0);
					mContext.startActivity(newpage);
				}
			}
		});
		((TextView) popupView.findViewById(R.id.branchPopup_btnNav))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent newpage = new Intent(mContext,
								RoutePlanActivity.class);
						// The branch is stored in Session under "SelectedBranch" rather than sent
						// as an intent extra.
						Session.getSession().put("SelectedBranch", branch);
						mContext.startActivity(newpage);
					}
				});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

}
