/*
 * Holds the four tab page URLs as mutable statics built from a server base. The static block fills
 * them from the default server the first time the class is used. setServer rebuilds all eight
 * fields together.
 */
package com.brilarix.dpapp.app.page;

import com.brilarix.dpapp.config.NetConstants;

/**
 * 底部导航栏四个选项卡的H5页面地址（服务器NetConstants.ApiServer下）。PAGE_ONE..PAGE_FOUR是
 * Brilarix_Home_Page的type 0..3，依次就是首页、寄件、查询、我的这四个页面。
 */
public class PageTabs {

	public static String HOME_PAGE;
	public static String SEND_PAGE;
	public static String QUERY_PAGE;
	public static String ME_PAGE;

	public static String PAGE_ONE;
	public static String PAGE_TWO;
	public static String PAGE_THREE;
	public static String PAGE_FOUR;

	static {
		setServer(NetConstants.ApiServer);
	}

	/**
	 * 页面随服务器地址而定；启动命令和测试把应用指向另一个服务器时也调用。
	 */
	public static void setServer(String apiServer) {
		// Each tab has two names for the same URL; for example, base S gives S +
		// /h5/hybrid/home.html for both HOME_PAGE and PAGE_ONE.
		HOME_PAGE = PAGE_ONE = apiServer + "/h5/hybrid/home.html";
		SEND_PAGE = PAGE_TWO = apiServer + "/h5/hybrid/send.html";
		QUERY_PAGE = PAGE_THREE = apiServer + "/h5/hybrid/query.html";
		ME_PAGE = PAGE_FOUR = apiServer + "/h5/hybrid/me.html";
	}
}
