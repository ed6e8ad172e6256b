/*
 * Sends a usage event, the value in Behavious, to a statistics endpoint from a background thread,
 * optionally behind a progress dialog. onPreExecute shows the dialog on the UI thread.
 * doInBackground first makes sure a server token is stored under "ois_server_token", fetching and
 * saving one when the stored value is empty, then calls updata to send the report. onPostExecute
 * dismisses the dialog. A run that finds a stored token skips the token request. Results are only
 * logged.
 */
package com.zalvilio.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.zalvilio.http.NetTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BeHaviousTask extends AsyncTask{

	private Context context;
	private String tipsContent;
	/**
	 * No constructor sets this; doInBackground fills it before updata sends it.
	 */
	private String number;
	private boolean isShow = false;
	private SharedPreferencesUtil spUtil; 
	/**
	 * Stays null unless isShow is true, which is why onPostExecute checks it.
	 */
	private ProgressDialog progressDlg;
	private String Behavious;
	/**
	 * Only the second constructor sets this; when it is null, updata leaves the verifyCode field
	 * out of the report.
	 */
	private String verifyCode; 
	
	/**
	 * 统计参数 
	 * @param context
	 * @param tipsContent
	 * @param isShow
	 * @param Behavious
	 */
	public BeHaviousTask(Context context, String tipsContent, boolean isShow, String Behavious){
		this.context = context;
		this.tipsContent = tipsContent;	
		this.isShow = isShow;
		this.Behavious = Behavious;
		spUtil = new SharedPreferencesUtil(context);
	}
	
	public BeHaviousTask(Context context, String tipsContent, boolean isShow, String Behavious, String verfiyCode){
		this.context = context;
		this.tipsContent = tipsContent;	
		this.isShow = isShow;
		this.Behavious = Behavious;
		this.verifyCode = verfiyCode;
		spUtil = new SharedPreferencesUtil(context);
	}
	
	@Override
	protected Object doInBackground(Object... params) {
		// This must run before updata, which sends the field; it falls back to an empty string
		// when nothing is stored.
		number = spUtil.getString(Constant.NUMBER, "");
		PackageManager packmanager = context.getPackageManager();
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		//没有token去获取token
		if("".equals(spUtil.getString("ois_server_token",""))){
			String url = "http://203.0.113.10:8090/ois_server/security/token";
			Map<String,String> tokenmap = new HashMap<String,String>();
			tokenmap.put("imei",tm.getDeviceId());
			tokenmap.put("clientType", "0");
			tokenmap.put("phoneType", MethodUtil.getPhoneModel());
			// If no JSON comes back, the token is not saved, no report is sent and nothing is
			// logged.
			JSONObject obj = NetTool.getJsonObj(url, tokenmap);
			if(obj != null){
				int status = obj.optInt("status");
				// Only status 1 counts as success; the token in "data" is saved first, so updata
				// reads it back from preferences.
				if(status == 1){
					String token = obj.optString("data");
					spUtil.saveString("ois_server_token", token);
					updata(packmanager, tm);
				}else{
					MethodUtil.log("get token failed!", getClass());
				}
			}
		}else{
			updata(packmanager, tm);
		}
		// onPostExecute ignores this result and only dismisses the dialog.
		return 0;
	}

	/**
	 * 更新token之后更新统计参数
	 * @param packmanager
	 * @param tm
	 */
	private void updata(PackageManager packmanager, TelephonyManager tm) {
		// Stays null if the package lookup throws; the report is still sent with a null
		// appVersion.
		String versionName = null;
		try {
			PackageInfo info = packmanager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String url = "http://203.0.113.10:8090/ois_server/statistics/behavior/report";
		Map<String,String> map = new HashMap<String,String>();
		map.put("imei", tm.getDeviceId());
		map.put("imsi",MethodUtil.getIMSI(context));
		map.put("phoneType", MethodUtil.getPhoneModel());
		map.put("appVersion", versionName);
		map.put("number",number);
		map.put("platform", "0"); //安卓
		map.put("downChannel", MethodUtil.getChanel(context));
		map.put("behaviorType", Behavious);   //统计登陆1) 还是启动2) 
		// The same timestamp goes into both the timestamp field and the signature, so the two
		// match; token "abc" and time 1234 give "abc_1234" before encoding.
		String systime = System.currentTimeMillis() + "";
		map.put("timestamp", systime);
		map.put("app_type", Constant.APP_TYPE);
		if(verifyCode != null){   //认证的标志   如果该字段不为null，则添加该字段
			map.put("verifyCode",verifyCode);
		}
		String tokenAndTime = spUtil.getString("ois_server_token","") + "_" + systime;
		String encoded = DES3Util.encodeBase64(tokenAndTime);
		map.put("signature", encoded);
		JSONObject obj = NetTool.getJsonObj(url, map);
		if(obj != null){
			int status = obj.optInt("status");
			if(status == 1){
				MethodUtil.log("登陆或者启动统计成功!", getClass());
			}else{
				MethodUtil.log("登陆或者启动统计失败!", getClass());
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressDlg != null){
			progressDlg.dismiss();
		}

	}
	/**
	 * 是否显示提示框
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog cannot be cancelled, so it stays up until onPostExecute; a null tipsContent
		// falls back to the default message.
		if (isShow){
			progressDlg = new ProgressDialog(context);
			if (tipsContent != null)
			{
				progressDlg.setMessage(tipsContent);
			}
			else
			{
				progressDlg.setMessage("正在请求数据，请稍等...");
			}
			progressDlg.setCancelable(false);
			progressDlg.show();
		}
	}
}
