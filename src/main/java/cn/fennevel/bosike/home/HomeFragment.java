/*
 * Lists the names of the devices in MainActivity's current group, looked up in its target map by
 * its GroudId field. The targets are copied into mTargets, and their names go into the parallel
 * mNames list that backs the ArrayAdapter; both are rebuilt when the string event refreshData
 * arrives. A click opens DayInfoActivity with the tapped Target as the locusplaytraget extra.
 * EventBus registration lasts from init to onDestroyView.
 */
package cn.fennevel.bosike.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseFragment;
import cn.fennevel.bosike.bean.TargetBean;
import cn.fennevel.bosike.ui.MainActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：当前分组的设备列表
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View mView;
    private ListView mListView;
    /**
     * This is the fragment's own copy of the group's targets, so a click position indexes the same
     * list the names were built from, even if the map changes before the next reload.
     */
    private final List<TargetBean.Result.Target> mTargets = new ArrayList<>();
    private final List<String> mNames = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static HomeFragment newInstance(Context context) {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home, container, false);
        return mView;
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void findViews() {
        mListView = (ListView) mView.findViewById(R.id.lv_home);
    }

    @Override
    public void initData() {
        loadTargets();
    }

    @Override
    public void setAdapter() {
        // Wraps mNames directly, so refilling that list in place and calling notifyDataSetChanged
        // is enough to refresh.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mNames);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void afterSetting() {
    }

    /**
     * 设备数据加载完成后刷新
     */
    public void onEventMainThread(String event) {
        if ("refreshData".equals(event)) {
            loadTargets();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadTargets() {
        MainActivity main = (MainActivity) getActivity();
        // A group id with no entry in the map yields null, which leaves both lists empty.
        List<TargetBean.Result.Target> targets = main.getTargetMap().get(main.GroudId);
        mTargets.clear();
        mNames.clear();
        if (targets != null) {
            mTargets.addAll(targets);
        }
        for (TargetBean.Result.Target target : mTargets) {
            mNames.add(target.name);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), DayInfoActivity.class);
        // Target is Serializable, which is what lets it go into the Intent as an extra.
        intent.putExtra("locusplaytraget", mTargets.get(position));
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
