/*
 * Password change reply with errCode and errMsg, filled by Gson and read through getters.
 */
package cn.fennevel.bosike.updatepwd;

/**
 * 修改密码应答
 */
public class UpdatePwdRespBean {
    private int errCode;
    private String errMsg;

    public int getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
