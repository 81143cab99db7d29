/*
 * A recharge form: the first pay button checks that the amount and remark are both non-empty, then
 * shows a success toast and closes the screen. The second pay button has a listener but no case in
 * onClick, so tapping it does nothing. mHandler turns a payment result string carried in
 * SDK_PAY_FLAG messages into a toast: "9000" means success, "8000" means pending, and any other
 * status means failure.
 */
package cn.fennevel.bosike.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseActivity;
import cn.fennevel.bosike.utils.ToastUtils;
import cn.fennevel.bosike.zfbpay.PayResult;

/**
 * 账户充值
 */

public class PayActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mIgBack;
    private EditText mMoneyEt,remark_edit;
    private TextView mPayByAli, mPayByWeiXin;
    /**
     * 支付宝支付业务
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Runs on the looper of the thread that created the activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj must be a String; the cast fails for any other type.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果,请商户依赖服务端的异步通知结果,同步通知结果，仅供参考,切勿当做最终结果。
                     */
                    payResult.getResult();
                    // The status is compared as a string, so a null or unknown status falls
                    // through to the failure toast.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000,则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实成功,需要依赖服务端接口查询
                        Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                    } else {
                        // 该笔订单真实的支付结果,需要依赖服务端的异步通知
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            // 该笔订单真实的支付结果,需要依赖服务端的异步通知
                            Toast.makeText(PayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    public void onCreate( Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so its views already exist for anything
        // BaseActivity does while creating the activity.
        setContentView(R.layout.activity_pay);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void afterSetting() {

    }

    @Override
    public void init() {

    }

    @Override
    public void setAdapter() {

    }

    @Override
    public void findViews() {
        mPayByAli = (TextView) findViewById(R.id.commit_payByZFB);
        mPayByWeiXin = (TextView) findViewById(R.id.commit_payByWeiXin);
        mIgBack = (ImageView) findViewById(R.id.back_pay);
        mMoneyEt = (EditText) findViewById(R.id.moneyPay_edit);
        remark_edit = (EditText) findViewById(R.id.remark_edit);

    }

    @Override
    public void setListener() {
        mPayByAli.setOnClickListener(this);
        mPayByWeiXin.setOnClickListener(this);
        mIgBack.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick( View v) {
        switch (v.getId()) {
            case R.id.back_pay:
                finish();
                break;
            case R.id.commit_payByZFB:

                // Trimming means an amount of only spaces counts as empty. The amount is not
                // checked as a number.
                String pay = mMoneyEt.getText().toString().trim();
                if (pay.isEmpty()) {
                    ToastUtils.toasts("充值金额不能为空，请检查并填写", PayActivity.this);
                } else {
                    String remark = remark_edit.getText().toString().trim();
                    // The remark is checked only after the amount passes, so at most one error
                    // toast is shown per tap.
                    if (remark.isEmpty()){
                        ToastUtils.toasts("充值备注不能为空，请检查并填写", PayActivity.this);
                    }else {
                        // No payment request is made here; the activity simply closes after the
                        // toast.
                        ToastUtils.toasts("提交订单成功，跳转到支付页面", PayActivity.this);
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

}
