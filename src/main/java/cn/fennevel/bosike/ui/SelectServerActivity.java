/*
 * Shows the activity_selectserver layout and does nothing else, since each BaseActivity hook it
 * overrides (views, init, data, listeners, adapter, after-setting) has an empty body.
 */
package cn.fennevel.bosike.ui;

import android.os.Bundle;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseActivity;

public class SelectServerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_selectserver);
		super.onCreate(savedInstanceState);
	}


	@Override
	public void findViews() {
	}

	@Override
	public void init() {
		
	}

	@Override
	public void initData() {
	}


	@Override
	public void setListener() {
		
	}
	@Override
	public void setAdapter() {
		
	}
	
	@Override
	public void afterSetting() {
		
	}

}
