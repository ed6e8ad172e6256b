/*
 * Builds the settings screen, with links to orders and password change, logout, a checkbox that
 * opens the check-up report to doctors, and an update row. initBody wires the click handlers and
 * then starts two async requests. One fetches the current authorization flag and only then
 * attaches the checkbox listener. The other compares the server's version number with the
 * installed version code. Toggling the checkbox sends the new flag, and tapping the update row
 * after a newer version is found opens UpdateApkActivity with that Version.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalvilio.domain.Version;
import com.zalvilio.http.CheckVersionTask;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SettingActivity extends SuperActivity {
	private View layout_myorder,layout_change_pwd;
	private View layout_logout,layout_check_new;
	private TextView tv_newversion;
	/**
	 * Stays -1 until initBody reads the installed version code; checkApkVersion compares the
	 * server's version number against it.
	 */
	private int versionCode = -1;
	private String versionName;
	private SharedPreferencesUtil spUtil;
	private CheckBox cb_look;
	/**
	 * Authorization flag from the server; it stays -1 when the query fails, and since only values
	 * above 0 tick the box, the checkbox then starts unchecked.
	 */
	private int authorize = -1;

	@Override
	public String setTitle() {
		return "设置";
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.setting;
	}

	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(mContext);
		// Read before checkApkVersion runs so its comparison uses the real installed code.
		versionCode = MethodUtil.getVersionCode(mContext);
		tv_newversion = (TextView) findViewById(R.id.tv_newversion);// 是否有新版本
		cb_look = (CheckBox) findViewById(R.id.cb_look);// 是否开放查看体检报告
		layout_myorder = findViewById(R.id.layout_myorder);
		layout_change_pwd = findViewById(R.id.layout_change_pwd);
		layout_logout = findViewById(R.id.layout_logout);
		layout_check_new = findViewById(R.id.layout_check_new);

		layout_myorder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtil.startActivity(mContext, MyOrderActivity.class);
			}
		});

		layout_change_pwd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MethodUtil.startActivity(mContext, ChangePwdActivity.class);
			}
		});
		layout_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The stored phone number is passed on so RequestDao can build the logout
				// parameters.
				toLogout(MethodUtil.getNumber(spUtil));
			}
		});
		// 初始化复选框，判断是否向医生或家庭医生开放体检报告结果
		checkIsVailiable();
		checkApkVersion();// 检查是否有更新版本
	}

	// 初始化复选框，判断是否向医生或家庭医生开放体检报告结果
	private void ininCheckBox() {
		// The state is set before the listener is attached, so this initial setChecked never sends
		// a setAuthorize request; for example, authorize 1 ticks the box silently.
		cb_look.setChecked(authorize > 0);
		cb_look.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each user toggle sends the new flag; the box keeps its new state whatever the
				// server replies.
				setAuthorize(isChecked ? "1" : "0");// 是否向医生或家庭医生开放体检报告结果
													// 0：关闭 1：开通
			}
		});
	}

	/**
	 * 获取是否开放查看体检报告
	 */
	private void checkIsVailiable() {
		String url = "http://203.0.113.10:8026/Phyexam/authorized/queryAuthorizedInfo.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", spUtil.getString("number", ""));
		// loginInfoId is turned into a string by concatenating it with an empty string.
		map.put("loginInfoId", MethodUtil.getUserInfo(spUtil).getLoginInfoId() + "");
		map.put("channel", "01");
		// The sign value is derived from the stored password and sent with every request in this
		// class.
		map.put("sign", MethodUtil.getSigh(this,MethodUtil.getPwd(spUtil)));
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null) {
					// Every branch below calls ininCheckBox, so the checkbox gets its listener on
					// success, on a server error and on no response.
					if ("0000".equals(obj.optString("resultCode"))) {
						JSONObject jo = obj.optJSONObject("response");
						authorize = jo.optInt("authorize");
						ininCheckBox();
					} else {
						MethodUtil.toast(mContext, obj.optString("msg"));
						ininCheckBox();
					}

				} else {
					MethodUtil.toast(mContext, "网络异常！");
					ininCheckBox();
				}
			}
		}, true).execute();
	}

	/**
	 * 设置开放查看体检报告
	 */
	private void setAuthorize(String type) {

		String url = "http://203.0.113.10:8026/Phyexam/authorized/authPhyexam.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", spUtil.getString("number", ""));
		map.put("loginInfoId", MethodUtil.getUserInfo(spUtil).getLoginInfoId() + "");
		map.put("channel", "01");
		map.put("type", type);
		map.put("sign", MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null) {
					// A reply is only logged; a null reply means the request failed and the user
					// gets a toast.
					MethodUtil.log(obj.optString("msg"), ExaminationAskDoctorActivity.class);
				} else {
					MethodUtil.toast(mContext, "网络异常！");
				}
			}
		}, true).execute();
	}

	protected Version version;
	protected int isoptional;
	private boolean hasNew;

	private void checkApkVersion() {

		new CheckVersionTask(this, null, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {

				if (obj != null) {
					version = JsonUtil.getInstance().jsonToVersion(obj);
					isoptional = version.getIsoptional();
					// For example, server version 12 against installed 11 gives hasNew true. Only
					// in that case does the row get a click listener, so with no update, tapping
					// the row does nothing.
					hasNew = version.getVer() > versionCode;
					if (hasNew) {
						tv_newversion.setText("发现新版本：" + version.getVerName());
						layout_check_new.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (hasNew)
									toDownload();
							}
						});
					} else {
						tv_newversion.setText("当前已是最新版本");
					}

				} else {
					MethodUtil.toast(mContext, "检查更新失败!");
				}
			}
		}).execute();

	}

	protected void toDownload() {
		Intent intent = new Intent(mContext, UpdateApkActivity.class);

		// Stamps the old version name onto the Version before it travels as the serializable
		// "data" extra that UpdateApkActivity reads.
		version.setOldVerName(versionName);
		intent.putExtra("data", version);
		startActivity(intent);
	}

	private void toLogout(String number) {

		// RequestDao supplies the base logout parameters; the sign is added here.
		Map<String, String> map = RequestDao.logout(this, number);
		map.put("sign", MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/logout.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				// The reply is not inspected, so the app returns to Login even when the server
				// call fails.
				MethodUtil.startActivity(mContext, Login.class);
				AppManager.getInstance().finishAllActivity();
				SettingActivity.this.finish();
			}
		}).execute();
	}

}
