/*
 * Fetches the server list with a GET, parses it with Gson and shows each server's desc in a
 * ListView. Servers and names sit in parallel lists filled in the same loop, so a click position
 * maps straight to its ServerDetail, which is sent to LoginActivity as the updateservicecommit
 * extra. A failed request shows a toast, while a reply with a nonzero errCode leaves the list
 * unchanged. The back button just finishes the screen.
 */
package cn.fennevel.bosike.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseActivity;
import cn.fennevel.bosike.bean.ServerDetail;
import cn.fennevel.bosike.bean.ServerList;
import cn.fennevel.bosike.net.NetWorkRequestUtlis;
import cn.fennevel.bosike.ui.LoginActivity;
import cn.fennevel.bosike.utils.ToastUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换服务：列出服务器，选中后带着它回到登录界面
 */
public class UpdateService extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View mBack;
    private ListView mListView;
    private final List<ServerDetail> mServers = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the base class's findViews can find the views.
        setContentView(R.layout.activity_updateservice);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
    }

    @Override
    public void findViews() {
        mBack = findViewById(R.id.Ig_back);
        mListView = (ListView) findViewById(R.id.lv_server);
    }

    @Override
    public void initData() {
        // The request starts before setAdapter runs, but its callback is posted to the main thread
        // and cannot run until onCreate returns, so mAdapter is set by then.
        NetWorkRequestUtlis.getInstance().getJsonRequest(this, "http://gate.vendor.example/serv-resolver/qryServerList",
                new NetWorkRequestUtlis.RequestListener() {
                    @Override
                    public void onSucceed(String result) {
                        ServerList serverList = new Gson().fromJson(result, ServerList.class);
                        if (serverList.errCode == 0) {
                            // Both lists are cleared first, so a repeated load replaces the
                            // entries rather than appending to them.
                            mServers.clear();
                            mNames.clear();
                            mServers.addAll(serverList.getResult().serverList);
                            for (ServerDetail server : mServers) {
                                mNames.add(server.desc);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFail(String error) {
                        ToastUtils.showMessage(R.string.getservelist_failed, UpdateService.this);
                    }
                });
    }

    @Override
    public void setAdapter() {
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mNames);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        mBack.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void afterSetting() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("updateservicecommit", mServers.get(position));
        // The login screen is started on top, and this screen stays in the back stack below it.
        startActivity(intent);
    }
}
