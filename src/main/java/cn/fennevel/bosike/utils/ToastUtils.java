/*
 * Shows short Android toasts, either from a string resource id or from a literal message, on the
 * given context.
 */
package cn.fennevel.bosike.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void showMessage(int resId, Context context) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toasts(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
