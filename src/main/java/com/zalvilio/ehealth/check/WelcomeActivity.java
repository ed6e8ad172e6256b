/*
 * Splash screen that decides where the app goes on launch. initBody picks a splash image, either a
 * cached logo file if it is large enough or a bundled drawable, then branches on the intent. With
 * a number and password it logs in directly. With a number and loginInfoId it first fetches and
 * decrypts the password from the server. Otherwise it runs the normal path: a row of animated dots
 * driven by a background thread through the handler, recording version changes in preferences,
 * checking the server for a newer APK, then auto-login when stored credentials allow. The routes
 * end in toNext or toLoginMain, which open home or login and finish this activity, or in the
 * forced-update screen.
 */
package com.zalvilio.ehealth.check;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalvilio.domain.Version;
import com.zalvilio.ehealth.service.FlowService;
import com.zalvilio.utils.BeHaviousTask;
import com.zalvilio.http.CheckVersionTask;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.http.LoginTask;
import com.zalvilio.http.NewInstallTask2;
import com.zalvilio.http.RequestDao;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.DES3UtilForPwd;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import org.json.JSONObject;

public class WelcomeActivity extends SuperActivity {
	private ImageView[] imageViews;
	private ImageView imageView;
	/**
	 * Number of dots; refreshGroupView cycles position modulo this value.
	 */
	private int groupSize = 7;
	private ViewGroup group;
	private int position = 0;
	private int versionCode = -1;
	/**
	 * Taken from the server version: 1 means a forced update, and onResume treats 0 as optional.
	 */
	protected int isoptional;
	/**
	 * Set once the optional update screen is opened, so onResume continues to toMain when the user
	 * comes back.
	 */
	private boolean istoDownload;
	/**
	 * Ends the dot animation loop; onDestroy sets it.
	 */
	private boolean canStop;
	private SharedPreferencesUtil spUtil;
	private static final int REFRESHLOADING = 292;
	protected Version version;
	private static final int ONDELETEDALLDATA = 291;
	private static final int RC_UPDATEAPK = 293;
	public static final String IS_CUT_SHORT = "is_cut_short";
	private String number, pwd, loginInfoId;
	private ImageView iv_loading;
	private boolean isHasLogo;
	/**
	 * Creation time; postDelayToNext compares against it to keep a cached logo on screen.
	 */
	private long begin = System.currentTimeMillis();
	private int lastVersionCode;
	private String versionName;
	private DisplayMetrics dm;
	/**
	 * Created without a looper argument, so it is bound to the thread constructing the activity;
	 * refreshGroupView therefore runs there, not on the animation thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESHLOADING:
				refreshGroupView();
				break;
			case 0:
				break;
			}
		}

	};

	public int setContentLayoutId() {
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return R.layout.loading;
	}

	public void initBody() {
		if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		group = (ViewGroup) findViewById(R.id.viewGroup);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		spUtil = new SharedPreferencesUtil(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// A screen exactly 854 pixels high uses logo2 with loading2 as the fallback; every other
		// height uses logo1 with loading.
		if (MethodUtil.getHeight(this) != 854) {
			File file = new File(Constant.PATH_LOGO + "logo1.jpg");
			// Files of 10000 bytes or less count as absent. isHasLogo is set before decoding, so
			// even a file that fails to decode still triggers the splash delay.
			if (file != null && file.exists() && file.length() > 10000) {
				isHasLogo = true;
				try {
					FileInputStream in = new FileInputStream(file);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// A null or zero-sized bitmap from decodeStream falls back to the bundled
					// drawable.
					if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
						iv_loading.setBackgroundResource(R.drawable.loading);
					} else {
						iv_loading.setImageBitmap(bitmap);
					}

				} catch (Throwable e) {
					e.printStackTrace();
					iv_loading.setBackgroundResource(R.drawable.loading);
				}
			} else {
				iv_loading.setBackgroundResource(R.drawable.loading);
			}
		} else {
			File file = new File(Constant.PATH_LOGO + "logo2.jpg");
			if (file != null && file.exists() && file.length() > 10000) {
				isHasLogo = true;
				try {
					FileInputStream in = new FileInputStream(file);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap == null || bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
						iv_loading.setBackgroundResource(R.drawable.loading);
					} else {
						iv_loading.setImageBitmap(bitmap);
					}
				} catch (Throwable e) {
					iv_loading.setBackgroundResource(R.drawable.loading2);
					e.printStackTrace();
				}
			} else {
				iv_loading.setBackgroundResource(R.drawable.loading2);
			}
		}
		Intent in = getIntent();
		if (in != null) {
			number = in.getStringExtra("number");
			pwd = in.getStringExtra("pwd");
			loginInfoId = in.getStringExtra("loginInfoId");
			MethodUtil.log("loginInfoId:" + loginInfoId, getClass());
			MethodUtil.log("number:" + number, getClass());
		}
		// Number plus pwd logs in at once. Number plus loginInfoId needs the password fetched
		// first. Anything else, including a null intent, takes the normal version-check path.
		if (MethodUtil.isStringNotEmpty(number) && MethodUtil.isStringNotEmpty(pwd)) {
			toLogin(number, pwd, 3);
			MethodUtil.log("挂号进来的...", getClass());
		} else if (MethodUtil.isStringNotEmpty(number) && MethodUtil.isStringNotEmpty(loginInfoId)) {
			getPassword(number);
			MethodUtil.log("运动进来的...", getClass());
		} else {
			toLicenceContinue();
		}
	}

	private void toLogin(final String number,  String pwd, int from) {
		MethodUtil.log("=====toLogin from:" + from, getClass());
		new LoginTask(this, false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
					// A resultCode of "0000" opens home. Anything else, including a null response,
					// opens login; both go through postDelayToNext.
					if (obj != null && "0000".equals(obj.optString("resultCode"))){
						postDelayToNext(true);												
					}else{
						postDelayToNext(false);
						
					}
				MethodUtil.log("=====toLogin returnObj:", getClass());
			}
		}, from, number, pwd).execute();
	}

	private void getPassword(final String number) {
		// The request is signed using loginInfoId. A successful response carries the password
		// encrypted, and it is decrypted before logging in. On failure, toNext(false) is called
		// directly, skipping the logo delay.
		Map<String, String> map = RequestDao.getPassword4Sign(number, MethodUtil.getSigh(this, loginInfoId));
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getPassword4Sign.do";
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null && "0000".equals(obj.optString("resultCode"))) {
					String pwd = obj.optString("response");
					String plainPwd = DES3UtilForPwd.decrypt(pwd);
					toLogin(number, plainPwd, 3);
				} else {
					toNext(false);
				}
			}
		}, true).execute();
	}

	private void toLicenceContinue() {
		initGroupView();
		begingLoading();
		// "ran" defaults to true, so only the very first launch turns on is_need_nav.
		if (spUtil.getBoolean("ran", true)) {
			spUtil.saveBoolean("ran", false);
			spUtil.saveBoolean("is_need_nav", true);
		}
		PackageManager packmanager = getPackageManager();

		try {
			// versionCode stays -1 if the package lookup fails.
			PackageInfo info = packmanager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}
		// FlowService is started only when SYS_VERSION is greater than 7.
		if (MethodUtil.SYS_VERSION > 7) {
			Intent it = new Intent(this, FlowService.class);
			startService(it);
		}
		isVersionChange();

	}

	public void isVersionChange() { // is_need_cutshort
		// The last version is read from spUtil and, if that is "0", from the separate "version"
		// preferences. Example: spUtil "0", old prefs "12", installed 13 gives 12 != 13, so both
		// versions are saved, the cut-short and navigation flags are set and "13" is stored; the
		// next launch reads 13 and skips this block.
		lastVersionCode = Integer.parseInt(spUtil.getString("versionCode", "0"));
		MethodUtil.log("之前的版本号:" + lastVersionCode, getClass());
		SharedPreferences sp = getSharedPreferences("version", Context.MODE_PRIVATE);
		int lastVersionCodeOld = Integer.parseInt(sp.getString("versionCode", "0"));
		MethodUtil.log("lastVersionCodeOld:" + lastVersionCodeOld, getClass());
		if (lastVersionCode == 0) {
			lastVersionCode = lastVersionCodeOld;
		}
		if (lastVersionCode != versionCode) {
			spUtil.saveString(Constant.SEND_LASTVERSION, String.valueOf(lastVersionCode));
			spUtil.saveString(Constant.SEND_NEWEST_VERSION, String.valueOf(versionCode));
			spUtil.saveBoolean("is_need_cutshort", true);
			spUtil.saveBoolean("is_need_nav", true);
			spUtil.saveString("versionCode", String.valueOf(versionCode));
		}
		checkApkVersion();
	}

	private void checkApkVersion() {
		// 检查版本更新
		new CheckVersionTask(this, null, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null) {
					version = JsonUtil.getInstance().jsonToVersion(obj);
					isoptional = version.getIsoptional();
					int ver = version.getVer();
					if (isoptional == 1 && ver > versionCode) {// 强制升级
						MethodUtil.log("当前APK:" + versionCode + "/服务器:" + ver + "-->强制升级", getClass());
						toDownload();
					} else if (version.getVer() > versionCode) {// 选择升级
						MethodUtil.log("当前APK:" + versionCode + "/服务器:" + ver, getClass());
						toDownload();
					} else {

						MethodUtil.log("当前APK:" + versionCode + "/服务器:" + ver, getClass());
						toMain();
					}
				} else {
					MethodUtil.toast(WelcomeActivity.this, "检查更新失败!");
					toMain();
				}
			}
		}).execute();
		// The install and behaviour reports start right away, without waiting for the version
		// check.
		new NewInstallTask2(this).execute();
		// 用户行为
		new BeHaviousTask(this, null, false, "1").execute();
	}

	protected void toDownload() {// 版本更新
		// A forced update opens the update screen and finishes this activity, so the user cannot
		// reach login. An optional update is skipped when is_noupdate_tips is set.
		if (isoptional == 1) {// 强制升级
			Intent intent = new Intent(this, UpdateApkActivity.class);
			version.setOldVerName(versionName);
			intent.putExtra("data", version);
			startActivityForResult(intent, RC_UPDATEAPK);
			finish();
		} else {// 选择升级
			if (spUtil.getBoolean("is_noupdate_tips", false)) {
				toMain();
			} else {
				Intent intent = new Intent(this, UpdateApkActivity.class);
				version.setOldVerName(versionName);
				intent.putExtra("data", version);
				startActivityForResult(intent, RC_UPDATEAPK);
				istoDownload = true;
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// On return from the optional update screen, the dots restart and login continues. At
		// first start istoDownload is still false, so nothing happens here.
		if (istoDownload) {
			if (isoptional == 0) {
				begingLoading();
				toMain();
			}
		}

	}

	private void begingLoading() {
		canStop = false;
		// Posts REFRESHLOADING every 500 ms until canStop is set; the view changes happen in the
		// handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (!canStop) {
					handler.sendEmptyMessage(REFRESHLOADING);
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	private void toLoginMain(final String number,  String pwd) {
		// Besides the fields from RequestDao, the request carries the phone number, the MD5 of the
		// password, channel "01" and a sign made by encrypting the current time concatenated with
		// the password.
		Map<String, String> map = RequestDao.login(this, number, pwd);
		map.put("phoneNumber", number);
		map.put("password", MethodUtil.getMD5(pwd));
		String pkStr = System.currentTimeMillis() + pwd;
		map.put("channel", "01");
		String sign = MethodUtil.encryptByPk(pkStr, this);
		map.put("sign", sign);
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/login.do";
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null && "0000".equals(obj.optString("resultCode"))) {
					// On success the raw response is saved as userInfo and the login time is
					// stamped; then home opens, this activity finishes and behaviour "2" is
					// reported.
					MethodUtil.saveObjectWithString(spUtil, "userInfo", obj.toString());
					Constant.LASTLOGIN_TIME = System.currentTimeMillis();
					MethodUtil.startActivity(mContext, HomeActivity.class);
					finish();
					new BeHaviousTask(mContext, null, false, "2").execute();
				} else {
					postDelayToNext(false);
				}
			}
		}, true).execute();
	}

	protected void toMain() {
		boolean isAutoLogin = spUtil.getBoolean("isAutoLogin", false);
		String number = MethodUtil.getNumber(spUtil);
		String pwd = MethodUtil.getPwd(spUtil);
		// Auto-login needs the isAutoLogin flag plus a non-empty stored number and password;
		// otherwise the login screen opens.
		if (isAutoLogin && MethodUtil.isStringNotEmpty(number) && MethodUtil.isStringNotEmpty(pwd)) {
			toLoginMain(number, pwd);
			MethodUtil.log("=====AutoLogin", getClass());
		} else {
			postDelayToNext(false);
		}

	}

	private void postDelayToNext(final boolean isLogined) {
		MethodUtil.log("=====postDelayToHome", getClass());
		// With a logo and less than 2500 ms since creation, it waits a full 2500 ms, not the
		// remainder. Example: a result at 800 ms reaches toNext at about 3300 ms. Without a logo,
		// it proceeds at once.
		if (System.currentTimeMillis() - begin < 2500 && isHasLogo) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					toNext(isLogined);
				}
			}, 2500);
		} else {
			toNext(isLogined);
		}
	}

	private void toNext(final boolean isLogined) {
		if (isLogined) {
			MethodUtil.startActivity(mContext, HomeActivity.class);
		} else {
			MethodUtil.toLogin(mContext);
		}
		// NavigationPage is started after home or login, so it sits on top of them. Clearing the
		// flag limits it to once until a first run or a version change sets it again.
		finish();
		if (spUtil.getBoolean("is_need_nav", false)) {
			Intent it = new Intent(this, NavigationPage.class);
			startActivity(it);
			spUtil.saveBoolean("is_need_nav", false);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// The animation thread exits after its current 500 ms sleep.
		canStop = true;

	}

	protected void onPause() {
		super.onPause();
		MethodUtil.log("onPause", getClass());
	}

	private void initGroupView() {
		imageViews = new ImageView[groupSize];
		// The first dot starts highlighted; the rest start plain.
		for (int i = 0; i < imageViews.length; i++) {
			imageView = new ImageView(this);
			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.loading_in1);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.loading_in0);
			}
			group.addView(imageViews[i]);
		}
	}

	private void refreshGroupView() {
		// Every dot is reset and only dot position % 7 is highlighted. Example: the ninth call has
		// position 8, so dot 1 is highlighted. position then advances.
		int index = position % groupSize;
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setBackgroundResource(R.drawable.loading_in0);
			if (index == i) {
				if (index > 3) {
					imageViews[i].setBackgroundResource(R.drawable.loading_in2);
				} else {
					imageViews[i].setBackgroundResource(R.drawable.loading_in2);
				}
			}
		}
		position++;
	}

	private void toConfirmExit() {
		UIFactory.createAlertDialogWithBtn("确定退出" + getString(R.string.app_name) + "客户端?", "取消", "确定", this, new UIFactory.DialogCallback() {

			@Override
			public void onConfirmClick() {
				finish();
			}

			@Override
			public void onCancelClick() {

			}
		}).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back always opens the exit confirmation; only its confirm button finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toConfirmExit();
			result=false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public String setTitle() {
		return null;
	}

}
