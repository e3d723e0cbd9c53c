package com.syranix.tvojcitatdana.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The shared helpers, and the app's own.
 */
public class Utils extends com.syranix.quotes.shared.utils.Utils {

	/**
	 * For example "Tvoj citat dana 1.0"; the name alone when the version can not be read.
	 */
	public static String getAppNameAndVersion(Context context, String appName) {
		try {
			return appName + " " + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return appName;
		}
	}
}
