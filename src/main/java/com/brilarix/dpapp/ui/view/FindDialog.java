/*
 * Displays one line of text given at construction, with one action button and one close control.
 * onCreate inflates the layout and wires both views to onClick. The action button forwards to
 * OnClickListening before cancelling, while the close control cancels without calling the
 * listener.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilarix.dpapp.R;

public class FindDialog extends Dialog implements View.OnClickListener {
	OnClickListening onClickListening = null;
	private String fraction;
	private TextView bottom;
	private Button button;

	public FindDialog(Context context, int theme, String fraction, OnClickListening onClickListening) {
		super(context, theme);
		this.onClickListening = onClickListening;
		this.fraction = fraction;
	}

	public interface OnClickListening {
		public void onButtonClick();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_find_dialog);
		initView();
	}

	public void initView() {
		bottom = (TextView) findViewById(R.id.dialog_bottom);
		button=(Button) findViewById(R.id.dialog_button);
		findViewById(R.id.dialog_delete).setOnClickListener(this);
		button.setOnClickListener(this);
		// The fraction string fills the bottom text view and stays as given once the dialog is
		// created.
		bottom.setText(fraction);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 一键查找
		case R.id.dialog_button:
			onClickListening.onButtonClick();
			cancel();
			break;
		// dialog取消
		case R.id.dialog_delete:
			cancel();
			break;

		default:
			break;
		}
	}

}
