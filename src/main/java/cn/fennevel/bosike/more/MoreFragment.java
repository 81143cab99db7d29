/*
 * A settings screen that shows the signed-in user's name and links to the account, recharge,
 * service, feedback, about, online-service and off-time screens. init must run before initData,
 * because it reads the login token, base URL and cached update flag that LoginUserInfo and the
 * version row depend on. findViews must also run before initData, because initData writes to the
 * views it looks up. Network callbacks report failures and version results by posting codes 101,
 * 102 or 103 to mHandler. The update path compares version names, offers a store page in a dialog,
 * and can stream a new APK to external storage and hand it to the installer, whose result comes
 * back through onActivityResult.
 */
package cn.fennevel.bosike.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseFragment;
import cn.fennevel.bosike.bean.RespVersionBean;
import cn.fennevel.bosike.bean.UserInfoBean;
import cn.fennevel.bosike.net.LogoutUtils;
import cn.fennevel.bosike.net.NetWorkRequestUtlis;
import cn.fennevel.bosike.ui.MainActivity;
import cn.fennevel.bosike.utils.AppUtils;
import cn.fennevel.bosike.utils.PreferenceUtils;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MoreFragment extends BaseFragment implements View.OnClickListener {

    private TextView mTv, mTv_Updateservice;
    public Context mContext;
    private View mView;
    private LinearLayout mUser, mPay, mUpdateservice, mFeedback, mVersionupdate, mAboutmomo, mMore_offtime, mServiceOnline;
    MainActivity main;
    UserInfoBean mUserInfoBean;
    NetWorkRequestUtlis mNetWorkRequestUtlis;
    /**
     * Request code given to startActivityForResult in DownloadVersionTask; onActivityResult toasts
     * only for results carrying this code.
     */
    private static final int REQUEST_CODE_INSTALL = 100;
    String localVersion;
    /**
     * Cached preference "updateversionname". When true, initData shows the update icon, and
     * tapping the version row opens the store page; when false, the tap does nothing.
     */
    Boolean mVersionUpdate;
    private TextView mNotVersionTV;
    private ImageView mVersionIV;
    private static final int SHOW_ERROR = 111;
    /**
     * Assigned only inside DownloadVersionTask.run, just before the download connection is opened.
     */
    public String updateUrl;
    String loginToken;
    String loginUrl;

    @Override
    public void afterSetting() {
    }

    @Override
    public void setAdapter() {
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. Network callbacks post here instead of showing toasts and dialogs
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by UpdataVersion when the server version string differs from the local
                // one.
                case 101:// 对话框提示版本升级
                    showUpdateDialog();
                    break;

                // Posted when the version strings are equal; getResources needs the fragment to
                // still be attached.
                case 102:
                    Toast.makeText(mContext, getResources().getString(R.string.not_newverision), Toast.LENGTH_SHORT).show();
                    break;

                // Posted by the onFail callback of either network request.
                case 103:
                    Toast.makeText(mContext, "网络访问失败", Toast.LENGTH_SHORT).show();


                case SHOW_ERROR:

                    break;
            }
        }
    };

    /**
     * The context argument is not stored; mContext is set later in onCreateView.
     */
    public static MoreFragment newInstance(Context context) {
        MoreFragment frag = new MoreFragment();

        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        System.out.println("---------onCreate-----------------MoreFragment页面的onCreate方法");
        super.onCreate(savedInstanceState);
    }

    /**
     * mContext is captured here, so any method that uses mContext must run after this. The layout
     * is inflated with a null root and returned as the fragment's view.
     */
    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getContext();
        mView = View.inflate(mContext, R.layout.activity_more, null);
        return mView;
    }

    /**
     * Both preference strings are concatenated into the user-info URL, so they must be set before
     * LoginUserInfo runs.
     */
    @Override
    public void init() {

        loginToken = PreferenceUtils.getString(mContext, "loginToken");
        loginUrl = PreferenceUtils.getString(mContext, "loginurl");

        mNetWorkRequestUtlis = NetWorkRequestUtlis.getInstance();
        mVersionUpdate = PreferenceUtils.getBoolean(mContext, "updateversionname");
    }

    @Override
    public void findViews() {
        mUser = (LinearLayout) mView.findViewById(R.id.More_user);
        mPay = (LinearLayout) mView.findViewById(R.id.More_pay);
        mUpdateservice = (LinearLayout) mView.findViewById(R.id.More_updateservice);
        // This lookup is scoped to the update-service row, so it finds that row's own Tv_center.
        mTv_Updateservice = (TextView) mUpdateservice.findViewById(R.id.Tv_center);
        mFeedback = (LinearLayout) mView.findViewById(R.id.More_feedback);
        mVersionupdate = (LinearLayout) mView.findViewById(R.id.versionLayout);
        mAboutmomo = (LinearLayout) mView.findViewById(R.id.More_aboutmomo);
        mServiceOnline = (LinearLayout) mView.findViewById(R.id.More_ServiceOnline);
        // This lookup is not scoped to a row, so findViewById returns the first Tv_center in the
        // layout's traversal order; that view is the one that receives the user's name.
        mTv = (TextView) mView.findViewById(R.id.Tv_center);
        mNotVersionTV = (TextView) mView.findViewById(R.id.notVersionTextView);
        mVersionIV = (ImageView) mView.findViewById(R.id.versionImageView);
        mMore_offtime = (LinearLayout) mView.findViewById(R.id.More_offtime);
    }

    @Override
    public void initData() {
        String nickname = PreferenceUtils.getString(mContext, "username");
        String account = PreferenceUtils.getString(mContext, "login_account");
        // A cached nickname is shown right away as "nickname (account)"; for example, "Ann" and
        // "a01" give "Ann (a01)".
        if (nickname != null) {
            mTv.setText(nickname + " (" + account + ")");
        } else {
            LoginUserInfo(account);
        }
        // The server query runs even when a cached nickname exists, so on errCode 0 the label and
        // the cached "username" are replaced with the server's value.
        LoginUserInfo(account);
        // The icon and the "not a new version" text are mutually exclusive; each branch shows one
        // and hides the other.
        if (mVersionUpdate) {
            mNotVersionTV.setVisibility(View.GONE);
            mVersionIV.setVisibility(View.VISIBLE);
        } else {
            mNotVersionTV.setVisibility(View.VISIBLE);
            mVersionIV.setVisibility(View.GONE);
        }

    }

    @Override
    public void setListener() {
        mUser.setOnClickListener(this);
        mPay.setOnClickListener(this);
        mUpdateservice.setOnClickListener(this);

        mFeedback.setOnClickListener(this);
        mVersionupdate.setOnClickListener(this);
        mServiceOnline.setOnClickListener(this);
        mAboutmomo.setOnClickListener(this);
        mMore_offtime.setOnClickListener(this);

    }

    /**
     * Each row opens its own screen. Only the version row depends on state, namely mVersionUpdate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.More_user:
                startActivity(new Intent(mContext, AccountActivity.class));

                break;
            case R.id.More_pay:
                startActivity(new Intent(getActivity(), PayActivity.class));

                break;
            case R.id.More_updateservice:
                startActivity(new Intent(getActivity(), UpdateService.class));

                break;
            case R.id.More_feedback:
                startActivity(new Intent(getActivity(), FeedBackActivity.class));

                break;
            case R.id.More_aboutmomo:
                startActivity(new Intent(getActivity(), AboutMoMoActivity.class));

                break;
            case R.id.More_ServiceOnline:
                startActivity(new Intent(mContext, OnlineServer.class));

                break;
            case R.id.versionLayout:
                if (mVersionUpdate) {
                    Uri uri = Uri
                            .parse("http://a.app.qq.com/o/simple.jsp?pkgname=cn.fennevel.gnns");
                    startActivity(new Intent("android.intent.action.VIEW",
                            uri));
                }

                break;
            case R.id.More_offtime:
                startActivity(new Intent(mContext, SettingOffTimeActivity.class));
                break;
            default:
                break;
        }
    }

    //获取登录用户信息
    private void LoginUserInfo(final String account) {
        final String url = loginUrl + "qryUserInfo?loginToken=" + loginToken;
        mNetWorkRequestUtlis.getJsonRequest(mContext, url, new NetWorkRequestUtlis.RequestListener() {

            @Override
            public void onSucceed(String string) {
                Gson gson = new Gson();
                // The bean is kept in a field, so it holds the most recent reply, including failed
                // ones.
                mUserInfoBean = gson.fromJson(string, UserInfoBean.class);
                int errCode = mUserInfoBean.errCode;
                // errCode 0 updates the label and caches the nickname under "username", which
                // initData reads on the next start. Codes other than 0 and -26 are ignored.
                if (errCode == 0) {
                    mTv.setText(mUserInfoBean.result.userInfo.nickName + " (" + account + ")");
                    System.out.println("---------用户信息获取成功---------" + string.toString());
                    PreferenceUtils.putString(mContext, "username", mUserInfoBean.result.userInfo.nickName);
                }
                // -26 hands control to LogoutUtils, which shows its dialog with this fragment's
                // context.
                if (errCode == -26) {
                    LogoutUtils.showUpdateDialog(mContext);
                }
            }

            @Override
            public void onFail(String string) {
                Message m = mHandler.obtainMessage();
                m.what = 103;
                m.sendToTarget();
            }
        });
    }

    //获取网络版本是否是最新版本
    private void UpdataVersion() {
        // The local version name is read before the request starts, so the callback compares
        // against it.
        localVersion = AppUtils.getVersionName(mContext);
        mNetWorkRequestUtlis.getJsonRequest(mContext, "http://203.0.113.10:8080/update.json", new NetWorkRequestUtlis.RequestListener() {

            @Override
            public void onSucceed(String string) {
                Gson gson = new Gson();
                RespVersionBean mRespVersionBean;
                mRespVersionBean = gson.fromJson(string, RespVersionBean.class);
                System.out.println("---------获取网络版本成功---------" + string.toString());
                // This is plain string equality, not an ordering. Local "1.0.2" with server
                // "1.0.3" posts 101, and a server version lower than the local one also posts 101.
                if (localVersion.equals(mRespVersionBean.version)) {
                    Message m = mHandler.obtainMessage();
                    m.what = 102;
                    m.sendToTarget();
                } else {
                    Message m = mHandler.obtainMessage();
                    m.what = 101;
                    m.sendToTarget();
                }
            }

            @Override
            public void onFail(String string) {
                Message m = mHandler.obtainMessage();
                m.what = 103;
                m.sendToTarget();
            }
        });

    }

    //跳转市场
    private void showUpdateDialog() {

        // The builder uses mContext, so this must run while the fragment is attached, which is the
        // case when mHandler receives 101.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

        // Back and outside taps are ignored, so the dialog closes only through one of its two
        // buttons.
        builder.setCancelable(false);

        builder.setTitle("版本更新提醒");

        builder.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                Uri uri = Uri
                        .parse("http://a.app.qq.com/o/simple.jsp?pkgname=cn.fennevel.gnns");
                Intent it = new Intent("android.intent.action.VIEW",
                        uri);
                startActivity(it);
            }
        });

        // An empty listener still closes the dialog, because AlertDialog buttons dismiss it after
        // their listener runs.
        builder.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * The progress dialog is shown on the calling thread before the worker starts, and the worker
     * dismisses it when it finishes.
     */
    private void downloadNewVersion() {
        ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);//水平进度条
        dialog.setCancelable(false);
        dialog.show();

        new Thread(new DownloadVersionTask(dialog)).start();//下载
    }

    /**
     * Runs on its own thread. It streams the APK into a file named after the current time in
     * milliseconds (for example "1700000000000.apk") and then starts the package installer.
     */
    private class DownloadVersionTask implements Runnable {
        private ProgressDialog mDialog;

        public DownloadVersionTask(ProgressDialog dialog) {
            mDialog = dialog;
        }

        public void run() {
            updateUrl = "http://203.0.113.10:8080/YiQiCha.apk";
            try {
                URL url = new URL(updateUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Each timeout is 5000 ms; the connect timeout limits the connection and the read
                // timeout limits each blocking read.
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                conn.connect();
                // getContentLength returns -1 when the server sends no length, and that value
                // becomes the progress maximum.
                InputStream is = conn.getInputStream();
                //获取文件大小
                int length = conn.getContentLength();
                //设置给进度条
                mDialog.setMax(length);
                //在sd卡上创建文件
                File file = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + ".apk");
                FileOutputStream fos = new FileOutputStream(file);
                //写文件
                byte[] buffer = new byte[1024];
                int len = -1;//记录读取的字节数
                int total = 0;
                // Reads up to 1024 bytes at a time until read returns -1. Only len bytes are
                // written, because the final chunk can be shorter than the buffer.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                    fos.flush();
                    //更新进度
                    total += len;
                    // total is cumulative. For a 2500-byte file the progress goes 1024, 2048,
                    // 2500.
                    mDialog.setProgress(total);
                }
                fos.close();
                is.close();
                conn.disconnect();
                //下载完成
                mDialog.dismiss();
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The MIME type "application/vnd.android.package-archive" routes the file URI to
                // the installer.
                it.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                startActivityForResult(it, REQUEST_CODE_INSTALL);
            } catch (IOException e) {
                // On any IOException the dialog is dismissed, and nothing else is shown to the
                // user.
                mDialog.dismiss();
            }
        }
    }

    /**
     * Only results with REQUEST_CODE_INSTALL are handled; result codes other than canceled and OK
     * show nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_INSTALL) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    Toast.makeText(mContext, "取消安卓最新版本", Toast.LENGTH_SHORT).show();
                    break;
                case Activity.RESULT_OK:
                    Toast.makeText(mContext, "进行安卓最新版本", Toast.LENGTH_SHORT).show();
                    break;
            }

        }

    }

}
