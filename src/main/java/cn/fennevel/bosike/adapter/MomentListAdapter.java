/*
 * Lists track points, filling each row with a device label, the point's time and its address. The
 * label comes from the single Target passed in, or from the point's own termId when that Target is
 * null.
 */
package cn.fennevel.bosike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.TargetBean;
import cn.fennevel.bosike.bean.TrackBean.Result.TrackDetail;

import java.util.ArrayList;

/**
 * 轨迹点列表，每行一个点：设备名称、时间、地址
 */
public class MomentListAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<TrackDetail> mList;
    private final TargetBean.Result.Target mTarget;

    public MomentListAdapter(Context context, ArrayList<TrackDetail> list, TargetBean.Result.Target target) {
        mContext = context;
        mList = list;
        mTarget = target;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot in the list, not a particular
        // point, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has no recycled row to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_moment, parent, false);
        }
        // All three views are set on every call, and a null address becomes an empty string, so a
        // reused row never keeps the previous point's text.
        TrackDetail detail = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(mTarget != null ? mTarget.name : detail.termId);
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(detail.time);
        ((TextView) convertView.findViewById(R.id.tv_address)).setText(detail.adress != null ? detail.adress : "");
        return convertView;
    }
}
