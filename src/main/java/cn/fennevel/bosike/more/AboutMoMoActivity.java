/*
 * Plain title-and-back screen showing the about title string resource.
 */
package cn.fennevel.bosike.more;

import cn.fennevel.bosike.R;

/**
 * 关于我们
 */
public class AboutMoMoActivity extends PlainActivity {

    public AboutMoMoActivity() {
        super(R.string.title_about);
    }
}
