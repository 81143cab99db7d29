/*
 * Drives the app's main screen: a radio-group tab bar swaps fragments into one frame, and startup
 * logic gets a login token and then loads the device target list. On start, initData either reuses
 * the token and URL from the intent's login bean or logs in again with stored credentials.
 * Depending on the app id, it then checks the app version against a server profile value or goes
 * straight to ObtainEveryGroupTarget. That call fills targetMap and posts "refreshData" over
 * EventBus. Network callbacks pass outcomes to mHandler by message code, and shared state (token,
 * URL, targetMap, group list) is exposed through public fields and getters.
 */
package cn.fennevel.bosike.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.fennevel.bosike.R;
import cn.fennevel.bosike.base.BaseActivity;
import cn.fennevel.bosike.bean.GroupBean;
import cn.fennevel.bosike.bean.LoginDataBean;
import cn.fennevel.bosike.bean.ReqLoginPar;
import cn.fennevel.bosike.bean.ReqTargetsPar;
import cn.fennevel.bosike.bean.RespLoginBean;
import cn.fennevel.bosike.bean.RespVersionBean;
import cn.fennevel.bosike.bean.TargetBean;
import cn.fennevel.bosike.event.GroudIdEvent;
import cn.fennevel.bosike.exit.ExitFragment;
import cn.fennevel.bosike.group.GroupFragment;
import cn.fennevel.bosike.home.HomeFragment;
import cn.fennevel.bosike.more.MoreFragment;
import cn.fennevel.bosike.net.LogoutUtils;
import cn.fennevel.bosike.net.NetWorkRequestUtlis;
import cn.fennevel.bosike.updatepwd.UpdatePwdFragment;
import cn.fennevel.bosike.utils.AppUtils;
import cn.fennevel.bosike.utils.MPermissionHelper;
import cn.fennevel.bosike.utils.PreferenceUtils;
import cn.fennevel.bosike.utils.ToastUtils;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, MPermissionHelper.PermissionCallBack{

	// 储存传递过来的数据
	public List<GroupBean.Everygroup> mEverygroupsList;
	/**
	 * Only the key "0" is written in this class: it holds the name-sorted target list, or an empty
	 * list on an unhandled error code. It starts non-null so the home-tab size check works before
	 * any fetch has finished.
	 */
	public Map<String, List<TargetBean.Result.Target>> targetMap = new HashMap<>();
	/**
	 * The value -1 is the marker that login() treats as "read the app id from preferences".
	 */
	public int appId = -1;
	/**
	 * The errCode of the most recent login response.
	 */
	private int code;
	public Map<String, List<String>> targetIdMap;
	public TargetBean mTempTargetBean;
	public GroupBean mGroupBean;
	
	/**
	 * Replaced by each GroudIdEvent; it starts as "0", the same string used as the targetMap key.
	 */
	public String GroudId = "0";
	public String GroudName = "group";

	private Context mContext;
	private FrameLayout mLayout;
	private FragmentManager mFragmentManager;
	private RadioButton mHome_rb, mGroup_rb, mMore_rb, mExit_rb,mUpdatePwd_rb;

	public String StartId;
	public int screenWidth, screenHeigh;
	private View title_detail;
	private RadioGroup mGroup;
	ProgressDialog pd;
	String localVersion;
	String mNmae, mPwd;
	public String loginUrl, loginToken, loginServerid, appid;
	private LoginDataBean mLoginBean;
	private MPermissionHelper permissionHelper;
	private NetWorkRequestUtlis mNetWorkRequestUtlis;
	HomeFragment homeFragment=HomeFragment.newInstance(this);
	/**
	 * Makes sure "updategroupdata" is posted at most once, the first time the group tab opens
	 * after targetMap and mEverygroupsList are both non-null.
	 */
	Boolean  update=true;
	public void setListener() {
		mGroup.setOnCheckedChangeListener(this);
	}

	public void setAdapter() {

	}

	@Override
	public void afterSetting() {

	}

	public void findViews() {
		mGroup = (RadioGroup) findViewById(R.id.control_rb_group);
		mHome_rb = (RadioButton) findViewById(R.id.home_rb);
		mGroup_rb = (RadioButton) findViewById(R.id.group_rb);
		mMore_rb = (RadioButton) findViewById(R.id.more_rb);
		mExit_rb = (RadioButton) findViewById(R.id.exit_rb);
		mUpdatePwd_rb = (RadioButton) findViewById(R.id.updatePwd_rb);
		mLayout = (FrameLayout) findViewById(R.id.fl_manager);
		title_detail = findViewById(R.id.title_detail);
	}

	public void init() {
		mContext = getApplicationContext();
		mNetWorkRequestUtlis = NetWorkRequestUtlis.getInstance();
	}

	public void initData() {

		// The fragment manager must be set before selectHome, because opening a fragment goes
		// through it.
		mFragmentManager = getSupportFragmentManager();
		selectHome();
		// Nothing past the home tab happens unless the "loginagain" preference is true. In that
		// case an intent login bean means its token is reused, and no bean means a fresh login.
		Boolean b=PreferenceUtils.getBoolean(mContext,"loginagain");
		mLoginBean = (LoginDataBean) getIntent().getSerializableExtra(
				"loginbean");	
		if (b) {
			if (mLoginBean != null) {
				loginToken = mLoginBean.logintoken;
				loginUrl = mLoginBean.loginurl;			
				int a = mLoginBean.appId;
				// App id 41 skips the version check and loads targets directly; any other id
				// checks the version first.
				if (a != 41) {
					UpdataVersion();
				} else {
					ObtainEveryGroupTarget();
				}
			} else {
				try {
					/**
					 * 使用保存的账号自动登录，
					 * 信息不全时跳转到登录界面
					 */
					loginUrl = "https://api.server.example/epintf/login";
					loginServerid = "bsk";
					mNmae = PreferenceUtils.getString(mContext, "login_account");
					mPwd = PreferenceUtils
							.getString(mContext, "login_passworld");
					appid = "41";
					// The server id and app id are constants here, so in practice only an empty
					// stored account or password leads to the login screen. If reading or parsing
					// throws, the catch also opens the login screen.
					if (loginUrl.isEmpty() || loginServerid.isEmpty()
							|| mNmae.isEmpty() || mPwd.isEmpty()
							|| appid.isEmpty()) {
						startActivity(new Intent(this, LoginActivity.class));
					} else {
						// Stored in the field so a later re-login after token expiry in
						// ObtainEveryGroupTarget reuses it.
						appId = Integer.parseInt(appid);
						login(mNmae, mPwd, loginServerid, appId);
					}
				} catch (Exception e) {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}
		}

	}

	/**
	 * Turns network outcomes into UI work: 101 flags an outdated version and shows the update
	 * dialog, 102 clears the flag and loads targets, 103 loads targets after a failed version
	 * query, and 105/106 show toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 101:
				PreferenceUtils.putBoolean(MainActivity.this, "updateversionname", true);
				showUpdateDialog();
				break;
			case 102:
				PreferenceUtils.putBoolean(MainActivity.this, "updateversionname", false);
				ObtainEveryGroupTarget();
				break;
			case 103:
				ObtainEveryGroupTarget();
				break;
			case 105:
				ToastUtils.showMessage(R.string.getallGrooupInfo_Failure,
						mContext);
				break;
			case 106:
				ToastUtils
						.showMessage(R.string.getallGrooupInfo_Isnull, mContext);
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		// Needed for onEventMainThread to receive GroudIdEvent; it is paired with unregister in
		// onDestroy.
		EventBus.getDefault().register(this);//把当前的Activity注册为订阅者
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen size in pixels is captured once, at creation, into public fields.
		screenWidth = dm.widthPixels;
		screenHeigh = dm.heightPixels;
	}

	/**
	 *EventBus接受bean
	 *
	 * @param event
	 */
	@SuppressWarnings("unused")
	public void onEventMainThread(GroudIdEvent event) {
		// greenrobot EventBus delivers this method on the main thread, so the field is only
		// written there.
		GroudId=event.GroudId;
	}
	/**
	 *销毁 EventBus
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault() != null) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each tab selection builds a new fragment instance and replaces the frame's content.
		switch (checkedId) {
		case R.id.exit_rb:
			openFragment(ExitFragment.newInstance(MainActivity.this));
			break;
		case R.id.group_rb:
			openFragment(GroupFragment.newInstance(MainActivity.this));
			if (targetMap != null  &&  mEverygroupsList!= null&&update) {
				EventBus.getDefault().post("updategroupdata");//事件订阅
				update=false;
			}
			break;
		case R.id.home_rb:
			openFragment(HomeFragment.newInstance(MainActivity.this));
			// A size of 0 means no fetch has stored anything yet (for example after onFail), so
			// subscribers are asked to reload. An error response stores an empty list under "0",
			// which makes the size 1 and skips this.
			if(targetMap.size()==0){
				EventBus.getDefault().post("refreshData");
			}
			break;
		case R.id.more_rb:
			openFragment(MoreFragment.newInstance(MainActivity.this));
			break;
		case R.id.updatePwd_rb:
			openFragment(UpdatePwdFragment.newInstance(MainActivity.this));
			break;
		default:
			break;

		}
	}

	public void openFragment(Fragment fragment) {
		// Opening HomeFragment also checks the home button, so the tab bar matches when home is
		// opened from code rather than by a tap.
		if (fragment.getClass() == HomeFragment.class) {
			showFragment(fragment, R.id.fl_manager);
			mHome_rb.setChecked(true);
		} else {
			showFragment(fragment, R.id.fl_manager);
		}
	}

	public void selectHome() {
		mHome_rb.setChecked(true);
		openFragment(HomeFragment.newInstance(MainActivity.this));
	}
	/**
	 * "open" hides the home, exit and password tabs, leaving group and more; "close" shows them
	 * again; any other string does nothing.
	 */
	public void setDteailTitle(String state){
		switch (state) {
		case "open":
			mHome_rb.setVisibility(View.GONE);
			mExit_rb.setVisibility(View.GONE);
			mUpdatePwd_rb.setVisibility(View.GONE);
			break;
		case "close":
			mHome_rb.setVisibility(View.VISIBLE);
			mExit_rb.setVisibility(View.VISIBLE);
			mUpdatePwd_rb.setVisibility(View.VISIBLE);
			
			break;
		}
	}
	

	/**
	 * 查询所有设备，按名称排序后存入 targetMap
	 */
	public void ObtainEveryGroupTarget() {
		ReqTargetsPar par = new ReqTargetsPar();
		// loginToken must already come from the intent bean or a successful login, because this
		// request carries nothing else that identifies the user.
		par.loginToken = loginToken;
		par.targetIdList = new ArrayList<>();

		System.out.println("分组的url"
				+ "http://api.server.example/epintf/qryTargets");

		mNetWorkRequestUtlis.postJsonRequest(mContext,
				"http://api.server.example/epintf/qryTargets", par,
				new NetWorkRequestUtlis.RequestListener() {

					@Override
					public void onSucceed(String response) {
						Gson gson = new Gson();
						mTempTargetBean = gson.fromJson(response,
								TargetBean.class);
						if (mTempTargetBean.errCode == 0) {
							List<TargetBean.Result.Target> targetInfoList = mTempTargetBean.result.targetInfoList;
							if (targetInfoList != null) {
								// String.compareTo orders by UTF-16 code unit and is
								// case-sensitive, so "Z1" sorts before "a1".
								Collections.sort(targetInfoList,
										new Comparator<TargetBean.Result.Target>() {
											/**
											 * 按设备名称排序
											 */
											@Override
											public int compare(TargetBean.Result.Target target, TargetBean.Result.Target o1) {
												return target.name.compareTo(o1.name);
											}
										});
							}
							// A null list is stored as-is, without sorting.
							targetMap.put("0", targetInfoList);
						} else if(mTempTargetBean.errCode==-26) {
							// token 失效，重新登录
							login(mNmae, mPwd, loginServerid, appId);
						}else{
							// Any other non-zero errCode stores an empty list, so the home tab
							// sees a non-empty map and does not ask for a reload.
							ArrayList<TargetBean.Result.Target> list = new ArrayList<TargetBean.Result.Target>();
							targetMap.put("0", list);
						}
						// Posted after every parsed response, including the -26 branch, where
						// targetMap has not changed yet and the re-login will fetch again.
						EventBus.getDefault().post("refreshData");
					}

					@Override
					public void onFail(String error) {
						// The failure is reported through the handler, and targetMap is left
						// untouched.
						mHandler.sendEmptyMessage(105);
					}
				});

	}

	public List<GroupBean.Everygroup> getEverygroupsList() {
		return mEverygroupsList;
	}

	public Map<String, List<TargetBean.Result.Target>> getTargetMap() {
		return targetMap;
	}

	
	// 用户登录，参数为空时使用保存的账号信息
	private void login(String idName, String userPwd, String serverid,
			int appTemp) {
		// The dialog is shown before the arguments are checked, and each exit path below dismisses
		// it: the catch, onSucceed and onFail.
		pd = ProgressDialog.show(MainActivity.this, getString(R.string.note),
				getString(R.string.login_service), true, true);

		// A null argument, or -1 for the app id, is replaced from preferences; if parsing the
		// stored app id throws, the user is sent to the login screen instead.
		try {
			if (idName == null) {
				idName = PreferenceUtils
						.getString(mContext, "login_account");
			}
			if (userPwd == null) {
				userPwd = PreferenceUtils
						.getString(mContext, "login_passworld");
			}
			if(serverid == null){
				serverid = PreferenceUtils.getString(mContext, "loginserverid");
			}
			if (appTemp == -1) {
				String appids = PreferenceUtils.getString(mContext, "loginappid");
				appTemp = Integer.parseInt(appids);
			}

		} catch (Exception e) {
			startActivity(new Intent(MainActivity.this, LoginActivity.class));
			pd.dismiss();
			return;
		}
		final String id = idName;
		final String password = userPwd;

		NetWorkRequestUtlis netWorkRequestUtlis = NetWorkRequestUtlis
				.getInstance();
		String url = loginUrl;
		ReqLoginPar par = new ReqLoginPar();
		System.out.println("登陆次数--------------------------------------------");
		par.appId = appTemp;
		par.idType = PreferenceUtils.getString(MainActivity.this, "user_type");
		par.id = id;
		par.password = password;
		par.devType = "android";
		par.serverId = serverid;
		// On errCode 0, the token goes into both the field and preferences, and the engineer flag
		// is set only when userType equals "8". Code -26 shows a dialog, -4 shows a login-failed
		// toast, and other codes show a generic failure toast.
		netWorkRequestUtlis.postJsonRequest(MainActivity.this, url, par,
				new NetWorkRequestUtlis.RequestListener() {

					@Override
					public void onSucceed(String response) {
						try {
							pd.dismiss();
							Gson mGson = new Gson();
							RespLoginBean bean = mGson.fromJson(response,
									RespLoginBean.class);
							code = bean.getErrCode();
							if (code == 0) {
								loginToken = bean.getResult().getLoginToken();
								PreferenceUtils.putString(mContext,"loginToken", bean.getResult().getLoginToken());
								//用户类型为 8 表示工程师
								if(bean.getResult().getUserType() != null && !bean.getResult().getUserType().isEmpty()
										&& bean.getResult().getUserType().equals("8")) {
									PreferenceUtils.putBoolean(mContext,"engineer",true);
								}else{
									PreferenceUtils.putBoolean(mContext,"engineer",false);
								}
								// This branch reads the app id from the "loginappid" preference,
								// not from appTemp. For example, with appTemp 41 and a stored
								// "40", the version check still runs.
								int a = Integer.parseInt(PreferenceUtils
										.getString(mContext, "loginappid"));
								if (a != 41) {
									UpdataVersion();
								} else {
									ObtainEveryGroupTarget();
								}
							} else if (code ==-26) {
								LogoutUtils.showUpdateDialog(mContext); //弹出提示
							}else if (code==-4) {
								Toast.makeText(MainActivity.this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MainActivity.this, getString(R.string.login_failed_byanyerror), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}

					}

					@Override
					public void onFail(String error) {
						pd.dismiss();
						// The toast text depends on whether the device has a network connection,
						// so a connectivity failure reads differently from a server failure.
						if(!AppUtils.isNetworkAvailable(MainActivity.this)){
							ToastUtils.toasts("请检查网络", MainActivity.this);
						}else{
							ToastUtils.toasts("服务器异常,请联系管理员", MainActivity.this);	
						}
					}
			});
	}
	
	//比较本地版本与网络版本，本地较低时提示更新
	private void UpdataVersion() {
		localVersion = AppUtils.getVersionName(this);
		// loginUrl is used as a prefix here, so the query works only if it ends in a way that
		// "qryProfile" can be appended to.
		String url = loginUrl + "qryProfile" + "?loginToken=" + loginToken
				+ "&scope=*" + "&propName=android-app-version";
		System.out.println("url网络版本成功========="+loginUrl + "qryProfile");
		mNetWorkRequestUtlis.getJsonRequest(this, url, new NetWorkRequestUtlis.RequestListener() {

			@Override
			public void onSucceed(String response) {
				try {
					Gson gson = new Gson();
					RespVersionBean bean = gson.fromJson(response,
							RespVersionBean.class);
					System.out.println("网络版本成功========="+bean.result.itemList.get(0).propValue);
					System.out.println("本地版本成功========="+localVersion);
					//本地版本不低于网络版本时继续加载数据，否则提示更新
					if (bean.result.itemList.get(0).propValue != null && !bean.result.itemList.get(0).propValue.isEmpty()
							&& compareVersion(localVersion, bean.result.itemList.get(0).propValue) >= 0) {
						Message msg = mHandler.obtainMessage();
						msg.what = 102;
						msg.sendToTarget();
					} else {
						Message msg = mHandler.obtainMessage();
						msg.what = 101;
						msg.sendToTarget();
					}
				} catch (Exception e) {
					ObtainEveryGroupTarget();
					
				}

			}

			@Override
			public void onFail(String error) {
				Message msg = mHandler.obtainMessage();
				// A failed version query does not block startup: code 103 loads targets anyway.
				msg.what = 103;
				msg.sendToTarget();
			}
		});

	}

	// 逐段按数字比较版本号（1.10 高于 1.9），缺少的段按 0 计
	private static int compareVersion(String a, String b) {
		// Example: "1.2" against "1.2.1" pads the first to 0 at index 2, so 0 compared with 1
		// gives -1 and the update prompt appears. "2" against "2.0" returns 0.
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private void showUpdateDialog() {
		AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
		// It is not cancelable, so the dialog closes only through a button; the negative button
		// resumes loading targets.
		mBuilder.setCancelable(false);
		mBuilder.setTitle("版本更新提醒");
		mBuilder.setPositiveButton("立刻更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		mBuilder.setNegativeButton("稍后再说",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ObtainEveryGroupTarget();
					}
				});
		mBuilder.show();
	}

	private void getUpdateVersionUrl(){
		// Needs pd to exist already, as it reuses the dialog created in login() rather than making
		// one.
		pd.show();
		String url = loginUrl + "qryProfile" + "?loginToken=" + loginToken
				+ "&scope=*" + "&propName=android-app-download";
		mNetWorkRequestUtlis.getJsonRequest(this, url, new NetWorkRequestUtlis.RequestListener() {
			
			@Override
			public void onSucceed(String response) {
				try {
					Gson gson=new Gson();
					RespVersionBean bean=gson.fromJson(response, RespVersionBean.class);
					// 有下载地址时跳转到应用商店
					if (!bean.result.itemList.get(0).propValue.isEmpty()) {
						 Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=cn.fennevel.gnns");
						 Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						 pd.dismiss();
						 startActivity(intent);
						 ObtainEveryGroupTarget();
					}else{
						pd.dismiss();
						ObtainEveryGroupTarget();
					}
				} catch (Exception e) {
					pd.dismiss();
					ObtainEveryGroupTarget();
				}
			}
			
			@Override
			public void onFail(String error) {
				Message msg = mHandler.obtainMessage();
				msg.what = 103;
				msg.sendToTarget();
				pd.dismiss();
			}
		});
	}

	public MPermissionHelper getPermissionHelper() {
		// Created lazily on first use, and the same helper is returned on every later call.
		if (permissionHelper == null) {
			permissionHelper = new MPermissionHelper(this);
		}
		return permissionHelper;
	}

	@Override
	public void permissionRegisterError(String... permissions) {
		// Only failure is reported to the user; a successful grant needs no action here.
		Toast.makeText(this, "权限获取失败，后续使用功能可能受到影响", Toast.LENGTH_LONG).show();

	}

	@Override
	public void permissionRegisterSuccess(String... permissions) {

	}

}
