/*
 * A custom title bar that inflates one layout and lets callers switch it between modes through the
 * showView overloads: plain title, title with back icon, title with back icon and right text, a
 * search box with text or icon sides, and icon-plus-caption sides. Each overload inflates the
 * layout on first use. It then sets visibility, padding, text size and content for the views of
 * that mode. Child views are public fields so callers can attach listeners or change them
 * directly. setBackLitener makes a view finish the hosting Activity, so the context must be an
 * Activity.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.UiTool;
import com.brilarix.dpapp.ui.activity.home.search.ScanActivity;

/***
 * 自定义标题栏
 * 
 * 
 */
public class TitleBar extends LinearLayout {

	/**
	 * Used for inflation, dp conversion and starting or finishing activities; the back handler
	 * casts it to Activity.
	 */
	private Context context;
	public View mTitleView;// 标题栏
	/**
	 * In dp; initView converts it with UiTool.dpToPx before using it as the bar height.
	 */
	private static final int titleBarHeight = 48;// 标题栏高度
	public LinearLayout leftView;// 左边view
	public LinearLayout rightView;// 右边view
	public ImageView leftIv;// 左边iv
	public ImageView rightIv;// 右边iv
	public ImageView scanInEdit;// 扫描图标
	public TextView leftTv;// 左边文字
	public TextView rightTv;// 右边文字
	public TextView titleTv;// 标题文字
	public EditText queryEt;// search box;
	/**
	 * Visible only in the icon-and-caption mode, in place of the title and the search box.
	 */
	public TextView fakeTv;

