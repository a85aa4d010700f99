/*
 * Drives the start screen through Device: the first-run guide leading to the tabbed
 * DesktopActivity, the update dialog decided by the server's "version" record, the refresh of a
 * stored login's token, and the home banner built from the server's data. Each test builds its own
 * Device, which starts a new server and clears the app's session statics. Tests after the first
 * set the "showGuide" preference to "1" before launching, so StartActivity runs as it would on a
 * later start.
 */
package com.brilarix.dpapp;

import android.app.Dialog;
import android.view.ViewGroup;

import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.activity.GuideActivity;
import com.brilarix.dpapp.ui.activity.StartActivity;
import com.brilarix.host.Device;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunShowsTheGuideThenLaterRunsGoStraightToTheTabs() {
		Device d = new Device().launch(StartActivity.class);
		d.top(GuideActivity.class);
		// The test swipes guidePages three times before guide_btnEnd, and then expects
		// DesktopActivity on top.
		d.swipe("guidePages").swipe("guidePages").swipe("guidePages").click("guide_btnEnd");
		d.top(DesktopActivity.class);
		// A stack size of 1 means the start and guide screens have both finished.
		assertEquals(1, d.stack.size());
		assertTrue(d.text().contains("运单查询"));
		// Each tab click is checked against a label that only that tab shows.
		d.click("findLayout");
		assertTrue(d.text().contains("签到"));
		d.click("moreLayout");
		assertTrue(d.text().contains("意见反馈"));
		d.click("userLayout");
		assertTrue(d.text().contains("登录"));
		// restart closes every screen and resets the session statics but keeps preferences, as a
		// later launch would.
		d.restart(new android.content.Intent(d.app(), StartActivity.class));
		d.top(DesktopActivity.class);
		// Only the chain from the last StartActivity entry is searched, so the guide from the
		// first run is not counted.
		assertFalse(d.chain.subList(d.chain.lastIndexOf("StartActivity"), d.chain.size()).contains("GuideActivity"));
	}

	@Test
	public void updateDialogShowsOnlyForANewerVersionOfType1Or2() {
		// Each case holds the server's version, its updateType and whether a dialog is expected.
		// For example, {"2.0","3","no"} expects no dialog for type 3.
		String[][] cases = { { "2.0", "1", "yes" }, { "2.0", "2", "yes" }, { "2.0", "3", "no" }, { "1.0", "2", "no" } };
		for (String[] c : cases) {
			Device d = new Device();
			JsonObject version = d.server.data.getAsJsonObject("version");
			version.addProperty("version", c[0]);
			version.addProperty("updateType", c[1]);
			CommonTool.setSharePreference(d.app(), "showGuide", "1");
			// This clears the dialog left by the previous round, so getLatestDialog sees only this
			// launch's dialog.
			ShadowDialog.reset();
			d.launch(StartActivity.class).top(DesktopActivity.class);
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The message c[0]/c[1], such as "2.0/3", names the failing case.
			assertEquals(c[0] + "/" + c[1], c[2].equals("yes"), dialog != null && dialog.isShowing());
		}
	}

	@Test
	public void aStoredLoginGetsAFreshTokenAtStart() {
		// loggedIn stores a token that the server issued for this phone.
		Device d = new Device().loggedIn("13800000000");
		String old = SharedUtil.getInstance().getToken();
		CommonTool.setSharePreference(d.app(), "showGuide", "1");
		d.launch(StartActivity.class).top(DesktopActivity.class);
		String now = SharedUtil.getInstance().getToken();
		assertNotEquals(old, now);
		// The server now maps the new token to the phone and no longer knows the old one.
		assertEquals("13800000000", d.server.tokens.get(now));
		assertFalse(d.server.tokens.containsKey(old));
	}

	@Test
	public void homeBannerShowsTheServersAds() {
		Device d = new Device();
		CommonTool.setSharePreference(d.app(), "showGuide", "1");
		d.launch(StartActivity.class);
		// The banner's circle layout is expected to hold 2 children, built from the server's ads.
		assertEquals(2, ((ViewGroup) d.view("layout_circle_images")).getChildCount());
	}
}
