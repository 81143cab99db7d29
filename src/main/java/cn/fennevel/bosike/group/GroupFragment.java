/*
 * Lists the groups held in MainActivity's target map, one label per group with its device count,
 * and keeps the group ids in a parallel list. A click posts a GroudIdEvent with that group's id
 * and then calls MainActivity.selectHome. The list reloads when the string event updategroupdata
 * arrives on the main thread. The fragment registers with EventBus in init and unregisters in
 * onDestroyView.
 */
package cn.fennevel.bosike.group;

import android.content.Context;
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
import cn.fennevel.bosike.event.GroudIdEvent;
import cn.fennevel.bosike.ui.MainActivity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 分组：列出所有分组及其设备数，选中后回到首页显示该分组
 */
public class GroupFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View mView;
    private ListView mListView;
    /**
     * Index i here matches index i in mLabels, because loadGroups fills both lists in the same
     * loop.
     */
    private final List<String> mGroupIds = new ArrayList<>();
    private final List<String> mLabels = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;

    public static GroupFragment newInstance(Context context) {
        return new GroupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_group, container, false);
        return mView;
    }

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void findViews() {
        mListView = (ListView) mView.findViewById(R.id.lv_group);
    }

    @Override
    public void initData() {
        loadGroups();
    }

    @Override
    public void setAdapter() {
        // The adapter wraps mLabels itself, so loadGroups can refill that list in place and only a
        // notify is needed afterwards.
        mAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, mLabels);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void afterSetting() {
    }

    public void onEventMainThread(String event) {
        if ("updategroupdata".equals(event)) {
            loadGroups();
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadGroups() {
        mGroupIds.clear();
        mLabels.clear();
        // The order follows the map's own iteration order. A group 3 with two devices becomes 分组
        // 3（2 台设备）, and a null device list counts as 0.
        for (Map.Entry<String, List<TargetBean.Result.Target>> group : ((MainActivity) getActivity()).getTargetMap().entrySet()) {
            mGroupIds.add(group.getKey());
            int count = group.getValue() == null ? 0 : group.getValue().size();
            mLabels.add("分组 " + group.getKey() + "（" + count + " 台设备）");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventBus.getDefault().post(new GroudIdEvent(mGroupIds.get(position)));
        ((MainActivity) getActivity()).selectHome();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register call in init, so a destroyed view receives no
        // more events.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
}
