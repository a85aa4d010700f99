/*
 * Builds one of four preset screens on a single Dialog: a call prompt, a choice list, a share
 * editor and a version-update notice. Each bind method inflates its layout and sizes it from
 * Config's screen width and height. It then fills in the texts, keeps the left and right button
 * views where the layout has them, and appends the layout with addContentView. A caller picks one
 * bind method after construction. Buttons that the bind method leaves without handlers get them
 * through setLeftListener and setRightListener. The dismiss override lets the choice-list caller
 * update an icon when the dialog closes.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.ui.adapter.ChoiceListAdapter;

/**
 * <p>
 * 描述：自定义Dialog
 * <p>
 */
public class CustomDialog extends Dialog {

	/**
	 * Used to inflate each layout and to build the choice-list adapter.
	 */
	private Context context;
	// 自定义dialog整个布局
	private LinearLayout view;
	// 左按钮
	private TextView leftBtn;
	// 右按钮
	private TextView rightBtn;
	/**
	 * Set only by bindChoiceLayout, together with dismissIF; dismiss passes this view to dismissIF
	 * when both are present.
	 */
	private ImageView imageView;
	private DismissIF dismissIF;

	public interface DismissIF {
		/**
		 * <p>
		 * 描述：关闭dialog时，对应执行的方法
		 */
		public void changeIcon(ImageView imageView);
	}

