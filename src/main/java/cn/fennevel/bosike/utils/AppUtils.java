/*
 * Small app helpers: a network check and the installed version name.
 */
package cn.fennevel.bosike.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ta.utdid2.android.utils.NetworkUtils;

public class AppUtils {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtils.isConnected(context);
	}

	/**
	 * 清单文件中的 versionName
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string if the package manager cannot find this app's own package.
			return "";
		}
	}
}
