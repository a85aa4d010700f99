/*
 * Robolectric tests for the branch finder and for the About, feedback, share and push settings
 * screens. Branch tests read the SiteBean list loaded by SiteActivity and the overlays on Baidu
 * MapView maps, tapping markers to reach the same route and order buttons a list row offers.
 * Server data, the "stub.location" system property and shared preferences are changed mid-test to
 * force version, location, login and push states.
 */
package com.brilarix.dpapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.brilarix.dpapp.domain.SiteBean;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.ui.activity.DesktopActivity;
import com.brilarix.dpapp.ui.activity.StartActivity;
import com.brilarix.dpapp.ui.activity.common.WebviewActivity;
import com.brilarix.dpapp.ui.activity.home.order.MakeOrderActivity;
import com.brilarix.dpapp.ui.activity.home.site.GoToSiteActivity;
import com.brilarix.dpapp.ui.activity.home.site.SiteActivity;
import com.brilarix.dpapp.ui.activity.more.AboutActivity;
import com.brilarix.dpapp.ui.activity.more.FeedBackActivity;
import com.brilarix.dpapp.ui.activity.more.ShareActivity;
import com.brilarix.dpapp.ui.view.toggle.togglebutton.ToggleButton;
import com.brilarix.host.Device;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SiteTest {

	/**
	 * Collects branch codes in list order, so tests can compare the whole order through toString.
	 */
	private static ArrayList<String> codes(Device d) {
		ArrayList<String> codes = new ArrayList<String>();
		for (SiteBean b : d.top(SiteActivity.class).siteBeans) codes.add(b.branch_code);
		return codes;
	}

	private static BaiduMap map(Device d, String id) {
		return ((MapView) d.view(id)).getMap();
	}

	/** Shows the map and taps the marker of this row. */
	private static Device tapMarker(Device d, int row) {
		// rightView switches to the map; markers follow the list order, so overlay 2 is SH0003 and
		// overlay 3 is SH0004.
		d.click("rightView");
		map(d, "bmapView").performMarkerClick((Marker) map(d, "bmapView").getOverlays().get(row));
		return d.settle();
	}

	private static Device more() {
		return new Device().launch(DesktopActivity.class).click("moreLayout");
	}

	@Test
	public void nearbyBranchesComeNearestFirstInTheListAndAsMarkers() {
		Device d = new Device().launch(SiteActivity.class);
		// Nearest first: the first branch is 331米 away.
		assertEquals("[SH0001, SH0002, SH0003, SH0004, SH0005]", codes(d).toString());
		assertTrue(d.text().contains("上海人民广场营业部 | 331米 | 上海市黄浦区南京西路100号 | 可发货 可自提 可派送"));
		tapMarker(d, 1);
		// Tapping a marker adds no overlays; all five branches stay marked.
		assertEquals(5, map(d, "bmapView").getOverlays().size());
		// The popup shows distances over a kilometre in 公里 with two decimals, e.g. 1.88公里, while
		// shorter ones are in 米.
		assertTrue(d.text().contains("上海外滩营业部 | 1.88公里"));
	}

	@Test
	public void routeToABranchFromItsRowAndFromTheMapPopup() {
		Device d = new Device().launch(SiteActivity.class).click("goToBtn");
		d.top(GoToSiteActivity.class);
		assertEquals("上海人民广场营业部", d.textOf("titleTv"));
		List<Overlay> route = map(d, "map").getOverlays();
		// The route map holds exactly two markers.
		assertEquals(2, route.size());
		assertEquals(31.2330, ((Marker) route.get(0)).getPosition().latitude, 1e-9);
		assertEquals(121.4737, ((Marker) route.get(1)).getPosition().longitude, 1e-9);
		d.back();
		tapMarker(d, 2).click("goToBtn");
		// The site extra handed to the route screen is the branch whose marker was tapped.
		assertEquals("SH0003", ((SiteBean) d.top(GoToSiteActivity.class).getIntent().getSerializableExtra("site")).branch_code);
	}

	@Test
	public void orderFromABranchRowOrMapPopupHasItAsStartStation() {
		Device d = new Device().launch(SiteActivity.class).click("makeOrderBtn");
		// siteCode is private and read by reflection; it carries the chosen branch as the order's
		// start station.
		assertEquals("SH0001", ReflectionHelpers.getField(d.top(MakeOrderActivity.class), "siteCode"));
		assertTrue(d.text().contains("上海人民广场营业部"));
		d.back();
		tapMarker(d, 3).click("makeOrderBtn");
		assertEquals("SH0004", ReflectionHelpers.getField(d.top(MakeOrderActivity.class), "siteCode"));
		assertTrue(d.text().contains("上海陆家嘴营业部"));
	}

	@Test
	public void branchesArePagedSearchedAndMeasuredFromWhereTheUserIs() {
		// Two pulls load all eight branches across pages, including other cities.
		Device d = new Device().launch(SiteActivity.class).pull("pullToRefreshView").pull("pullToRefreshView");
		assertEquals("[SH0001, SH0002, SH0003, SH0004, SH0005, SH0006, SZ0001, HZ0001]", codes(d).toString());
		d.type("searchKeywordEt", "黄浦区").enter("searchKeywordEt");
		assertEquals("[SH0001, SH0002]", codes(d).toString());
		// Set only around the restart and cleared in finally, so later tests get the default
		// location even if the restart throws.
		System.setProperty("stub.location", "30.2741,120.1551,浙江省杭州市西湖区");
		try {
			d.restart(new Intent(d.app(), SiteActivity.class));
		} finally {
			System.clearProperty("stub.location");
		}
		assertEquals("HZ0001", codes(d).get(0));
		// Only the "1." prefix is checked, not the exact distance.
		assertTrue(d.text().contains("杭州西湖营业部 | 1."));
	}

	@Test
	public void aSignedInUserAsksTheMembersListAndAnExpiredLoginIsTold() {
		Device d = new Device().loggedIn("13800000000").launch(SiteActivity.class);
		assertEquals(5, codes(d).size());
		// Clearing the server's tokens expires the login, so the reloaded screen lists nothing and
		// asks the user to sign in.
		d.server.tokens.clear();
		d.restart(new Intent(d.app(), SiteActivity.class));
		assertEquals(0, codes(d).size());
		assertEquals("请先登录", d.lastToast());
	}

	@Test
	public void aboutShowsTheVersionChecksForUpdatesAndOpensRatingAndAgreement() throws Exception {
		Device d = more().click("about");
		assertTrue(d.textOf("versionTv").endsWith("1.0"));
		d.click("versionLayout");
		assertEquals("已经是最新版了！", d.lastToast());
		// With no market app installed the tap only shows a toast; once a ResolveInfo answers the
		// market intent, the same tap starts it.
		d.click("zanLayout");
		assertEquals("下载应用市场后才能点赞哦~", d.lastToast());
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + d.app().getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "market.app";
		store.activityInfo.name = "market.app.Details";
		shadowOf(d.app().getPackageManager()).addResolveInfoForIntent(market, store);
		d.view("zanLayout").performClick();
		assertEquals(market.getData(), shadowOf(d.app()).getNextStartedActivity().getData());
		d.click("xieyiLayout");
		String url = shadowOf(ReflectionHelpers.<android.webkit.WebView>getField(d.top(WebviewActivity.class), "webView")).getLastLoadedUrl();
		assertEquals(d.server.base() + "/h5/templates/agreement/agreement.html", url);
		// Fetches the loaded URL over HTTP to prove the server really serves the agreement page.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void aNewerVersionIsMarkedAndOpensTheDownloadPageAndATapBeforeAnyReplyIsIgnored() {
		Device d = new Device();
		// Raised before the app asks, so About marks a new version and the version row opens
		// share_url.
		d.server.data.getAsJsonObject("version").addProperty("version", "2.0");
		d.launch(DesktopActivity.class).click("moreLayout").click("about");
		assertEquals(View.VISIBLE, d.view("versionNewIv").getVisibility());
		d.view("versionLayout").performClick();
		assertEquals(d.app().getString(R.string.share_url), shadowOf(d.app()).getNextStartedActivity().getDataString());
		// With no version data, a tap on the version row must leave AboutActivity on top without
		// starting anything or failing.
		d.server.data.remove("version");
		d.restart(new Intent(d.app(), AboutActivity.class)).click("versionLayout");
		d.top(AboutActivity.class);
	}

	@Test
	public void feedbackIsStoredWithItsTypeAndEmptyContentIsRefused() {
		Device d = more().click("feedback").click("submitFeedbackBtn");
		assertEquals("请输入反馈内容", d.lastToast());
		d.top(FeedBackActivity.class);
		// Picking item 2 stores type "2", the picker position.
		d.click("typeChoiceLayout").item("pop_listview", 2);
		d.type("feedbackContentEt", "网点电话打不通").type("feedbackPhoneEt", "13900001111").click("submitFeedbackBtn");
		assertEquals("意见反馈提交成功！", d.lastToast());
		d.top(DesktopActivity.class);
		com.google.gson.JsonArray all = d.server.data.getAsJsonArray("feedback");
		JsonObject stored = all.get(all.size() - 1).getAsJsonObject();
		assertEquals("2", stored.get("type").getAsString());
		assertEquals("网点电话打不通", stored.get("content").getAsString());
		// The contact phone is stored under "concate".
		assertEquals("13900001111", stored.get("concate").getAsString());
	}

	@Test
	public void theAppIsSharedFromSixPlatformsWithTheirIcons() {
		Device d = more().click("invite");
		d.top(ShareActivity.class);
		GridView grid = (GridView) d.view("gridview");
		// Icons are listed in grid order and each child's drawable must come from the matching
		// resource.
		int[] icons = { R.drawable.ic_share_wx, R.drawable.ic_share_pyq, R.drawable.ic_share_msg,
				R.drawable.ic_share_rr, R.drawable.ic_share_qq, R.drawable.ic_share_sina };
		for (int i = 0; i < icons.length; i++) {
			ImageView icon = (ImageView) grid.getChildAt(i).findViewById(R.id.itemIv);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		d.item("gridview", 2);
		assertEquals("分享成功！", d.lastToast());
	}

	@Test
	public void thePushSwitchStopsAndResumesPushAndIsKeptForTheNextRun() {
		Device d = more();
		// Push is on by default.
		assertTrue(((ToggleButton) d.view("msgAttention")).getToggleOn());
		d.click("msgAttention");
		assertFalse(PushManager.isPushEnabled(d.app()));
		assertEquals("false", CommonTool.getSharePreference(d.app(), "pushFlag"));
		// Set before restarting through StartActivity, after which the desktop's moreLayout is
		// clicked directly.
		CommonTool.setSharePreference(d.app(), "showGuide", "1");
		d.restart(new Intent(d.app(), StartActivity.class)).click("moreLayout");
		// The off state is read back from preferences on the new run and push stays disabled.
		assertFalse(((ToggleButton) d.view("msgAttention")).getToggleOn());
		assertFalse(PushManager.isPushEnabled(d.app()));
		d.click("msgAttention");
		assertTrue(PushManager.isPushEnabled(d.app()));
		assertEquals("true", CommonTool.getSharePreference(d.app(), "pushFlag"));
		// Resuming push leaves a non-empty userId in preferences.
		assertFalse(CommonTool.getSharePreference(d.app(), "userId").isEmpty());
	}
}
