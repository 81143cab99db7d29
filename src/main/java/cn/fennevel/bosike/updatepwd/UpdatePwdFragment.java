/*
 * Lets a signed-in user change their password. A tap on the single button reads the three trimmed
 * fields. checkInput validates them locally, including a match against the cached login password,
 * and only then does updatePwd post them with the stored login token. The response callback
 * decodes the JSON result and shows a toast. On success or on the session-expired code it also
 * clears the cached password and returns to LoginActivity. The request helper is fetched in
 * initData and the progress dialog is held in a field, so both must exist before the callbacks
 * run.
 */
package cn.fennevel.bosike.updatepwd;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseFragment;
import cn.fennevel.bosike.net.NetWorkRequestUtlis;
import cn.fennevel.bosike.ui.LoginActivity;
import cn.fennevel.bosike.utils.AppUtils;
import cn.fennevel.bosike.utils.PreferenceUtils;
import cn.fennevel.bosike.utils.ToastUtils;

import com.google.gson.Gson;

public class UpdatePwdFragment extends BaseFragment implements View.OnClickListener {
    private View updatePwdFragment;
    private EditText etOldPwd;
    private EditText etNewPwd;
    private EditText etConfirmPwd;
    private Button btnUpdate;
    private NetWorkRequestUtlis mNetWorkRequestUtlis;
    ProgressDialog pd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept because findViews looks up every child view from it, so this
        // must run before findViews.
        updatePwdFragment = inflater.inflate(R.layout.fragment_updatepwd, container, false);
        return updatePwdFragment;
    }

    public static UpdatePwdFragment newInstance(Context context) {
        return new UpdatePwdFragment();
    }

    @Override
    public void findViews() {
        etOldPwd = (EditText) updatePwdFragment.findViewById(R.id.et_oldPwd);
        etNewPwd = (EditText) updatePwdFragment.findViewById(R.id.et_newPwd);
        etConfirmPwd = (EditText) updatePwdFragment.findViewById(R.id.et_confirmPwd);
        btnUpdate = (Button) updatePwdFragment.findViewById(R.id.btn_updatePwd);
    }

    @Override
    public void init() {

    }

    @Override
    public void initData() {
        // updatePwd uses this shared helper, so a click before initData has run would hit a null
        // field.
        mNetWorkRequestUtlis = NetWorkRequestUtlis.getInstance();
    }

    @Override
    public void setListener() {
        // The fragment itself is the listener and onClick never inspects v, so any other view
        // registered here would also trigger the password update.
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public void afterSetting() {

    }

    @Override
    public void setAdapter() {

    }

    /**
     * 点击执行的方法
     */
    @Override
    public void onClick(View v) {
        // 获取输入的信息
        String oldPwd = etOldPwd.getText().toString().trim();
        String newPwd = etNewPwd.getText().toString().trim();
        // Trimming means surrounding spaces don't count toward length; for example "  abc12 "
        // becomes "abc12", five characters, which fails the six-character minimum.
        String confirmPwd = etConfirmPwd.getText().toString().trim();
        // 检查输入的信息
        boolean isInputData = checkInput(oldPwd, newPwd, confirmPwd);
        if (isInputData) {
            updatePwd(oldPwd, newPwd, confirmPwd);
        }
    }

    /**
     * 修改密码
     *
     * @param oldPwd
     * @param newPwd
     * @param confirmPwd
     */
    public void updatePwd(String oldPwd, String newPwd, String confirmPwd) {
        // The last argument makes the dialog non-cancelable, so it stays up until one of the
        // callbacks below dismisses it.
        pd = ProgressDialog.show(getActivity(), getString(R.string.note), getString(R.string.login_service), false, false);
        // The token saved under "loginToken" travels in the request body together with all three
        // passwords.
        String token = PreferenceUtils.getString(getActivity(), "loginToken");
        UpdatePwdParam param = new UpdatePwdParam(oldPwd, newPwd, confirmPwd, token);
        mNetWorkRequestUtlis.postJsonRequest(getActivity(), "https://api.example/epintf/updatePassword", param, new NetWorkRequestUtlis.RequestListener() {
            @Override
            public void onSucceed(String response) {
                pd.dismiss();
                // An errCode of 0 means success and -26 is handled as an expired login; any other
                // code just shows the server's errMsg.
                UpdatePwdRespBean bean = new Gson().fromJson(response, UpdatePwdRespBean.class);
                if (bean.getErrCode() == 0) {
                    ToastUtils.toasts("修改密码成功", getActivity());
                    // 跳转至登录页面
                    final Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                    getActivity().finish();
                    // 清空登录密码缓存
                    PreferenceUtils.putString(getActivity(), "login_passworld", "");
                } else if (bean.getErrCode() == -26) {
                    ToastUtils.toasts("登录超时，请重新登录", getActivity());
                    getActivity().finish();
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    // 清空登录密码缓存
                    PreferenceUtils.putString(getActivity(), "login_passworld", null);
                    startActivity(i);
                } else {
                    ToastUtils.toasts(bean.getErrMsg(), getActivity());
                }
            }

            @Override
            public void onFail(String error) {
                pd.dismiss();
                // Connectivity is tested at failure time to pick between a network message and a
                // server-error message.
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.toasts("请检查网络", getActivity());
                } else {
                    ToastUtils.toasts("服务器异常,请联系管理员", getActivity());
                }
            }
        });
    }

    /**
     * 检查用户输入
     *
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @param confirmPwd 确认密码
     * @return 输入是否有效
     */
    public boolean checkInput(String oldPwd, String newPwd, String confirmPwd) {
        // Checks run in order and the first failure shows its toast and returns false; for
        // example, old "12345" stops at the length check before the new password is looked at.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.toasts("旧密码不能为空！", getActivity());
            return false;
        }
        if (oldPwd.length() < 6) {
            ToastUtils.toasts("旧密码输入错误！", getActivity());
            return false;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.toasts("新密码不能为空！", getActivity());
            return false;
        }
        if (newPwd.length() < 6) {
            ToastUtils.toasts("密码长度最少6位！", getActivity());
            return false;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtils.toasts("确认密码不能为空！", getActivity());
            return false;
        }
        if (confirmPwd.length() < 6) {
            ToastUtils.toasts("密码长度最少6位！", getActivity());
            return false;
        }
        // The old password is verified locally against the cached login password, with no request
        // made; a missing or empty cache always fails.
        String password = PreferenceUtils.getString(getActivity(), "login_passworld", null);
        if (TextUtils.isEmpty(password) || !password.equals(oldPwd)) {
            ToastUtils.toasts("密码修改失败，请重新尝试", getActivity());
            return false;
        }
        // The match check comes last, so a mismatch is reported only once every other rule has
        // passed.
        if (!newPwd.equals(confirmPwd)) {
            ToastUtils.toasts("新密码输入不一致，请重新输入", getActivity());
            return false;
        }
        return true;
    }
}
