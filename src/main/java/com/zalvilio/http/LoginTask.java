/*
 * Performs a login request on a background thread and reports the outcome to a callback. The from
 * value selects the credential source: 2 reads the stored number and pwd preferences, and 0 is a
 * start-up login that also needs the isAutoLogin preference and MethodUtil.isNeedLogin(). On
 * success, doInBackground stores the credentials and user info and stamps Constant.LASTLOGIN_TIME.
 * onPostExecute then passes the response to the callback and either starts BeHaviousTask or shows
 * a toast.
 */
package com.zalvilio.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.zalvilio.utils.BeHaviousTask;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginTask extends AsyncTask {
	private boolean isShow = false;
	private ProgressDialog progressDlg;
	private HttpUtil.CallBack callback;
	private Context context;
	private boolean noAccountInfo = true;

	private int from = -1;// 需要从那里登陆
	private String phoneNumber;
	private String pwd;

	public LoginTask(Context context, boolean isShow, HttpUtil.CallBack callback,int from ) {
		this.context = context;
		this.isShow = isShow;
		this.callback = callback;
		this.from = from;
		spUtil=new SharedPreferencesUtil(context);
	}
	
	public LoginTask(Context context, boolean isShow, HttpUtil.CallBack callback,int from ,String phoneNumber ,String pwd ) {
		this(context, isShow, callback, from);
		this.phoneNumber=phoneNumber;
		this.pwd=pwd;
	}

	/**
	 * Set only when the server answers "0000"; onPostExecute reads it to choose between
	 * BeHaviousTask and the toast.
	 */
	private boolean isLoginSuccess;

	@Override
	protected Object doInBackground(Object... params) {
		if (from==2) {
			phoneNumber = spUtil.getString("number", "");
			pwd= spUtil.getString("pwd", "");
		}
		
		// Null or empty credentials end the task before any request. The null result then makes
		// onPostExecute show the network-error toast when isShow is set.
		noAccountInfo=(phoneNumber == null || pwd == null || phoneNumber.length()==0 || pwd.length()==0); 
		
		if (noAccountInfo) {
			Constant.LASTLOGIN_TIME =1000;
			MethodUtil.log("登陆失败,账户或密码为空!", getClass());
			return null;
		}
		
		boolean isAutoLogin=spUtil.getBoolean("isAutoLogin",false);
		if (from==0) {//自启动登陆
			if (!isAutoLogin) {
				Constant.LASTLOGIN_TIME =1000;
				MethodUtil.log("未勾选自动登录!", getClass());
				return null;
			}
			if (!MethodUtil.isNeedLogin()&&from == 0) {
				MethodUtil.log("上次登陆仍有效", getClass());
				return null;
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", phoneNumber);
		// The password field carries MethodUtil.getMD5 of the password. The sign comes from
		// MethodUtil.encryptByPk over the current time in milliseconds followed by the plain
		// password.
		map.put("password", MethodUtil.getMD5(pwd));
		String pkStr=System.currentTimeMillis()+pwd;
		map.put("channel", "01");
		String sign =MethodUtil.encryptByPk(pkStr, context);
		map.put("sign", sign);
		map.put("imei", MethodUtil.getIMEI(context));
		JSONObject jo = null;
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/login.do";
		jo = NetTool.getJsonObj(url, map);
		if (jo != null) {
			// opt returns the raw value, so only the string "0000" counts as success.
			if ("0000".equals(jo.opt("resultCode"))) {
				spUtil.saveString("number", phoneNumber);
				spUtil.saveString("pwd", pwd);
				JSONObject json=jo.optJSONObject("response");
				if (json != null) {
					spUtil.saveString("userName", json.optString("userName"));
					MethodUtil.saveObjectWithString(spUtil, "userInfo", jo.toString());
				}
				Constant.LASTLOGIN_TIME = System.currentTimeMillis();
				if (from==0) {//自启动登陆
					MethodUtil.log("自启动登陆成功", getClass());
				}else {
					MethodUtil.log("登陆成功", getClass());
				}
				isLoginSuccess=true;
			} else {
				Constant.LASTLOGIN_TIME = 1000;
				MethodUtil.log("自动登陆失败", getClass());
			}
		}else {
			Constant.LASTLOGIN_TIME = 1000;
		}
		return jo;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		if (progressDlg != null)
			progressDlg.dismiss();
		try {
			if(callback!=null)callback.returnObj((JSONObject) result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (isLoginSuccess) {
			new BeHaviousTask(context, null, false, "2").execute();
		}else if (isShow) {
			if (result!=null) {
				MethodUtil.toast(context, ((JSONObject)result).optString("msg"));
			}else {
				MethodUtil.toast(context, "网络异常");
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (isShow) {
			progressDlg = new ProgressDialog(context);
			// tipsContent replaces the default message when it is non-null.
			if (tipsContent != null) {
				progressDlg.setMessage(tipsContent);
			} else {
				progressDlg.setMessage("正在请求数据，请稍等...");
			}
			progressDlg.setCancelable(false);
			progressDlg.show();
		}
	}

	private String tipsContent;
	private SharedPreferencesUtil spUtil;
}
