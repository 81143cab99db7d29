/*
 * Shows one trip per row for a day, binding each TravelListBean's start time, end time and mileage
 * into three text views that the ViewHolder looks up once per inflated row.
 */
package cn.fennevel.bosike.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.DayInfoBean.ResultBean.TravelListBean;

import java.util.List;

/**
 * 一天的行程列表，每行一段行程：开始时间、结束时间、里程
 */
public class DayInfoAdapter extends RecyclerView.Adapter<DayInfoAdapter.ViewHolder> {
    /**
     * This is the caller's list itself, not a copy, so after changing it the caller must call a
     * notify method before the rows update.
     */
    private final List<TravelListBean> mTravelList;

    public DayInfoAdapter(List<TravelListBean> travelList) {
        mTravelList = travelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dayinfo, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TravelListBean travel = mTravelList.get(position);
        holder.startTime.setText("开始：" + travel.startTime);
        holder.endTime.setText("结束：" + travel.endTime);
        // Mileage is a double, so 12.5 shows as 里程：12.5 公里 and a whole 12 shows as 里程：12.0 公里.
        holder.mileage.setText("里程：" + travel.mileage + " 公里");
    }

    @Override
    public int getItemCount() {
        return mTravelList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These are looked up once when the row is created, so rebinding while scrolling skips
         * findViewById.
         */
        final TextView startTime, endTime, mileage;

        ViewHolder(View itemView) {
            super(itemView);
            startTime = (TextView) itemView.findViewById(R.id.tv_startTime);
            endTime = (TextView) itemView.findViewById(R.id.tv_endTime);
            mileage = (TextView) itemView.findViewById(R.id.tv_mileage);
        }
    }
}
