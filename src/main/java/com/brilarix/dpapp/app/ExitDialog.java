/*
 * Builds a fixed exit prompt as an AlertDialog. Both buttons share the one listener, which tells
 * them apart by the button constant it receives.
 */
package com.brilarix.dpapp.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 退出确认框：“退出”按钮回调BUTTON_POSITIVE，“取消”按钮回调BUTTON_NEGATIVE。
 */
public class ExitDialog extends AlertDialog {

	public ExitDialog(Context context, DialogInterface.OnClickListener listener) {
		super(context);
		setMessage("确定要退出吗？");
		setButton(BUTTON_POSITIVE, "退出", listener);
		setButton(BUTTON_NEGATIVE, "取消", listener);
	}
}
