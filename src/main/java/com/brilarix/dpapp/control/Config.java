/*
 * App-wide settings and shared mutable state held in static fields: preference file name and keys,
 * the coordinate system and accuracy mode that MyApplication.initLocation applies, cached screen
 * metrics, the last location fix and HTTP method names.
 */
package com.brilarix.dpapp.control;

import com.baidu.location.LocationClientOption;
import com.brilarix.dpapp.domain.VersionUpdateBean;

public class Config {
	
	//注意：查看log时，应手动将LOG_FLAG 设为true
	public static final boolean LOG_FLAG = false;

	public static final String SHARE_PREFERENCES_NAME = "Brilarix_APP";
	public static final String SP_KEY_GUIDE = "showGuide";
	public static final String SP_KEY_PUSH_FLAG = "pushFlag";
	public static final String TEMP_COOR = "gcj02";
	public static final LocationClientOption.LocationMode TEMP_MODE = LocationClientOption.LocationMode.Hight_Accuracy;
	
	//屏幕尺寸缓存
	public static int SrceenWidth;
	public static int SrceenHeight;
	public static float SrceenDensity;
	
	//最后一次更新的版本信息
	public static VersionUpdateBean versionUpdateBean;
	
	/**
	 * These four are written by MyApplication's location listener on each fix; until the first fix
	 * they keep the defaults 0, null and 0.
	 */
	public static double Longitude;
	public static double Latitude;
	public static String Address;
	public static float Radius;

	public static boolean PushFlag = true;

	/***** 请求方式 **********/
	public static String PUT = "PUT";
	public static String GET = "GET";
	public static String POST = "POST";
	public static String DELETE = "DELETE";
 
}
