// Stand-in for MobTools' resource helper: the folder for cached share files, in the app's cache
// (a sub-folder when a category is given), ending with a separator.
package com.mob.tools.utils;

import android.content.Context;

import java.io.File;

public class R {

	public static String getCachePath(Context context, String category) {
		File dir = category == null ? context.getCacheDir() : new File(context.getCacheDir(), category);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