	/**
	 * Unlike the other two constructors, this one keeps the caller's cancelable flag and leaves
	 * cancel-on-outside-touch unchanged.
	 */
	public CustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public CustomDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.setCanceledOnTouchOutside(false);// 禁止点击触摸其他地方取消弹窗
		this.setCancelable(false);// 禁止点击按键取消弹窗
		this.context = context;
	}

	public CustomDialog(Context context) {
		super(context, R.style.custom_dialog);
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false);
		this.context = context;
	}

	/**
	 * <p>
	 * 描述：绑定电话界面
	 */
	public void bindCallLayout(String phoneTitle, String phone) {
		// Both buttons are found here but get no handlers; the caller attaches them with
		// setLeftListener and setRightListener after this call.
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_dialog_call, null);
		TextView phoneTitleTv = (TextView) view.findViewById(R.id.phoneTitle);
		TextView phoneTv = (TextView) view.findViewById(R.id.phone);
		phoneTitleTv.setText(phoneTitle);
		phoneTv.setText(phone);
		// The background takes the full screen size, while the call panel is 70% of the width,
		// e.g. a 1080-wide screen gives (int)(1080*0.7)=756 pixels.
		view.findViewById(R.id.dialogBg).setLayoutParams(
				new LinearLayout.LayoutParams(Config.SrceenWidth,
						Config.SrceenHeight));
		view.findViewById(R.id.callLayout).setLayoutParams(
				new LinearLayout.LayoutParams((int) (Config.SrceenWidth * 0.7),
						LinearLayout.LayoutParams.WRAP_CONTENT));
		leftBtn = (TextView) view.findViewById(R.id.cancleCall);
		rightBtn = (TextView) view.findViewById(R.id.call);
		// addContentView appends rather than replaces, so binding a second layout leaves both in
		// the dialog.
		this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * <p>
	 * 描述：绑定选择列表界面
	 */
	public void bindChoiceLayout(String[] choices,
			AdapterView.OnItemClickListener onItemClickListener, DismissIF dismissIF,
			ImageView iv) {
		this.dismissIF = dismissIF;
		this.imageView = iv;
		// Only this screen can be closed by the back key or an outside touch, overriding the
		// constructors' defaults.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_dialog_choice, null);
		// Item clicks go straight to the caller's listener; this method does not close the dialog
		// on an item click.
		ListView choiceList = (ListView) view.findViewById(R.id.choiceList);
		ChoiceListAdapter adapter = new ChoiceListAdapter(context, choices);
		choiceList.setAdapter(adapter);
		choiceList.setOnItemClickListener(onItemClickListener);
		View.OnClickListener cancleListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomDialog.this.dismiss();
			}
		};
		view.findViewById(R.id.cancel).setOnClickListener(cancleListener);
		// leftBtn and rightBtn are not assigned here, so the two setters would reach a null field
		// on a dialog bound only this way.
		this.addContentView(view, new LinearLayout.LayoutParams(Config.SrceenWidth,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * <p>
	 * 描述：绑定分享的界面
	 */
	public void bindShareLayout(String shareTitle, String shareContent,
			final int wordCount, final AfterShare afterShare) {
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_dialog_share, null);
		TextView shareTitleTv = (TextView) view
				.findViewById(R.id.shareTitleTv);
		final EditText shareContentEt = (EditText) view
				.findViewById(R.id.shareContentEt);
		final TextView wordCountTv = (TextView) view
				.findViewById(R.id.wordCountTv);
		leftBtn = (TextView) view.findViewById(R.id.cancle);
		rightBtn = (TextView) view.findViewById(R.id.share);
		shareTitleTv.setText(shareTitle);
		// 限制最大输入
		shareContentEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				wordCount) });
		shareContentEt.setText(shareContent);
		// The counter shows length over limit, e.g. "hello" with wordCount 140 reads 5/140;
		// onTextChanged recomputes it after each edit.
		wordCountTv.setText(shareContentEt.getText().length() + "/" + wordCount);
		shareContentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				wordCountTv.setText(shareContentEt.getText().length() + "/"
						+ wordCount);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		// Both buttons cancel the dialog first and then report to afterShare; share receives the
		// editor's text as it is at click time.
		this.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustomDialog.this.cancel();
				afterShare.cancle();
			}
		});

		this.setRightListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustomDialog.this.cancel();
				afterShare.share(shareContentEt.getText().toString());
			}
		});

		view.findViewById(R.id.dialogBg).setLayoutParams(
				new LinearLayout.LayoutParams(Config.SrceenWidth,
						Config.SrceenHeight));
		// The share panel is 90% of the screen width, e.g. 972 pixels on a 1080-wide screen.
		view.findViewById(R.id.shareLayout).setLayoutParams(
				new LinearLayout.LayoutParams((int) (Config.SrceenWidth * 0.9),
						LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * <p>
	 * 描述：分享操作的回调接口
	 */
	public interface AfterShare {
		public void cancle();

		public void share(String shareContent);
	}

	/**
	 * <p>
	 * 描述：绑定版本更新界面
	 */
	public void bindVersionUpdateLayout(String updateTitle,
			String updateContent, boolean isCancle) {
		view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.view_dialog_update, null);
		TextView updateTitleTv = (TextView) view
				.findViewById(R.id.updateTitleTv);
		TextView updateContentTv = (TextView) view
				.findViewById(R.id.updateContentTv);
		leftBtn = (TextView) view.findViewById(R.id.cancle);
		LinearLayout llt = (LinearLayout) view.findViewById(R.id.btnSplitLine);
		rightBtn = (TextView) view.findViewById(R.id.update);
		// 按钮是否显示
		if (!isCancle) {
			leftBtn.setVisibility(View.GONE);
			llt.setVisibility(View.GONE);
		}else{
			leftBtn.setVisibility(View.VISIBLE);
			llt.setVisibility(View.VISIBLE);
		}
		updateTitleTv.setText(updateTitle);
		updateContentTv.setText(updateContent);
		// Only the left button gets a handler here; the update button's action must be attached by
		// the caller through setRightListener.
		this.setLeftListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				CustomDialog.this.cancel();
			}
		});
		view.findViewById(R.id.dialogBg).setLayoutParams(
				new LinearLayout.LayoutParams(Config.SrceenWidth,
						Config.SrceenHeight));
		view.findViewById(R.id.updateLayout).setLayoutParams(
				new LinearLayout.LayoutParams((int) (Config.SrceenWidth * 0.9),
						LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Needs a prior bindCallLayout, bindShareLayout or bindVersionUpdateLayout, the only methods
	 * that assign leftBtn and rightBtn.
	 */
	public void setLeftListener(View.OnClickListener l) {
		leftBtn.setOnClickListener(l);
	}

	public void setRightListener(View.OnClickListener l) {
		rightBtn.setOnClickListener(l);
	}

	@Override
	public void dismiss() {
		// The icon callback runs after the base dismiss, and only when bindChoiceLayout supplied
		// both a callback and an image view.
		super.dismiss();
		if (dismissIF != null && imageView != null) {
			dismissIF.changeIcon(imageView);
		}
	}

}
