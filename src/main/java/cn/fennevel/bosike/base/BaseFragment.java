/*
 * Runs the same six-step setup as BaseActivity, but from onViewCreated, so the view returned by
 * onCreateView already exists when findViews runs.
 */
package cn.fennevel.bosike.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 所有 fragment 的基类：视图创建后按固定顺序初始化
 */
public abstract class BaseFragment extends Fragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Subclasses keep the view from onCreateView in a field, and that field is set by the time
		// this runs.
		init();
		findViews();
		initData();
		setAdapter();
		setListener();
		afterSetting();
	}

	public abstract void init();

	public abstract void findViews();

	public abstract void initData();

	public abstract void setListener();

	public abstract void setAdapter();

	public abstract void afterSetting();
}
