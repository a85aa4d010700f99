/*
 * Shows a confirmation dialog whose title and message are given at construction and reports which
 * of its two buttons was pressed. The constructor stores the strings, and they reach the screen
 * only in onCreate, when the layout is inflated. Each button calls its OnClickListening method and
 * then cancels the dialog.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilarix.dpapp.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {
	OnClickListening onClickListening = null;
	private String titleStr;
	private String contentStr;
	private TextView title;
	private TextView content;


	public DeleteDialog(Context context, int theme,String title,String content, OnClickListening onClickListening) {
		super(context, theme);
		this.onClickListening = onClickListening;
		this.titleStr = title;
		this.contentStr = content;
	}

	public interface OnClickListening {
		public void onOkClick();

		public void onCancelClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_message_detele_dialog);
		initView();
	}

	public void initView() {
		title=(TextView) findViewById(R.id.delete_title);
		content=(TextView) findViewById(R.id.delete_content);
		findViewById(R.id.delete_cancel).setOnClickListener(this);
		findViewById(R.id.delete_ok).setOnClickListener(this);
		title.setText(titleStr);
		content.setText(contentStr);
	}

	/**
	 * The listener is called before cancel, so it runs while the dialog is still showing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_cancel:
			onClickListening.onCancelClick();
			cancel();
			break;
		case R.id.delete_ok:
			onClickListening.onOkClick();
			cancel();
			break;

		default:
			break;
		}
	}

}
