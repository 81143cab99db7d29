/*
 * Runs a fixed six-step setup inside onCreate: init, findViews, initData, setAdapter, setListener,
 * afterSetting. Data is loaded before adapters are built, and listeners are attached last.
 */
package cn.fennevel.bosike.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * 所有界面的基类：子类在 super.onCreate 之前设置布局，然后按固定顺序初始化
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// findViews runs in this sequence, so the layout must already be set or every lookup
		// returns null.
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

	/**
	 * 在指定容器中显示 fragment
	 */
	public void showFragment(Fragment fragment, int containerId) {
		getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
