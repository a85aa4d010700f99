/*
 * Presents a fixed-layout dialog with three clickable views: a main button, a bottom text and a
 * close control. onCreate inflates the layout and points all three at onClick. The main button and
 * the bottom text each call their own OnClickListening method and then cancel the dialog. The
 * close control only cancels it.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.dpapp.R;

public class PupDialog extends Dialog implements View.OnClickListener {
	OnClickListening onClickListening = null;

	private TextView text;
	private TextView bottom;
	private Button button;

	public PupDialog(Context context, int theme, OnClickListening onClickListening) {
		super(context, theme);
		this.onClickListening = onClickListening;
	}

	public interface OnClickListening {
		public void onButtonClick();

		public void onBottomClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupon_change_dialog);
		initView();
	}

	public void initView() {
		text = (TextView) findViewById(R.id.dialog_text);
		bottom = (TextView) findViewById(R.id.dialog_bottom);
		button=(Button) findViewById(R.id.dialog_button);
		findViewById(R.id.dialog_delete).setOnClickListener(this);
		button.setOnClickListener(this);
		bottom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 跳转
		case R.id.dialog_button:
			onClickListening.onButtonClick();
			cancel();
			break;
		// dialog取消
		case R.id.dialog_delete:
			cancel();
			break;
		case R.id.dialog_bottom:
			onClickListening.onBottomClick();
			cancel();
			break;
		default:
			break;
		}
	}

}
