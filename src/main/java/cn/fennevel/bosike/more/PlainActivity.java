/*
 * Base for screens that show only a title and a back button. Each subclass passes a title resource
 * id through the constructor, initData sets it on the title view, and the back button finishes the
 * activity.
 */
package cn.fennevel.bosike.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseActivity;

/**
 * 只有标题和返回按钮的界面
 */
public abstract class PlainActivity extends BaseActivity implements View.OnClickListener {
    private final int mTitleId;
    private TextView mTitle;
    private View mBack;

    /**
     * Package-private, so only subclasses in this package can supply a title.
     */
    PlainActivity(int titleId) {
        mTitleId = titleId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because the base class runs findViews from
        // there.
        setContentView(R.layout.activity_plain);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
    }

    @Override
    public void findViews() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBack = findViewById(R.id.Ig_back);
    }

    @Override
    public void initData() {
        mTitle.setText(mTitleId);
    }

    @Override
    public void setAdapter() {
    }

    @Override
    public void setListener() {
        mBack.setOnClickListener(this);
    }

    @Override
    public void afterSetting() {
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
