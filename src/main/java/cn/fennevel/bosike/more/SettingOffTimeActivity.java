/*
 * Plain title-and-back screen showing the off-time title string resource.
 */
package cn.fennevel.bosike.more;

import cn.fennevel.bosike.R;

/**
 * 离线时间设置
 */
public class SettingOffTimeActivity extends PlainActivity {

    public SettingOffTimeActivity() {
        super(R.string.title_offtime);
    }
}
