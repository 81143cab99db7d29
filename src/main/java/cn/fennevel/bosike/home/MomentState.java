/*
 * Lists the track points of one moment page by page and fills in a street address for each row on
 * screen. qryTracks fetches pages of 20 points and appends them to dataList, then posts message
 * 204, or 205 on error, to mHandler, which refreshes the list, tells LoadListView whether more
 * points remain and resumes geocoding. Geocoding runs as a chain: getLocusIndex walks the
 * positionLocation cursor over the visible rows, skips rows that already have an address and
 * starts one reverse lookup, whose result writes the address and calls getLocusIndex again. A
 * scroll stop resets the cursor to the first visible row.
 */
package cn.fennevel.bosike.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.adapter.MomentListAdapter;
import cn.fennevel.bosike.base.BaseActivity;
import cn.fennevel.bosike.bean.MomentBean;
import cn.fennevel.bosike.bean.TrackBean;
import cn.fennevel.bosike.net.OkHttpClientManager;
import cn.fennevel.bosike.utils.PreferenceUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

/**
 * Describe:时刻详情
 */
public class MomentState extends BaseActivity implements LoadListView.LoadDataListener, View.OnClickListener {

    ImageView mBackIg;
    MomentBean momentBean;
    MomentListAdapter Adapter;
    LoadListView mMonet_Lv;
    /**
     * Shared by the adapter and the page callbacks; pages are appended in order and rows are never
     * removed.
     */
    ArrayList<TrackBean.Result.TrackDetail> dataList = new ArrayList<>();
    /**
     * Cursor of the next row to check for an address.
     */
    int positionLocation = 0;
    int endpositionLocation = 0;
    /** The row whose reverse lookup is pending, -1 while none is. */
    int geoPosition = -1;
    /**
     * Next page to request; starts at 1 and moves on only after a successful response, so a failed
     * page is asked for again on the next load.
     */
    int mpageIndex = 1;
    ProgressDialog pd;
    GeoCoder mSearch;
    private String loginUrl;
    private String loginToken;

