/*
 * Reports the stored wifi and mobile traffic counters to a statistics server on a background
 * thread. It skips the report if one succeeded within Constant.peroidTime24, unless the task was
 * created for exit. A server token is fetched once and cached in preferences; the report signature
 * is built from that token and a timestamp. On a status-1 reply the counters are zeroed, the send
 * time is recorded and the result becomes "1"; otherwise it stays "0". Results are only logged,
 * and an optional progress dialog wraps the run.
 */
package com.zalvilio.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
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
 * 上传流量
 */
public class UploadFlowTask extends AsyncTask {
	
	private HttpUtil.CallBack callback;
	private ProgressDialog progressDlg;
	private boolean isShow = false;
	/**
	 * Stays "0" unless the report reply has status 1, which is the only place it changes.
	 */
	private String uploadResult = "0";
	private boolean isExit;
	private Context context;
	private SharedPreferencesUtil spUtil;
	
	public UploadFlowTask(Context context, boolean isShow, HttpUtil.CallBack callback) {
		this.context = context;
		this.callback = callback;
		this.isShow = isShow;
		spUtil = new SharedPreferencesUtil(context);
	}
	
	public UploadFlowTask(Context context, boolean isShow, HttpUtil.CallBack callback, boolean isExit) {
		this(context, isShow, callback);
		this.isExit = isExit;
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// 退出时强制上传，否则24小时内只上传一次
		if(!isExit && (System.currentTimeMillis() - spUtil.getLong("last_send_flow_time", 0l) < Constant.peroidTime24)) {
			MethodUtil.log("once within 24 hours...", getClass());
		} else {
			MethodUtil.writeLog("begin upload flow...");
			PackageManager packmanager = context.getPackageManager();
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			String token = spUtil.getString("ois_server_token", "");
			MethodUtil.log("has token:" + (token.length() > 0), getClass());
			if(token.length() > 0) { // 已有token
				updata(packmanager, tm);
			} else { // 获取token
				String url = "http://203.0.113.3:8090/ois_server/security/token";
				Map<String, String> map = new HashMap<String, String>();
				map.put("imei", tm.getDeviceId());
				map.put("imsi", MethodUtil.getIMSI(context));
				map.put("clientType", "0"); // 安卓
				map.put("phoneType", MethodUtil.getPhoneModel());
				// A null reply leaves the token unsaved and the result "0", so a later run retries
				// the token request.
				JSONObject obj = NetTool.getJsonObj(url, map);
				if(obj != null) {
					if(obj.optInt("status") == 1) {
						String newToken = obj.optString("data");
						spUtil.saveString("ois_server_token", newToken);
						updata(packmanager, tm);
					} else {
						MethodUtil.log("get token failed!", getClass());
					}
				}
			}
		}
		return uploadResult;
	}
	
	private void updata(PackageManager packmanager, TelephonyManager tm) {
		// The report runs when at least one counter is positive; with both at zero, nothing is
		// sent.
		if((spUtil.getLong("tv_cur_wifi", 0l) > 0) || (spUtil.getLong("tv_cur_2g3g", 0l) > 0)) {
			int versionCode = 0;
			PackageInfo info;
			// If the package lookup throws, versionCode stays 0 and the report still goes out with
			// appVersion "0".
			try {
				info = packmanager.getPackageInfo(context.getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.3:8090/ois_server/statistics/flow/report";
			Map<String, String> map = new HashMap<String, String>();
			map.put("imei", tm.getDeviceId());
			map.put("clientType", "0"); // 安卓
			map.put("imsi", MethodUtil.getIMSI(context));
			map.put("phoneType", MethodUtil.getPhoneModel());
			map.put("wifiFlow", spUtil.getLong("tv_cur_wifi", 0l) + "");
			map.put("gprsFlow", spUtil.getLong("tv_cur_2g3g", 0l) + "");
			map.put("appVersion", versionCode + "");
			String systime = System.currentTimeMillis() + "";
			map.put("timestamp", systime);
			// 签名: token_时间戳
			String tokenAndTime = spUtil.getString("ois_server_token", "") + "_" + systime;
			String encoded = DES3Util.encodeBase64(tokenAndTime);
			map.put("signature", encoded);
			map.put("app_type", "2");
			JSONObject obj = NetTool.getJsonObj(url, map);
			if(obj != null) {
				if(obj.optInt("status") == 1) {
					uploadResult = "1";
					// The counters are reset only after a confirmed success, so a failed report
					// keeps the totals for the next attempt. The time saved here is what the
					// 24-hour check reads.
					spUtil.saveLong("tv_cur_wifi", 0l);
					spUtil.saveLong("tv_cur_2g3g", 0l);
					spUtil.saveLong("last_send_flow_time", System.currentTimeMillis());
					MethodUtil.writeLog("send flow successfully! reset!");
				}
			}
		} else {
			MethodUtil.writeLog("no flow to upload!");
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		// progressDlg is set only when isShow was true in onPreExecute, hence the null check.
		if(progressDlg != null) progressDlg.dismiss();
		try {
			if("1".equals(result)) {
				MethodUtil.log("上传流量成功!", getClass());
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(isShow) {
			progressDlg = new ProgressDialog(context);
			progressDlg.setMessage("正在请求数据，请稍等...");
			progressDlg.setCancelable(true);
			progressDlg.show();
		}
	}

}
