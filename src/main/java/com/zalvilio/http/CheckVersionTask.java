/*
 * Off the main thread, asks the server for the newest app version, sending the installed version
 * code and channel. The JSON reply, or null, is handed to the callback on the main thread. When
 * isShow is set, a non-cancelable progress dialog shows first and is dismissed before the callback
 * runs.
 */
package com.zalvilio.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvilio.utils.MethodUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查新版本: 成功(resultCode 0000 且有 response)回调服务器数据, 否则回调 null
 */
public class CheckVersionTask extends AsyncTask {

	private Context context;
	private String tipsContent;
	private boolean isShow = false;
	private HttpUtil.CallBack callBack;
	private ProgressDialog progressDlg;

	public CheckVersionTask(Context context, String tipsContent, boolean isShow, HttpUtil.CallBack callBack) {
		this.context = context;
		this.tipsContent = tipsContent;
		this.isShow = isShow;
		this.callBack = callBack;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String url = "http://203.0.113.10:8026/Phyexam" + RequestDao.CMD_GET_APKVER;
		Map<String, String> map = new HashMap<String, String>();
		// The + "" turns the int version code into the String the parameter map needs.
		map.put("ver", MethodUtil.getVersionCode(context) + "");
		map.put("channel", MethodUtil.getChanel(context));
		JSONObject obj = NetTool.getJsonObj(url, map);
		// Only a reply with resultCode "0000" and a response object is passed on. A null reply,
		// another code or a missing response all give null.
		if (obj != null && "0000".equals(obj.optString("resultCode")) && obj.optJSONObject("response") != null) {
			return obj;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (progressDlg != null) {
			progressDlg.dismiss();
		}
		callBack.returnObj((JSONObject) result);
	}

	/**
	 * 是否显示提示框
	 */
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShow) {
			progressDlg = new ProgressDialog(context);
			if (tipsContent != null) {
				progressDlg.setMessage(tipsContent);
			} else {
				progressDlg.setMessage("正在检查新版本，请稍等...");
			}
			progressDlg.setCancelable(false);
			progressDlg.show();
		}
	}
}
