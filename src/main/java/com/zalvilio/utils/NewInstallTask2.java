/*
 * Reports a new install or upgrade to a statistics server from a background thread. It reads the
 * previous and current version strings saved in preferences, and only when both are non-empty does
 * it ensure a server token is stored, fetching one with device details if missing, and then post
 * the report. A successful report clears both saved versions, and a failed one leaves them for a
 * later run.
 */
package com.zalvilio.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.zalvilio.http.NetTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewInstallTask2 extends AsyncTask {
	private Context context;
	private SharedPreferencesUtil spUtil;
	
	/**
	 * Holds last version, current version, new-install flag and channel, filled by doInBackground
	 * before updata reads them.
	 */
	private String[] params2 = new String[4];
	
	public NewInstallTask2(Context context) {
		this.context = context;
		this.spUtil = new SharedPreferencesUtil(context);
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		String lastVersionCode = spUtil.getString(Constant.SEND_LASTVERSION, "");
		String versionCode = spUtil.getString(Constant.SEND_NEWEST_VERSION, ""); // 得到当前版本号
		// An empty value for either key means there is no pending change to report.
		if(lastVersionCode.length() == 0 || versionCode.length() == 0){
			MethodUtil.log("无版本变动上传数据...", getClass());
		} else {
			MethodUtil.log("有版本变动上传数据...", getClass());
			this.params2[0] = lastVersionCode;
			this.params2[1] = versionCode;
			// A last version of "0" marks a first install: "0" sends isNewInstall=1, while "12"
			// sends 0 along with oldVersion.
			this.params2[2] = "0".equals(lastVersionCode) ? "1":"0";
			this.params2[3] = MethodUtil.getChanel(context);
			
			if(params2 != null){
				PackageManager packmanager = context.getPackageManager();
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// Without a stored token, one is requested first, and the report is sent only if
				// the response status is 1; a null response sends nothing.
				if("".equals(spUtil.getString("ois_server_token", ""))) {
					String url = "http://203.0.113.10:8090/ois_server/security/token";
					Map<String, String> tokenmap = new HashMap<String, String>();
					tokenmap.put("imei", tm.getDeviceId());
					tokenmap.put("clientType","0");
					tokenmap.put("phoneType",MethodUtil.getPhoneModel());
					String number = spUtil.getString("number", "");
					// Phone number and IMSI are sent only once a number has been saved.
					if(!number.equals("")){
						tokenmap.put("phoneNumber", number);
						tokenmap.put("imsi", MethodUtil.getIMSI(context));
					}
					JSONObject obj = NetTool.getJsonObj(url, tokenmap);
					if(obj != null) {
						if(obj.optInt("status") == 1){
							String token = obj.optString("data");
							spUtil.saveString("ois_server_token", token);
							updata(packmanager, tm, this.params2[2]);
						}else {
							MethodUtil.log("get token failed!", getClass());
						}
					}
				} else {
					updata(packmanager, tm, this.params2[2]);
				}
			}
		}
		return null;
	}
	
	// 上报安装或升级统计，签名由token与时间戳拼接后编码得到
	protected void updata(PackageManager packmanager, TelephonyManager tm, String isNewInstall) {
			String url = "http://203.0.113.10:8090/ois_server/statistics/install/report";
			Map<String, String> map = new HashMap<String, String>();
			map.put("imei", tm.getDeviceId());
			map.put("app_type", "2");
			map.put("clientType", "0");
			map.put("phoneType", MethodUtil.getPhoneModel());
			map.put("isNewInstall", isNewInstall);
			map.put("newVersion", this.params2[1]);
			map.put("imsi", MethodUtil.getIMSI(context));
			map.put("downChannel", MethodUtil.getChanel(context));
			// oldVersion is sent only for upgrades.
			if("0".equals(isNewInstall)) {
				map.put("oldVersion", this.params2[0]);
			}
			
			String systime = String.valueOf(System.currentTimeMillis());
			map.put("timestamp", systime);
			map.put("activeTime", systime);
			// The stored token and the same timestamp are joined by an underscore and then
			// encoded; token abc at 1700 gives abc_1700 before encoding.
			String tokenAndTime = String.valueOf(spUtil.getString("ois_server_token", "")) +"_"+systime;
			String encoded = DES3Util.encodeBase64(tokenAndTime);
			map.put("signature", encoded);
			JSONObject obj = NetTool.getJsonObj(url, map);
			if(obj != null) {
				if(obj.optInt("status") == 1) {
					if("0".equals(isNewInstall)){
						MethodUtil.log("升级统计成功!", getClass());
					} else {
						MethodUtil.log("新安装统计成功!", getClass());
					}
					// Clearing both versions makes the next run take the no-change branch.
					spUtil.saveString(Constant.SEND_LASTVERSION, "");
					spUtil.saveString(Constant.SEND_NEWEST_VERSION, "");
				} else {
					MethodUtil.log("新安装或者升级统计失败!", getClass());
				}
			}
	}
	
	
	@Override
	protected void onPostExecute(Object result) {
	}
	
}
