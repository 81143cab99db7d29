/*
 * Runs the login screen: it checks the entered account, password, user-type label and captcha,
 * then posts a login request and routes the reply by its error code. A successful reply writes the
 * token, account and permission flags to preferences and opens MainActivity with a LoginDataBean.
 * Failed replies can reveal the captcha row and fetch a fresh image. Fields shared across clicks
 * and callbacks carry the state between attempts. These are loginTime (the attempt count), code
 * (the last error code), captchaId (the current image's id), userType (set from the popup) and
 * Serverurl and appid (the captcha URL base and the data handed to MainActivity).
 */
package cn.fennevel.bosike.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseActivity;
import cn.fennevel.bosike.bean.AuthCodeBean;
import cn.fennevel.bosike.bean.LoginDataBean;
import cn.fennevel.bosike.bean.ReqLoginPar;
import cn.fennevel.bosike.bean.RespLoginBean;
import cn.fennevel.bosike.bean.ServerDetail;
import cn.fennevel.bosike.bean.ServerList;
import cn.fennevel.bosike.net.NetWorkRequestUtlis;
import cn.fennevel.bosike.utils.AppUtils;
import cn.fennevel.bosike.utils.DensityUtils;
import cn.fennevel.bosike.utils.PreferenceUtils;
import cn.fennevel.bosike.utils.ToastUtils;
import cn.fennevel.bosike.utils.ToolFor9Ge;
import cn.fennevel.bosike.utils.WeblinkUtils;

