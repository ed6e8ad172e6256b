/*
 * Reports a new install or an upgrade to a statistics server from a background task.
 * doInBackground reads the old and new version strings saved in shared preferences and does
 * nothing unless both are non-empty. It makes sure a server token is stored, requesting one with
 * device identifiers when the stored token is empty, and then calls updata. updata posts the
 * device details, versions, channel and a time-based signature. It clears both version strings
 * only when the server answers status 1, so a failed report is attempted again on a later run.
 */
package com.zalvilio.http;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.zalvilio.utils.Constant;
import com.zalvilio.utils.DES3Util;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新安装统计
 */
public class NewInstallTask2 extends AsyncTask {
	/**
	 * Filled by doInBackground before updata runs, in this order: old version, new version,
	 * new-install flag and channel. updata reads indexes 0 and 1.
	 */
	private String[] params2 = new String[4];
	private Context context;
	private SharedPreferencesUtil spUtil;

	public NewInstallTask2(Context context) {
		this.context = context;
		spUtil = new SharedPreferencesUtil(context);
	}

	@Override
	protected Object doInBackground(Object... params) {
		String lastVersionCode = spUtil.getString(Constant.SEND_LASTVERSION, ""); // 旧版本
		String versionCode = spUtil.getString(Constant.SEND_NEWEST_VERSION, ""); // 新版本
		if (lastVersionCode.length() == 0 || versionCode.length() == 0) {
			MethodUtil.log("无版本变动上传数据...", this.getClass());
		} else {// 有版本变动的情况.可以上传数据.需要判断是新安装还是升级
			MethodUtil.log("有版本变动上传数据...", this.getClass());
			// 旧版本号为0,即无历史版本,就是新安装的.否则就是升级的
			String isNewInstall = "0".equals(lastVersionCode) ? "1" : "0";
			// 获取渠道
			String channel = MethodUtil.getChanel(context);
			// A saved old version of "0" marks a fresh install and gives flag "1"; any other old
			// version, such as "12", gives "0" for an upgrade.
			params2[0] = lastVersionCode;
			params2[1] = versionCode;
			params2[2] = isNewInstall;
			params2[3] = channel;

			// 发送数据
			if (params2 != null) {
				PackageManager packmanager = context.getPackageManager();
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// A token is requested only when none is stored. If that request returns null or a
				// status other than 1, updata is skipped and the version strings stay saved.
				if ("".equals(spUtil.getString("ois_server_token", ""))) {// 从本地获取token,为空.重新请求一遍
					String url = "http://203.0.113.10:8090/ois_server/security/token";
					Map<String, String> tokenmap = new HashMap<String, String>();
					tokenmap.put("imei", tm.getDeviceId());
					tokenmap.put("clientType", "0");
					tokenmap.put("phoneType",
							MethodUtil.getPhoneModel());
					String number = spUtil.getString("number", "");
					// Phone number and IMSI are added only when a number has been saved under
					// "number".
					if(!number.equals("")){
						tokenmap.put("phoneNumber", number);
						tokenmap.put("imsi", MethodUtil.getIMSI(context));
					}
					JSONObject obj = NetTool.getJsonObj(url, tokenmap);
					if (obj != null) {
						if (obj.optInt("status") == 1) {
							String token = obj.optString("data");
							spUtil.saveString("ois_server_token", token);
							updata(packmanager, tm, params2[2]);
						} else {
							MethodUtil.log("get token failed!", this.getClass());
						}
					}
				} else {
					updata(packmanager, tm, params2[2]);
				}

			}
		}
		return null;
	}

	/**
	 * 上传数据
	 * 
	 * @param packmanager
	 * @param tm
	 * @param isNewInstall
	 *            1为新安装,0为升级
	 */
	protected void updata(PackageManager packmanager, TelephonyManager tm,
			String isNewInstall) {
		String url = "http://203.0.113.10:8090/ois_server/statistics/install/report";
		Map<String, String> map = new HashMap<String, String>();
		map.put("imei", tm.getDeviceId());
		map.put("app_type", "2");
		map.put("clientType", "0");
		map.put("phoneType", MethodUtil.getPhoneModel());
		map.put("isNewInstall", isNewInstall);

		/**
		 * isNewInstall为1,为新安装.为0,为旧版本的升级统计. oldVersion只在isNewInstall 为0 时,
		 * 填写老版本. newVersion写入新的版本号
		 */
		map.put("newVersion", params2[1]);
		map.put("imsi", MethodUtil.getIMSI(context));
		map.put("downChannel", MethodUtil.getChanel(context));
		// oldVersion is sent only for upgrades, as the block comment above requires.
		if ("0".equals(isNewInstall)) {
			map.put("oldVersion", params2[0]);
		}

		// One millisecond time fills timestamp and activeTime, and the signature encodes the same
		// value: the stored token and this time joined by "_", passed through
		// DES3Util.encodeBase64.
		String systime = System.currentTimeMillis() + "";
		map.put("timestamp", systime);
		map.put("activeTime", systime);

		String tokenAndTime = spUtil.getString("ois_server_token", "") + "_"
				+ systime ;
		String encoded = DES3Util.encodeBase64(tokenAndTime);

		map.put("signature", encoded);
		JSONObject obj = NetTool.getJsonObj(url, map);
		if (obj != null) {
			if (obj.optInt("status") == 1) {// 成功
				if ("0".equals(isNewInstall)) {
					MethodUtil.log("升级统计成功!", this.getClass());
				} else {
					MethodUtil.log("新安装统计成功!", this.getClass());
				}
				// 统计完成后,清掉版本号数据
				spUtil.saveString(Constant.SEND_LASTVERSION, "");
				spUtil.saveString(Constant.SEND_NEWEST_VERSION, "");
			} else {
				MethodUtil.log("新安装或者升级统计失败!", this.getClass());
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
