/*
 * Holds the activity that requests permissions and defines the callback that reports which
 * permissions were refused or granted.
 */
package cn.fennevel.bosike.utils;

import android.app.Activity;

/**
 * 运行时权限申请，结果通过 PermissionCallBack 回调
 */
public class MPermissionHelper {
	private final Activity mActivity;

	public MPermissionHelper(Activity activity) {
		mActivity = activity;
	}

	public interface PermissionCallBack {
		void permissionRegisterError(String... permissions);

		void permissionRegisterSuccess(String... permissions);
	}
}
