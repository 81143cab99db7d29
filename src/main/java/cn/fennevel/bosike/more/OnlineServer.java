/*
 * Opens the online-service chat page in a WebView if the device is connected; otherwise it shows a
 * toast and leaves webview null. Links stay inside the WebView, and the back key steps through its
 * history before closing the screen.
 */
package cn.fennevel.bosike.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.fennevel.bosike.R;

import com.ta.utdid2.android.utils.NetworkUtils;

public class OnlineServer extends Activity{

    public String URL_ONLINE_SERVICE="http://www.v5kf.com/public/chat/chat?sid=YOUR_SID&entry=5&ref=link&group_id=0&worker_id=YOUR_WORKER_ID";
    private WebView webview;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlineserver);

        // webview is assigned only in this branch, so any later code that uses it must check for
        // null.
        if(NetworkUtils.isConnected(this)){
            webview = (WebView) findViewById(R.id.webview);
            WebSettings mWebSettings = webview.getSettings();
            mWebSettings.setJavaScriptEnabled(true); // 支持Javascript
            mWebSettings.setAllowFileAccess(true);// 设置允许访问文件数据
            mWebSettings.setBuiltInZoomControls(true); //设置支持缩放
            webview.loadUrl(URL_ONLINE_SERVICE);
            webview.setWebViewClient(new webViewClient());
        }else {
            Toast.makeText(this,"无网络连接，请检查网络是否连接成功",Toast.LENGTH_LONG).show();
        }
        // The back button is wired in both branches, so the screen can always be closed.
        initView();

    }
    private void initView() {
        findViewById(R.id.IgBack_onLineService).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

    }
    //复写shouldOverrideUrlLoading()方法，使得打开网页时不调用系统浏览器， 而是在本WebView中显示
    private class webViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url) {
            //返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器

            view.loadUrl(url);

            // Returning true after loading the URL here keeps navigation inside this WebView.
            return true;
        }
    }
    //设置回退
    //覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 无网络时webview未初始化
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webview != null && webview.canGoBack()) {
            //goBack()表示返回webView的上一页面
            webview.goBack();
            // The key is consumed, so the activity stays open while web history remains.
            return true;
        }
        // Back with no web history, or with no WebView, closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }
}