import com.google.gson.Gson;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private EditText phone_edit;
	private EditText password_edit;
	private TextView login_btn;
	String mAcount;
	Context mcContext;
	PopupWindow mPopupWindow;
	private EditText selectSever_edit;
	private ImageView selectSever_Img;
	List<ServerDetail> mServerDatas;
	String mPassWorld;
	ProgressDialog pd;
	private RelativeLayout authCode_layout;
	private EditText authCode_edit;
	private ImageView authCode_Img;
	private String captchaId = null;
	private int code;
	/**
	 * Default server id; replaced by the "updateservicecommit" intent extra, the single-entry
	 * server-list message or a list item click.
	 */
	private String Serverid = "nep-sz-210";
	/**
	 * Base for the captcha URL and the loginurl given to MainActivity. It starts at this default
	 * and changes the same way Serverid does.
	 */
	private String Serverurl = "http://api.vendor.example/epintf/";
	/**
	 * App id sent in every login request and stored as "loginappid"; only onItemClick changes it.
	 */
	private int appid = 41;
	/**
	 * Stays null until the user picks a type in the popup; it is sent as idType in the request.
	 */
	private String userType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Counts login requests sent since the last success. login increments it before sending, so
	 * after the third failed attempt it reads 3.
	 */
	int loginTime = 0;

	@Override
	public void init() {
		mcContext = getApplicationContext();
	}

	@Override
	public void findViews() {
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		selectSever_Img = (ImageView) findViewById(R.id.selectSever_Img);
		selectSever_edit = (EditText) findViewById(R.id.server_edit);
		login_btn = (TextView) findViewById(R.id.login_btn);
		authCode_layout = (RelativeLayout) findViewById(R.id.authCode_layout);
		authCode_edit = (EditText) findViewById(R.id.authCode_edit);
		authCode_Img = (ImageView) findViewById(R.id.authCode_Img);
	}

	@Override
	public void initData() {
		// Restores the account and password saved by the last successful login. When a password is
		// present, the cursor goes to the end of the password field.
		mAcount = PreferenceUtils.getString(mcContext, "login_account");
		mPassWorld = PreferenceUtils.getString(mcContext, "login_passworld");
		if (mAcount != null) {
			phone_edit.setText(mAcount);
			phone_edit.setSelection(mAcount.length());
		}
		if (mPassWorld != null) {
			password_edit.setText(mPassWorld);
			password_edit.requestFocus();
			password_edit.setSelection(mPassWorld.length());
		}
		// A ServerDetail passed in the intent replaces the default server description, id and URL
		// prefix.
		ServerDetail serverDetail = (ServerDetail) getIntent().getSerializableExtra("updateservicecommit");
		if (serverDetail != null) {
			selectSever_edit.setText(serverDetail.desc);
			Serverid = serverDetail.id;
			Serverurl = serverDetail.urlPrefix;
		}
	}

	@Override
	public void setListener() {
		login_btn.setOnClickListener(this);
		selectSever_Img.setOnClickListener(this);
		selectSever_edit.setOnClickListener(this);
		authCode_Img.setOnClickListener(this);
	}

	@Override
	public void afterSetting() {

	}

	@Override
	public void setAdapter() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:// 登录
			// A login is only attempted when the network test passes; otherwise the click does
			// nothing here.
			Boolean TestNetwork = WeblinkUtils.TestNetwork(this);
			if (TestNetwork) {
				String phoneNumber = phone_edit.getText().toString().trim();
				String pwd = password_edit.getText().toString().trim();
				String serverType = selectSever_edit.getText().toString().trim();
				String authCode = authCode_edit.getText().toString().trim();
				// Passes loginTime so testPwdAcc can tell whether a captcha is now required.
				testPwdAcc(phoneNumber, pwd, serverType, authCode, loginTime);
			}
			break;
		case R.id.selectSever_Img:// 服务器选择
		case R.id.server_edit:
			showPopwindow();
			break;
		case R.id.authCode_Img:
			getVerificationImage();
			break;
		}
	}

	/**********************
	 * 检查账号密码是否为空
	 **********************/
	private void testPwdAcc(String phone, String pwd, String serverType, String authCode, int Count) {
		if (phone.isEmpty() || phone == null) {
			ToastUtils.toasts(getString(R.string.login_phone_no_null), this);
			phone_edit.setFocusable(true);
		} else if (pwd.isEmpty() || pwd == null) {
			ToastUtils.toasts(getString(R.string.install_pwd_null), this);
			password_edit.setFocusable(true);
		} else if (!selectSever_edit.getText().toString().equals("个人用户") && !selectSever_edit.getText().toString().equals("企业用户")) {
			ToastUtils.toasts(getString(R.string.select_server), this);
		} else if ((Count >= 3 | code == -25 | code == -26) & authCode.isEmpty()) {
			ToastUtils.toasts(getString(R.string.install_authcode_null), this);
		} else {
			login(phone, pwd, serverType, authCode);
		}
	}

	/***********************
	 * 登录请求：
	 * 
	 * @param mAuthCode
	 ************************/
	private void login(final String mNmae, final String mPwd,
			final String mType, final String mAuthCode) {
		// Incremented before sending, so the reply handler compares against the count that
		// includes this request.
		loginTime++;
		// 如果网络请求时间长，添加提示
		pd = ProgressDialog.show(this, getString(R.string.note), getString(R.string.login_service), false, false);
		NetWorkRequestUtlis instance = NetWorkRequestUtlis.getInstance();
		ReqLoginPar par = new ReqLoginPar();
		par.serverId = "bsk";
		par.appId = appid;
		par.idType = userType;
		par.devType = "android";
		par.id = mNmae;
		par.password = mPwd;
		// Sends the id of the most recent captcha image. The typed answer must match that image,
		// so any refresh also clears the input.
		par.captchaId = captchaId;
		par.captcha = mAuthCode;
		System.out.println("---------------"+par.toString());
		System.out.println("---------url------"+"https://api.vendor.example/epintf/login");
		instance.postJsonRequest(this, "https://api.vendor.example/epintf/login", par, new NetWorkRequestUtlis.RequestListener() {

					@Override
					public void onSucceed(String result) {
						pd.dismiss();
						RespLoginBean mRespLoginPar = new Gson().fromJson(result, RespLoginBean.class);
						// Stored in a field so the next testPwdAcc call can demand a captcha after
						// a -25 or -26 reply.
						code = mRespLoginPar.getErrCode();
						System.out.println("mRespLoginPar-----------------"+mRespLoginPar.toString());
						if (code == 0) {
							// Resets the attempt count, so a later login starts without the
							// captcha requirement.
							loginTime = 0;
							PreferenceUtils.putString(mcContext, "loginToken", mRespLoginPar.getResult().getLoginToken());
							if (PreferenceUtils.getString(mcContext, "loginappid") != null) {
								if (!String.valueOf(appid).equals(PreferenceUtils.getString(mcContext, "loginappid"))) {
                                     PreferenceUtils.putString(mcContext, "", "5");
								}
							}
							
							PreferenceUtils.putString(mcContext, "loginurl", "http://api.vendor.example/epintf/");
							PreferenceUtils.putString(mcContext, "loginserverid", "bsk");
							PreferenceUtils.putString(mcContext, "loginappid", String.valueOf(appid));
							PreferenceUtils.putString(mcContext, "login_account", mNmae);
							PreferenceUtils.putString(mcContext, "login_passworld", mPwd);
							// The engineer flag is true only when the returned user type is
							// exactly "8"; null, empty or any other value stores false.
							if (mRespLoginPar.getResult().getUserType()==null||(mRespLoginPar.getResult().getUserType().isEmpty()||!mRespLoginPar.getResult().getUserType().equals("8"))) {
								PreferenceUtils.putBoolean(mcContext, "engineer", false);
							}else{
								PreferenceUtils.putBoolean(mcContext, "engineer", true);
							}
							//判断当前已选参数
							if(mRespLoginPar != null && mRespLoginPar.getResult() != null && mRespLoginPar.getResult().getAllows() != null
						    		&& mRespLoginPar.getResult().getAllows().size() > 0){
							    if(mRespLoginPar.getResult().getAllows().contains(1) && mRespLoginPar.getResult().getAllows().contains(2)){
							    	PreferenceUtils.putInt(LoginActivity.this, "commandtype", 3);
							    }else if(mRespLoginPar.getResult().getAllows().contains(2)){
							    	PreferenceUtils.putInt(LoginActivity.this, "commandtype", 2);
							    }else if(mRespLoginPar.getResult().getAllows().contains(1)){
							    	PreferenceUtils.putInt(LoginActivity.this, "commandtype", 1);
							    }
						    }else{
						    	PreferenceUtils.putInt(LoginActivity.this, "commandtype", 0);
						    }
							PreferenceUtils.putBoolean(mcContext, "loginagain", true);
							Intent intent1 = new Intent(mcContext,
									MainActivity.class);
							// The bean carries the token, the current Serverurl and appid to
							// MainActivity. finish() then removes the login screen from the back
							// stack.
							LoginDataBean mLoginDataBean = new LoginDataBean();
							mLoginDataBean.logintoken = mRespLoginPar.getResult().getLoginToken();
							mLoginDataBean.loginurl = Serverurl;
							mLoginDataBean.appId = appid;
							Bundle bundle = new Bundle();
							bundle.putSerializable("loginbean", mLoginDataBean);
							intent1.putExtras(bundle);
							startActivity(intent1);
							Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT) .show();
							finish();
						} else if (code == -24) {
							if (loginTime >= 3) {
								authCode_layout.setVisibility(View.VISIBLE);
								getVerificationImage();
								Toast.makeText(LoginActivity.this,getString(R.string.more_login_failed), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginActivity.this,getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
							}
						} else if (code == -25) {
							Toast.makeText(LoginActivity.this, getString(R.string.more_login_failed), Toast.LENGTH_SHORT).show();
							authCode_layout.setVisibility(View.VISIBLE);
							getVerificationImage();
						} else if (code == -26) {
							Toast.makeText(LoginActivity.this, getString(R.string.invalid_verification) , Toast.LENGTH_SHORT).show();
							authCode_layout.setVisibility(View.VISIBLE);
							getVerificationImage();
						}
					}

					@Override
					public void onFail(String result) {
						pd.dismiss();
						// Picks the message by checking connectivity again: no network gives one
						// toast, anything else is reported as a server error.
						if(!AppUtils.isNetworkAvailable(LoginActivity.this)){
							ToastUtils.toasts("请检查网络",LoginActivity.this);
						}else{
							ToastUtils.toasts("服务器异常,请联系管理员",LoginActivity.this);
						}
					}
				});
	}

	/*************************
	 * 请求服务器列表
	 ***********************************/
	private void getServerList() {
		NetWorkRequestUtlis instance = NetWorkRequestUtlis.getInstance();
		System.out.println(" URLContent.URLL_CUSHION_GET_SERVERLIST"+"http://gate.vendor.example/serv-resolver/qryServerList");
		instance.getJsonRequest(mcContext, "http://gate.vendor.example/serv-resolver/qryServerList",
				new NetWorkRequestUtlis.RequestListener() {

					@Override
					public void onSucceed(String result) {
						ServerList mServerList = new Gson().fromJson(result, ServerList.class);
						// Only a zero errCode is handled; a nonzero one leaves mServerDatas
						// unchanged.
						if (mServerList.errCode == 0) {
							if (mServerList.result.serverList.size() > 0) {
								mServerDatas = mServerList.getResult().serverList;
								//测试nep来源
								mServerDatas.get(3).appId = 4;
								mServerDatas.get(3).desc = "ceshi_nep";
								mServerDatas.get(3).urlPrefix = "http://192.168.40.249:8080/epintf/";
								mServerDatas.get(3).id = "nep";
								//测试emiv来源
								mServerDatas.get(2).appId = 9;
								mServerDatas.get(2).desc = "ceshi_emiv";
								mServerDatas.get(2).urlPrefix = "http://192.168.40.249:8080/epintf/";
								mServerDatas.get(2).id = "emiv";
							}
							// 如果从后台只返回一个，选中默认界面上的显示
							if (mServerList.result.serverList.size() == 1) {
								Message message = mHandler.obtainMessage();
								message.what = 210;
								message.sendToTarget();
							}
						}
					}

					@Override
					public void onFail(String result) {
						Toast.makeText(LoginActivity.this, getString(R.string.getservelist_failed), Toast.LENGTH_SHORT).show();
					}
				});
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Copies the first server entry's description, id and URL prefix into the field and
			// login state.
			if (msg.what == 210) {
				selectSever_edit.setText(mServerDatas.get(0).desc);
				Serverid = mServerDatas.get(0).id;
				Serverurl = mServerDatas.get(0).urlPrefix;
			}
		} ;
	};

	/***************
	 * 获取验证码图片
	 *******************/
	private void getVerificationImage() {
		NetWorkRequestUtlis instance = NetWorkRequestUtlis.getInstance();
		// Builds the captcha URL from the current Serverurl, so changing the server also changes
		// where images come from.
		String  url = Serverurl + "getCaptcha?height=35&width=70";
		instance.getJsonRequest(mcContext,  url,
				new NetWorkRequestUtlis.RequestListener() {

					@Override
					public void onSucceed(String result) {
						AuthCodeBean mGetCaptchaBean = new Gson().fromJson( result, AuthCodeBean.class);
						// The reply carries the image as Base64 text, which is decoded into a
						// bitmap for display.
						Bitmap bitmap = ToolFor9Ge .getBitmapFromBase64( mGetCaptchaBean.result.imageData);
						authCode_Img.setImageBitmap(bitmap);
						// Clears any earlier answer and stores the new captchaId, so the next
						// login pairs the fresh image with a fresh answer.
						authCode_edit.setText("");
						captchaId = mGetCaptchaBean.result.captchaId;
					}

					@Override
					public void onFail(String result) {
						Toast.makeText(LoginActivity.this, getString(R.string.getVerificationImage_failed), Toast.LENGTH_SHORT).show();
					}
				});
	}

	/******************
	 * 显示PopupWindow
	 ************************/
	private void showPopwindow() {
		// The popup matches the server field's width and is 70dp tall. A new popup is built on
		// every call.
		int pwidth = selectSever_edit.getWidth();
		int pheight = DensityUtils.dp2px(this, 70);
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.select_usertype, null);
		final PopupWindow mPopupWindow = new PopupWindow(contentView, pwidth,
				pheight);
		TextView personEdit = (TextView)contentView.findViewById(R.id.tv_person);
		TextView enterpriseEdit = (TextView)contentView.findViewById(R.id.tv_enterprise);
		personEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSever_edit.setText("个人用户");
				// The personal option stores user_type "1" and sets userType to the same value.
				// The enterprise option below uses "0".
				PreferenceUtils.putString(LoginActivity.this, "user_type", "1");
				userType = "1";
				mPopupWindow.dismiss();
			}
		});
		enterpriseEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectSever_edit.setText("企业用户");
				userType = "0";
				PreferenceUtils.putString(LoginActivity.this, "user_type", "0");
				mPopupWindow.dismiss();
			}
		});

		// Focusable plus outside-touchable lets a tap outside the popup close it without changing
		// the choice.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.showAsDropDown(selectSever_edit);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mPopupWindow.dismiss();
		selectSever_edit.setText(mServerDatas.get(position).desc);
		Serverid = mServerDatas.get(position).id;
		appid = mServerDatas.get(position).appId;
		Serverurl = mServerDatas.get(position).urlPrefix;
	}
}