    /**
     * Created on the main thread, so its messages run there, where the list and the dialog may be
     * touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 205:
                    // Falls through to the 204 handling, which also restarts the geocoding chain
                    // after a failed page.
                    pd.dismiss();
                    // 请求失败时继续走刷新流程,以便重新允许加载
                case 204: {
                    Adapter.notifyDataSetChanged();
                    pd.dismiss();
                    // Decides whether more pages exist: with totleCount 45, two pages give 40 rows
                    // and loading stays on; the third brings 45 and LoadListView stops loading and
                    // shows its end toast.
                    if (momentBean.totleCount > dataList.size()) {
                        mMonet_Lv.onComplete(true);
                    } else {
                        mMonet_Lv.onComplete(false);
                    }

                    getLocusIndex();
                    break;
                }
                default:
                    break;
            }
        }
    };
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // After onDestroy the geocoder was left alive for this pending answer, so it is
            // released here and the answer dropped.
            if (isDestory) {
                mSearch.destroy();
                return;
            }
            // The row is taken and geoPosition cleared first, so getLocusIndex below may start the
            // next lookup.
            int row = geoPosition;
            geoPosition = -1;
            if (result == null
                    || result.error != SearchResult.ERRORNO.NO_ERROR) {

            } else {
                dataList.get(row).adress = result.getAddress();
                Adapter.notifyDataSetChanged();
                System.out.println("---------------------" + result.getAddress());
            }


            // Only one reverse lookup runs at a time. Each result, success or failure, moves the
            // cursor past its row (unless a scroll stop has moved the cursor meanwhile) and starts
            // the next lookup.
            if (positionLocation == row) {
                positionLocation++;
            }
            getLocusIndex();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_momentstate);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        Intent intent = getIntent();
        momentBean = (MomentBean) intent.getSerializableExtra("momentbean");
        loginUrl = PreferenceUtils.getString(this, "loginurl");
        loginToken = PreferenceUtils.getString(this, "loginToken");
    }

    @Override
    public void findViews() {
        mBackIg = (ImageView) findViewById(R.id.Ig_left);
        mMonet_Lv = (LoadListView) findViewById(R.id.lv_moentstate);
    }

    @Override
    public void initData() {
        qryTracks(momentBean.mStartTIme, momentBean.mEndTIme, 20, mpageIndex);
    }

    @Override
    public void setAdapter() {
        mMonet_Lv.setLoadDataListener(this);
        // The adapter holds dataList itself, so appended pages show after notifyDataSetChanged.
        Adapter = new MomentListAdapter(this, dataList, momentBean.target);

        mMonet_Lv.setAdapter(Adapter);
    }

    @Override
    public void setListener() {
        // The geocoder exists only from here on; getLocusIndex relies on it.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(listener);
        mBackIg.setOnClickListener(this);
    }

    @Override
    public void afterSetting() {

    }

    private void qryTracks(String startTime, String endTime, int pageSize, final int pageIndex) {
        // Only the first page shows a progress dialog; later pages use the list footer instead.
        if (pageIndex == 1) {
            pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.get_tracks), false, false);
        }
        // termId comes from the track detail in the moment bean; times and paging go into the
        // query unchanged.
        String url = loginUrl + "qryTracks?loginToken=" + loginToken + "&termId=" + momentBean.mDetail.termId + "&startTime=" + startTime + "&endTime=" + endTime + "&pageSize=" + pageSize + "&pageIndex=" + pageIndex;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<TrackBean>() {
            @Override
            public void onError(Request request, Exception e) {
                System.out.println("Exception==============" + e.toString());
                Message msg = mHandler.obtainMessage();
                msg.what = 205;
                msg.obj = pageIndex + "";
                msg.sendToTarget();
            }

            @Override
            public void onResponse(TrackBean response) {
                System.out.println("或得到第====================" + pageIndex + "页的数据");
                System.out.println("response==============" + response.toString());
                if (response.result.trkList.size() > 0) {
                    dataList.addAll(response.result.trkList);
                }
                // Counts the page as fetched even when it brought no points.
                mpageIndex++;
                //提交mHandler
                Message msg = mHandler.obtainMessage();
                msg.what = 204;
                msg.obj = pageIndex + "";
                msg.sendToTarget();
            }
        });
    }

    @Override
    public void onLoad() {
        // Further pages are fetched only while the server's total exceeds the loaded rows.
        if (momentBean.totleCount > dataList.size()) {
            qryTracks(momentBean.mStartTIme, momentBean.mEndTIme, 20, mpageIndex);
        }

    }

    @Override
    public void onVisibleRange(int startposition, int endposition) {
        // Each scroll stop restarts geocoding from the first visible row, once a pending lookup
        // has answered.
        positionLocation = startposition;
        endpositionLocation = endposition;
        getLocusIndex();

    }

    // 依次为可见范围内还没有地址的轨迹点做逆地理编码
    private void getLocusIndex() {
        // The chain waits while a lookup is pending, and stops past the data or past the last
        // visible row, so only rows on screen get addresses.
        if(geoPosition>=0||dataList==null||positionLocation>=dataList.size()){
            return;
        }
        // Rows below the screen are left for a later scroll stop.
        if (positionLocation > mMonet_Lv.getLastVisiblePosition()) {
            return;
        }
        if (!TextUtils.isEmpty(dataList.get(positionLocation).adress)) {
            positionLocation++;
            getLocusIndex();
        } else {
            // The stored coordinate is GPS, so it is converted with the map SDK's
            // CoordinateConverter before the reverse lookup.
            CoordinateConverter converter = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            converter.coord(new LatLng(dataList.get(positionLocation).lat, dataList.get(positionLocation).lon));
            LatLng desLatLng = converter.convert();
            // Marks the row awaiting an answer; until it arrives getLocusIndex returns at once.
            geoPosition = positionLocation;
            mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                    .location(desLatLng));
        }


    }

    /**
     * Set in onDestroy so a late geocoder answer knows to release the geocoder.
     */
    boolean isDestory = false;

    @Override
    protected void onDestroy() {
        isDestory = true;
        // With no lookup pending no result will come to release the geocoder.
        if (geoPosition < 0) {
            mSearch.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Ig_left://返回刚开始的界面
                finish();
                break;

            default:
                break;

        }
    }


}
