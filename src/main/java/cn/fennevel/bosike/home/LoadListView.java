/*
 * Extends ListView with a footer that appears while more rows load. onScroll records how far down
 * the list is shown; when scrolling comes to rest with the last item visible and no load running,
 * the footer is shown and the listener's onLoad is called. Every rest also reports the visible
 * position range, and the owner calls onComplete when a load ends.
 */
package cn.fennevel.bosike.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.bean.MomentBean;

/**
 * Describe:上拉特效
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private int lastVisiableCount;
    private int totalItemCount;
    private boolean isLoading = false;
    /**
     * Must be set before the first scroll stops, since both callbacks are called on it without a
     * check.
     */
    private LoadDataListener loadDataListener;

    private View footer;
    int Firstposition = 0;
    int Endposition = 0;
    Context mContext;
    MomentBean momentBean;

    public void setLoadDataListener(LoadDataListener loadDataListener) {
        this.loadDataListener = loadDataListener;
    }

    public LoadListView(Context context) {
        this(context, null);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        footer = View.inflate(context, R.layout.listview_footer, null);
        addFooterView(footer);//初始化的时候把页脚隐藏,加载数据的时候再显示
        // Only the inner ll_footer is hidden; the footer view itself stays in the list and is
        // counted in totalItemCount.
        footer.findViewById(R.id.ll_footer).setVisibility(View.GONE);
        setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisiableCount = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer is counted, so this holds only once it scrolls into view: with
        // firstVisibleItem 10, 6 visible and 16 in total, 10 + 6 = 16 starts a load, and isLoading
        // blocks a second one until onComplete.
        if (lastVisiableCount == totalItemCount && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            footer.findViewById(R.id.ll_footer).setVisibility(View.VISIBLE);
            loadDataListener.onLoad();
        }
        //获取当前显示的item的index
        if (scrollState == SCROLL_STATE_IDLE) {
            Firstposition = getFirstVisiblePosition();
            Endposition = getLastVisiblePosition();
            loadDataListener.onVisibleRange(Firstposition,Endposition);

        }
    }

    public void onComplete(Boolean complete) {
        if (complete) {
            isLoading = false;
        } else {
            // With no more data isLoading stays true, so later scroll stops never call onLoad
            // again.
            isLoading = true;
            Toast.makeText(mContext, "已经到底了。。。", Toast.LENGTH_SHORT).show();
        }
        footer.findViewById(R.id.ll_footer).setVisibility(View.GONE);
    }

    public interface LoadDataListener {
        //滑到底部时加载更多数据
        public void onLoad();
        //获取当前显示的item位置
        public void onVisibleRange(int first,int last);
    }

}
