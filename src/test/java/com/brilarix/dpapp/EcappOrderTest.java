package com.brilarix.dpapp;

import android.view.View;
import android.widget.EditText;

import com.brilarix.ecappactivites.member.LoginActivity;
import com.brilarix.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EcappOrderTest {
	@Test
	public void dbg() {
		Device d = new Device().launch(LoginActivity.class);
		d.type("login_etPhone", "13800000000").type("login_etPwd", "123456").click("loginBtn");
		if (true) return;
		EditText e = (EditText) d.view("login_etPhone");
		System.out.println("DBG focusable=" + e.isFocusable() + " ftm=" + e.isFocusableInTouchMode() + " shown=" + e.isShown() + " enabled=" + e.isEnabled() + " touch=" + e.isInTouchMode());
		boolean ok = e.requestFocus();
		System.out.println("DBG req=" + ok + " focused=" + e.isFocused() + " cur=" + d.top().getCurrentFocus() + " hasWF=" + d.top().hasWindowFocus());
		View dv = d.top().getWindow().getDecorView();
		System.out.println("DBG decorFind=" + dv.findFocus() + " winCur=" + d.top().getWindow().getCurrentFocus() + " sameAct=" + (d.top() == e.getContext()) + " " + e.getContext());
		View p = e;
		while (p.getParent() instanceof View) { p = (View) p.getParent(); System.out.println("DBG parent " + (p == dv) + p.getClass().getSimpleName() + " " + ((android.view.ViewGroup) p).getDescendantFocusability()); }
	}
}
