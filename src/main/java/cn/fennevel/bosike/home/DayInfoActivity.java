/*
 * Shows the trips one terminal made on a single day in a list. The terminal comes from the target
 * passed in the intent. Users of type "0" get no date picker or query button and see the previous
 * day at once, while other users pick a day on the wheel and press query. requestDayInfo asks the
 * server for that day, parses the reply with Gson and puts a new adapter holding the returned
 * trips into the RecyclerView, with errors and empty results reported as toasts.
 */
package cn.fennevel.bosike.home;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.adapter.DayInfoAdapter;
import cn.fennevel.bosike.base.BaseActivity;
import cn.fennevel.bosike.bean.DayInfoBean;
import cn.fennevel.bosike.bean.TargetBean;
import cn.fennevel.bosike.bean.TrackBean;
import cn.fennevel.bosike.net.NetWorkRequestUtlis;
import cn.fennevel.bosike.utils.AppUtils;
import cn.fennevel.bosike.utils.PreferenceUtils;
import cn.fennevel.bosike.utils.TimeProcess;
import cn.fennevel.bosike.utils.ToastUtils;

import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DayInfoActivity extends BaseActivity implements View.OnClickListener {
    WheelDatePicker wheelDatePicker;
    ImageView mBackIV;
    private String mUserType;
    private TextView queryDayInfo;
    private RecyclerView mRecyclerView;
    private List<DayInfoBean.ResultBean.TravelListBean> mTraveList;
    DayInfoAdapter mAdapter;
    private List<DayInfoBean> mDayInfos;
    private Gson mGson;
    private NetWorkRequestUtlis mNetWorkRequestUtlis;
    /**
     * Target read from the intent; its term id selects whose trips are queried, and with no target
     * or no term id no request is made.
     */
    TargetBean.Result.Target mTarget;
    TrackBean.Result.TrackDetail mDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, which looks up the views.
        setContentView(R.layout.activity_dayinfo);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        mUserType = PreferenceUtils.getString(this, "user_type");
        mDetail = (TrackBean.Result.TrackDetail) getIntent().getSerializableExtra("locusplaydetail");
        mTarget = (TargetBean.Result.Target) getIntent().getSerializableExtra("locusplaytraget");
    }

    @Override
    public void findViews() {
        wheelDatePicker = (WheelDatePicker) findViewById(R.id.wheelDatePicker);
        mBackIV = (ImageView) findViewById(R.id.Ig_left);
        queryDayInfo = (TextView) findViewById(R.id.queryDayinfo);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void initData() {
        // Type "0" users cannot choose a day, so the picker and the query button are removed from
        // the layout; this needs the views found in findViews.
        if (mUserType.equals("0")) {
            wheelDatePicker.setVisibility(View.GONE);
            queryDayInfo.setVisibility(View.GONE);
        }
        initTimePicker();
        mGson = new Gson();
        mDayInfos = new ArrayList<DayInfoBean>();
        mNetWorkRequestUtlis = NetWorkRequestUtlis.getInstance();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTraveList = new ArrayList<>();
        // The list starts empty behind an adapter so the RecyclerView has one before any reply
        // arrives.
        mAdapter = new DayInfoAdapter(mTraveList);
        mRecyclerView.setAdapter(mAdapter);
        if (mUserType.equals("0")) {
            // Type "0" loads yesterday's trips straight away, the same day the picker is preset
            // to.
            requestDayInfo(TimeProcess.getBeforOneDay(new Date()));
        }
    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void setListener() {
        mBackIV.setOnClickListener(this);
        queryDayInfo.setOnClickListener(this);
    }

    @Override
    public void afterSetting() {

    }

    private void initTimePicker() {
        wheelDatePicker.setItemSpace(200);
        wheelDatePicker.setVisibleItemCount(3);
        wheelDatePicker.setCurved(true);
        wheelDatePicker.setAtmospheric(true);
        // Preselects the day before today, since a query for today is refused in onClick.
        Date beforOneDay = TimeProcess.getBeforOneDay(new Date());
        wheelDatePicker.setSelectedYear(TimeProcess.dateGetYear(beforOneDay));
        wheelDatePicker.setSelectedMonth(TimeProcess.dateGetMonth(beforOneDay));
        wheelDatePicker.setSelectedDay(TimeProcess.dateGetDay(beforOneDay));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Ig_left://返回刚开始的界面
                finish();
                break;
            case R.id.queryDayinfo://查询所选日期的信息
                Date currentDate = wheelDatePicker.getCurrentDate();
                // Both dates go through TimeProcess.dateToString, so a selected time counts as
                // today whenever it formats to the same string as now; that choice only shows a
                // toast and sends nothing.
                if (TimeProcess.dateToString(currentDate).equals(TimeProcess.dateToString(new Date()))) {
                    ToastUtils.toasts("请查询当天日期之前的轨迹", this);
                    return;
                }
                requestDayInfo(wheelDatePicker.getCurrentDate());

                break;
            default:
                break;

        }
    }

    public void requestDayInfo(Date date) {
        try {
            // Without a terminal id there is nothing to query, so a no-data toast is shown and the
            // method returns before any request.
            if (mTarget == null || mTarget.getTermId() == null) {
                ToastUtils.toasts("没有数据", this);
                return;
            }
            String loginToken = PreferenceUtils.getString(this, "loginToken");
            String id = mTarget.getTermId();
            String time = TimeProcess.dateToString(date);
            // The day's window is built from one formatted string: for a day formatted as T the
            // query carries startTime=T 00:00:00 and endTime=T 23:59:59, and the spaces become %20
            // on the next line.
            String url = "https://api.service.example/epintf/qryTraveList?loginToken=" + loginToken + "&appId=41&termId=" + id + "&startTime=" + time + " 00:00:00&endTime=" + time + " 23:59:59";
            mNetWorkRequestUtlis.getJsonRequest(this, url.replace(" ", "%20"), new NetWorkRequestUtlis.RequestListener() {
                @Override
                public void onSucceed(String getwayInfor) {
                    DayInfoBean dayInfoBean = mGson.fromJson(getwayInfor, DayInfoBean.class);
                    String errMsg;
                    int errCode;
                    // Error code 0 means success; any other code leaves the list as it is and
                    // shows the server's message together with the code.
                    if (dayInfoBean.getErrCode() == 0) {
                        if (dayInfoBean.getResult() != null && dayInfoBean.getResult().getTravelList() != null
                                && dayInfoBean.getResult().getTravelList().size() > 0) {
                            // The response's own list replaces mTraveList, so a new adapter is
                            // built around it instead of notifying the old one, which still holds
                            // the previous list.
                            mTraveList = dayInfoBean.getResult().getTravelList();
                            mAdapter = new DayInfoAdapter(mTraveList);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.toasts("没有数据", DayInfoActivity.this);
                            // On an empty or missing trip list the current list is emptied, so
                            // trips from an earlier day do not stay on screen under the no-data
                            // toast.
                            mTraveList.clear();
                            mAdapter = new DayInfoAdapter(mTraveList);
                            mRecyclerView.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        errCode = dayInfoBean.getErrCode();
                        errMsg = dayInfoBean.getErrMsg();
                        ToastUtils.toasts(errMsg + "错误码：" + errCode, DayInfoActivity.this);
                    }
                }

                @Override
                public void onFail(String failInfor) {
                    // A failure is reported as a network problem when no connection is available,
                    // and as a server fault otherwise.
                    if (!AppUtils.isNetworkAvailable(DayInfoActivity.this)) {

                        ToastUtils.toasts("请检查网络", DayInfoActivity.this);
                    } else {
                        ToastUtils.toasts("服务器异常,请联系管理员", DayInfoActivity.this);

                    }
                }
            });
        } catch (Exception e) {
            // Any exception raised while the request is built or issued lands here and is shown as
            // no data, with the details logged.
            ToastUtils.toasts("没有数据", this);
            Log.e("DayInfoActivity", e.toString());
        }
    }
}
