/*
 * Opens, in one Device, every activity the manifest declares under the app's ui or wxapi packages,
 * each with the intent extras its callers would pass, and fails on the first screen that throws or
 * is not started. The extras helper matches the activity's simple class name and attaches
 * serializable domain beans or strings; screens it does not name start with no extras.
 */
package com.brilarix.dpapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.brilarix.dpapp.domain.*;
import com.brilarix.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyNativeScreenStartsWithTheExtrasItsCallersGive() throws Exception {
		Device d = new Device();
		d.print = false;
		// GET_ACTIVITIES lists the manifest's activities; the regex keeps only ui and wxapi
		// classes, so library activities are skipped.
		ActivityInfo[] all = d.app().getPackageManager().getPackageInfo(d.app().getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		int started = 0;
		for (ActivityInfo info : all) {
			if (!info.name.matches("com\\.brilarix\\.dpapp\\.(ui|wxapi)\\..*")) continue;
			Intent intent = new Intent().setClassName(d.app(), info.name);
			// The simple name after the last dot selects which extras to add.
			extras(info.name.substring(info.name.lastIndexOf('.') + 1), intent, d);
			try {
				// A RuntimeException is rethrown as an AssertionError carrying the activity name,
				// so the report says which screen broke.
				d.restart(intent);
			} catch (RuntimeException e) {
				throw new AssertionError(info.name, e);
			}
			// Requires the screen's simple name to appear in the Device's chain after the restart.
			assertTrue(info.name, d.chain.contains(info.name.substring(info.name.lastIndexOf('.') + 1)));
			started++;
		}
		// Stops the test passing vacuously if the filter or manifest lookup matched too few
		// screens.
		assertTrue(started > 50);
	}

	/**
	 * Builds fresh beans on each call; the checks are independent ifs, and the "ZiMuRecord" prefix
	 * covers both piece detail screens.
	 */
	private static void extras(String name, Intent i, Device d) {
		RecordCommBean record = new RecordCommBean();
		record.waybillNum = "12345678";
		record.waybillType = "normal";
		ZiMuDetail piece = new ZiMuDetail();
		piece.number = "12345678";
		piece.waybillType = "parent";
		// Points the web screen at a page from the test server's base address.
		if (name.equals("WebviewActivity")) i.putExtra("title", "协议").putExtra("url", d.server.base() + "/h5/templates/agreement/agreement.html");
		if (name.equals("RecordSendDetailActivity")) i.putExtra("bean", record).putExtra("waybillId", "12345678").putExtra("sendCity", "上海").putExtra("receiveCity", "北京");
		if (name.equals("RecordReceiveDetailActivity")) i.putExtra("bean", record);
		if (name.startsWith("ZiMuRecord")) i.putExtra("bean", piece);
		if (name.equals("SearchDetailActivity")) {
			OrderDetailBean bean = new OrderDetailBean();
			bean.status = "运输中";
			bean.shipping_record = new ArrayList<OrderDetailRecordBean>();
			ArrayList<OrderDetailBean> beans = new ArrayList<OrderDetailBean>();
			beans.add(bean);
			i.putExtra("orderId", "12345678").putExtra("beans", beans);
		}
		if (name.equals("ZiMuDetailActivity")) {
			ArrayList<ZiMuDetail> beans = new ArrayList<ZiMuDetail>();
			beans.add(piece);
			i.putExtra("orderId", "12345678").putExtra("beans", beans);
		}
		if (name.equals("GoToSiteActivity")) {
			SiteBean site = new SiteBean();
			site.name = "黄浦网点";
			site.location_latitude = 31.23;
			site.location_longitude = 121.48;
			i.putExtra("site", site);
		}
		if (name.equals("PasswordOkActivity")) i.putExtra("password", "13800000000");
		if (name.equals("RegisterOkActivity")) i.putExtra("register", "13900000000");
		if (name.equals("PayActivity")) {
			PayBean pay = new PayBean();
			pay.waybillNum = "12345678";
			pay.unWriteoffAmount = "10.00";
			i.putExtra("payBean", pay);
		}
		if (name.equals("AliPayActivity")) i.putExtra("waybillNum", "12345678").putExtra("unWriteAmount", "10.00");
		if (name.equals("WXPayActivity")) i.putExtra("payPrepareBean", new PayPrepareBean()).putExtra("waybillNum", "12345678");
		if (name.equals("NameActivity")) i.putExtra("gender", "1").putExtra("birthday", "631152000000");
		if (name.equals("PasswordActivity")) i.putExtra("password", "1");
		if (name.equals("PhoneActivity")) i.putExtra("phone", "13800000000");
		// The "AddressNew" prefix gives every matching address screen the same "new" flag.
		if (name.startsWith("AddressNew")) i.putExtra("new", 1);
		if (name.equals("OnLineClaimsThreeActivity")) i.putExtra("bean", new ClaimsRecord()).putExtra("type", 1);
		if (name.equals("CommentDetailsActivity")) i.putExtra("details", new UserCommentSendBean());
		if (name.equals("FractionActivity")) i.putExtra("USER_FRACTION", "120");
		if (name.equals("AccountActivity")) i.putExtra("USER_ACCOUNT", new UserAccountBean());
	}
}
