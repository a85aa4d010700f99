/*
 * Builds Universal Image Loader display options. Each call returns a new options object that uses
 * one placeholder image for loading, an empty URI and failure, and caches images in memory and on
 * disk.
 */
package com.brilarix.dpapp.tool.util;

import com.brilarix.dpapp.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片加载参数
 */
public class ImageOptionsUtil {

	/**
	 * 圆形头像
	 */
	public static DisplayImageOptions getOptionsUserOval() {
		// CircleBitmapDisplayer shows the loaded bitmap cropped to a circle.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.icon_user_img)
				.showImageForEmptyUri(R.drawable.icon_user_img)
				.showImageOnFail(R.drawable.icon_user_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).build();
	}

	/**
	 * 员工照片
	 */
	public static DisplayImageOptions getOptionsComment() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default_employee)
				.showImageForEmptyUri(R.drawable.ic_default_employee)
				.showImageOnFail(R.drawable.ic_default_employee)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
