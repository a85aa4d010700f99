/*
 * Shows a dialog with two buttons labelled by the constructor strings and a close image. Pressing
 * either button runs the matching callback on the listener and then cancels the dialog, while the
 * close image only cancels it. initView finds and labels the views, and onCreate runs it after
 * setting the content layout.
 */
package com.brilarix.dpapp.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brilarix.dpapp.R;

public class AccountImgDialog extends Dialog implements View.OnClickListener{
	private String oneStr = "";
	private String twoStr = "";
	private Button oneBt;
	private Button twoBt;
	OnClickListening onClickListening = null;
	public interface OnClickListening{
		public void onOneClick();
		public void onTwoClick();
	}
	public AccountImgDialog(Context context,int theme,String one,String two,
			OnClickListening onClickListening) {
		super(context,theme);
		this.oneStr = one;
		this.twoStr = two;
		this.onClickListening = onClickListening;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_account_img_dialog);
		
		initView();
	}
	
	public void initView() {
		oneBt = (Button) findViewById(R.id.dialog_one);
		twoBt = (Button) findViewById(R.id.dialog_two);
		oneBt.setOnClickListener(this);
		twoBt.setOnClickListener(this);
		findViewById(R.id.img_cancel).setOnClickListener(this);
		oneBt.setText(oneStr);
		twoBt.setText(twoStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dialog_one:
			onClickListening.onOneClick();
			AccountImgDialog.this.cancel();
			break;
		case R.id.dialog_two:
			onClickListening.onTwoClick();
			AccountImgDialog.this.cancel();
			break;
		case R.id.img_cancel:
			AccountImgDialog.this.cancel();
			break;
		}
	}
}
