/*
 * Plain title-and-back screen showing the account title string resource.
 */
package cn.fennevel.bosike.more;

import cn.fennevel.bosike.R;

/**
 * 账户信息
 */
public class AccountActivity extends PlainActivity {

    public AccountActivity() {
        super(R.string.title_account);
    }
}
