/*
 * Password change request: the old, new and confirmed passwords plus the login token, all set once
 * through the constructor.
 */
package cn.fennevel.bosike.updatepwd;

/**
 * 修改密码请求参数
 */
public class UpdatePwdParam {
    public String oldPwd;
    public String newPwd;
    public String confirmPwd;
    public String loginToken;

    public UpdatePwdParam(String oldPwd, String newPwd, String confirmPwd, String loginToken) {
        this.oldPwd = oldPwd;
        this.newPwd = newPwd;
        this.confirmPwd = confirmPwd;
        this.loginToken = loginToken;
    }
}
