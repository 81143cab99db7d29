/*
 * Shows a single exit button. Clicking it clears the loginagain flag, opens LoginActivity and
 * finishes the host activity.
 */
package cn.fennevel.bosike.exit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseFragment;
import cn.fennevel.bosike.ui.LoginActivity;
import cn.fennevel.bosike.utils.PreferenceUtils;

/**
 * 退出登录：下次启动不再自动登录
 */
public class ExitFragment extends BaseFragment implements View.OnClickListener {
    private View mView;
    private Button mExitBtn;

    public static ExitFragment newInstance(Context context) {
        return new ExitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because findViews, which runs later from onViewCreated, looks the button
        // up in it.
        mView = inflater.inflate(R.layout.fragment_exit, container, false);
        return mView;
    }

    @Override
    public void init() {
    }

    @Override
    public void findViews() {
        mExitBtn = (Button) mView.findViewById(R.id.btn_exit);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setAdapter() {
    }

    @Override
    public void setListener() {
        mExitBtn.setOnClickListener(this);
    }

    @Override
    public void afterSetting() {
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before LoginActivity starts, and apply changes the in-memory
        // preferences at once, so any read made there already sees false.
        PreferenceUtils.putBoolean(getActivity(), "loginagain", false);
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the host takes the logged-in screen off the back stack, so pressing Back on
        // the login screen does not return to it.
        getActivity().finish();
    }
}
