/*
 * Shows a non-cancelable dialog whose only button starts LoginActivity in a new task.
 */
package cn.fennevel.bosike.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.ui.LoginActivity;

/**
 * 登录过期（errCode -26）时提示用户重新登录
 */
public class LogoutUtils {

    public static void showUpdateDialog(final Context context) {
        // The dialog cannot be dismissed with Back or an outside tap, so the button is the only
        // way out.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.note)
                .setMessage("登录已过期，请重新登录")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        // Needed because the context may not be an activity, and starting an
                        // activity from such a context requires a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }).create();
        // An activity context already has a window to attach to, so only other contexts switch the
        // dialog's window type.
        if (!(context instanceof Activity)) {
            // 应用级 context 没有窗口，以悬浮窗显示
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        dialog.show();
    }
}