	/**
	 * Nothing is inflated in the constructors; the first showView call does it.
	 */
	public TitleBar(Context context) {
		super(context);
		this.context = context;
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private void initView() {
		// Inflated with no parent, so the layout's own root size is ignored; the addView below
		// supplies full width and the fixed height instead.
		mTitleView = LayoutInflater.from(context).inflate(R.layout.view_titlebar, null);
		leftView = (LinearLayout) mTitleView.findViewById(R.id.leftView);
		rightView = (LinearLayout) mTitleView.findViewById(R.id.rightView);
		leftIv = (ImageView) mTitleView.findViewById(R.id.leftIv);
		rightIv = (ImageView) mTitleView.findViewById(R.id.rightIv);
		scanInEdit = (ImageView) mTitleView.findViewById(R.id.scanInEdit);

		leftTv = (TextView) mTitleView.findViewById(R.id.leftTv);
		rightTv = (TextView) mTitleView.findViewById(R.id.rightTv);
		titleTv = (TextView) mTitleView.findViewById(R.id.titleTv);

		queryEt = (EditText) mTitleView.findViewById(R.id.queryEt);
		fakeTv = (TextView) mTitleView.findViewById(R.id.fakeTv);

		addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, UiTool.dpToPx(context, titleBarHeight)));
	}

	/****
	 * 搜索框样式，左右两侧为文字
	 * 
	 * @param leftTv
	 * @param rightTv
	 */
	public void showView(String leftTv, String rightTv) {
		// Every overload checks mTitleView first, so inflation happens once and all fields are set
		// before use.
		if (mTitleView == null) {
			initView();
		}
		// Each mode sets the visibility of the title, fakeTv, search box and scan icon itself,
		// because a bar switched from another mode would otherwise keep that mode's state.
		titleTv.setVisibility(View.GONE);
		fakeTv.setVisibility(View.GONE);
		queryEt.setVisibility(View.VISIBLE);
		queryEt.setFocusable(true);
		queryEt.setFocusableInTouchMode(true);
		// The search box is made focusable and focused before the input method is asked to show
		// the keyboard for it.
		queryEt.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) queryEt.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(queryEt, 0);
		scanInEdit.setVisibility(View.GONE);

		leftView.setVisibility(View.VISIBLE);
		leftIv.setVisibility(View.GONE);
		this.leftTv.setVisibility(View.VISIBLE);
		// Padding and text size are reset to 0 and 15dp because the icon-and-caption mode sets 2dp
		// top padding and 11dp.
		this.leftTv.setPadding(0, 0, 0, 0);
		this.leftTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		rightView.setVisibility(View.VISIBLE);
		rightIv.setVisibility(View.GONE);
		this.rightTv.setVisibility(View.VISIBLE);
		this.rightTv.setPadding(0, 0, 0, 0);
		this.rightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		// The this. prefix matters here: the parameters leftTv and rightTv shadow the fields of
		// the same name.
		this.leftTv.setText(leftTv);
		this.rightTv.setText(rightTv);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
	}

	/****
	 * 搜索框样式，带扫描图标，左侧图标返回
	 * 
	 * @param leftIconResource
	 * @param rightTv
	 * @param centerIconResource
	 */
	public void showView(int leftIconResource, String rightTv, int centerIconResource) {
		if (mTitleView == null) {
			initView();
		}
		titleTv.setVisibility(View.GONE);
		queryEt.setVisibility(View.VISIBLE);
		fakeTv.setVisibility(View.GONE);
		scanInEdit.setVisibility(View.VISIBLE);

		leftView.setVisibility(View.VISIBLE);
		leftIv.setVisibility(View.VISIBLE);
		this.leftTv.setVisibility(View.GONE);

		rightView.setVisibility(View.VISIBLE);
		rightIv.setVisibility(View.GONE);
		this.rightTv.setVisibility(View.VISIBLE);
		this.rightTv.setPadding(0, 0, 0, 0);
		this.rightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		this.leftIv.setImageResource(leftIconResource);
		this.leftIv.setPadding(UiTool.dpToPx(context, 5), 0, UiTool.dpToPx(context, 5), 0);
		this.rightTv.setText(rightTv);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
		// Each time this mode is shown, the earlier listener on the scan icon is replaced; a tap
		// opens ScanActivity from the stored context.
		scanInEdit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ScanActivity.class);
				context.startActivity(intent);
			}
		});
		// The whole left container, not just the icon, finishes the Activity.
		setBackLitener(leftView);
	}

	/****
	 * 左右两侧为图标加文字
	 * 
	 * @param leftIconResource
	 * @param leftText
	 * @param rightIconResource
	 * @param rightText
	 */
	public void showView(int leftIconResource, String leftText, int rightIconResource, String rightText) {
		if (mTitleView == null) {
			initView();
		}
		titleTv.setVisibility(View.GONE);
		// fakeTv takes the centre while the title and the search box are hidden.
		fakeTv.setVisibility(View.VISIBLE);
		queryEt.setVisibility(View.GONE);
		scanInEdit.setVisibility(View.GONE);

		leftView.setVisibility(View.VISIBLE);
		leftIv.setVisibility(View.VISIBLE);
		leftTv.setVisibility(View.VISIBLE);
		// The smaller 11dp captions use 2dp top padding; the text modes reset both values.
		leftTv.setPadding(0, UiTool.dpToPx(context, 2), 0, 0);
		leftTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

		rightView.setVisibility(View.VISIBLE);
		rightIv.setVisibility(View.VISIBLE);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setPadding(0, UiTool.dpToPx(context, 2), 0, 0);
		rightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);

		leftIv.setImageResource(leftIconResource);
		leftTv.setText(leftText);
		rightIv.setImageResource(rightIconResource);
		rightTv.setText(rightText);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
	}

	public void showView(String title, int leftIconResource, String rightText) {
		if (mTitleView == null) {
			initView();
		}
		scanInEdit.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		queryEt.setVisibility(View.GONE);
		fakeTv.setVisibility(View.GONE);

		leftView.setVisibility(View.VISIBLE);
		leftIv.setVisibility(View.VISIBLE);
		leftTv.setVisibility(View.GONE);
		leftIv.setPadding(UiTool.dpToPx(context, 5), 0, UiTool.dpToPx(context, 5), 0);

		rightView.setVisibility(View.VISIBLE);
		rightIv.setVisibility(View.GONE);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setPadding(0, 0, 0, 0);
		rightTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

		titleTv.setText(title);
		leftIv.setImageResource(leftIconResource);
		rightTv.setText(rightText);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
		setBackLitener(leftView);
	}

	/***
	 * 标题加左侧返回图标
	 * 
	 * @param title
	 * @param leftIconResource
	 */
	public void showView(String title, int leftIconResource) {
		if (mTitleView == null) {
			initView();
		}
		scanInEdit.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		queryEt.setVisibility(View.GONE);
		fakeTv.setVisibility(View.GONE);

		leftView.setVisibility(View.VISIBLE);
		leftIv.setVisibility(View.VISIBLE);
		leftTv.setVisibility(View.GONE);
		leftIv.setPadding(UiTool.dpToPx(context, 5), 0, UiTool.dpToPx(context, 5), 0);

		// INVISIBLE hides the right container but keeps its space in the layout, unlike GONE.
		rightView.setVisibility(View.INVISIBLE);

		titleTv.setText(title);
		leftIv.setImageResource(leftIconResource);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
		setBackLitener(leftView);
	}

	/***
	 * 只显示标题
	 * 
	 * @param title
	 */
	public void showView(String title) {
		if (mTitleView == null) {
			initView();
		}
		scanInEdit.setVisibility(View.GONE);
		titleTv.setVisibility(View.VISIBLE);
		queryEt.setVisibility(View.GONE);
		fakeTv.setVisibility(View.GONE);

		// Both side containers are hidden but still take up their space, so only the title shows.
		leftView.setVisibility(View.INVISIBLE);
		rightView.setVisibility(View.INVISIBLE);

		titleTv.setText(title);
		titleTv.setBackgroundColor(Color.TRANSPARENT);
	}

	/****
	 * 点击后关闭当前Activity
	 * 
	 * @param v
	 */
	public void setBackLitener(View v) {
		// Each call replaces the view's click listener; the cast throws ClassCastException if the
		// bar was created with a non-Activity context.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}
}
