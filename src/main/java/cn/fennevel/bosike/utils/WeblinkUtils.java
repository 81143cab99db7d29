/*
 * Checks connectivity through AppUtils and shows a toast when no network is available.
 */
package cn.fennevel.bosike.utils;

import android.content.Context;

public class WeblinkUtils {

	/**
	 * 检查网络是否可用，不可用时提示用户
	 */
	public static Boolean TestNetwork(Context context) {
		if (AppUtils.isNetworkAvailable(context)) {
			return true;
		}
		ToastUtils.toasts("网络不可用，请检查网络", context);
		return false;
	}
}
