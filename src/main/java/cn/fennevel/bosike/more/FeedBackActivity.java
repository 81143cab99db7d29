/*
 * Plain title-and-back screen showing the feedback title string resource.
 */
package cn.fennevel.bosike.more;

import cn.fennevel.bosike.R;

/**
 * 意见反馈
 */
public class FeedBackActivity extends PlainActivity {

    public FeedBackActivity() {
        super(R.string.title_feedback);
    }
}
