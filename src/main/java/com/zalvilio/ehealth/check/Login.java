/*
 * Logs a user in by phone number and password, and also handles the registration hand-off and
 * password recovery by SMS. initBody restores the saved number and, when auto-login is set, the
 * saved password. checkLogin validates the input before toLogin posts the signed request. On
 * success the raw response is saved as user info and the credentials are stored; the screen then
 * opens home or just finishes, depending on the isTohome extra.
 */
package com.zalvilio.ehealth.check;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.utils.BeHaviousTask;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.Map;

import org.json.JSONObject;

public class Login extends SuperActivity implements View.OnClickListener {
	private EditText username_editText;
	private EditText password_editText;
	private CheckBox autoaccess_checkBox2;
	private Button registration_button1;
	private Button login_button2;
	private TextView findpassword;
	private String number;
	private String pwd;
	private SharedPreferencesUtil spUtil;
	/**
	 * Time of the last successful recovery request; it starts at 0, so the first request is not
	 * throttled.
	 */
	private long lastTime;
	/**
	 * True by default; false makes a successful login return to the caller instead of opening the
	 * home screen.
	 */
	private boolean isTohome;

	@Override
	public int setContentLayoutId() {
		return R.layout.login;
	}

	@Override
	public String setTitle() {
		return null;
	}

	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(this);
		isTohome = getIntent().getBooleanExtra("isTohome", true);
		username_editText = (EditText) findViewById(R.id.username_editText);
		password_editText = (EditText) findViewById(R.id.password_editText);
		autoaccess_checkBox2 = (CheckBox) findViewById(R.id.autoaccess_checkBox2);
		registration_button1 = (Button) findViewById(R.id.registration_button1);
		login_button2 = (Button) findViewById(R.id.login_button2);
		findpassword = (TextView) findViewById(R.id.findpassword);
		registration_button1.setOnClickListener(this);
		login_button2.setOnClickListener(this);
		findpassword.setOnClickListener(this);
		// The checkbox defaults to checked when no preference exists, but the block below reads
		// the same key with default false, so with no saved value the box is checked and nothing
		// is auto-filled.
		autoaccess_checkBox2.setChecked(spUtil.getBoolean("isAutoLogin", true));
		username_editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every edit, including the setText calls below, fires this: typing the remembered
				// number restores pwd, and any other text empties the password field.
				if (s.toString().equals(number)) {
					password_editText.setText(pwd);
				} else {
					password_editText.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// number and pwd are set before the fields are filled, because filling the username fires
		// the watcher, which compares against number and copies pwd.
		number = MethodUtil.getNumber(spUtil);
		boolean isAutoLogin = spUtil.getBoolean("isAutoLogin", false);
		if (isAutoLogin) {
			pwd = MethodUtil.getPwd(spUtil);
			username_editText.setText(number);
			password_editText.setText(MethodUtil.getPwd(spUtil));
		} else {
			if (number != null) {
				username_editText.setText(number);
			}
		}
	}

	private void checkLogin() {
		if (username_editText.getText().toString().equals("")) {
			MethodUtil.toast(this, "电话号码不能为空。");
		} else if (username_editText.getText().length() != 11) {
			MethodUtil.toast(this, "电话号码输入长度需为11位数");
		} else {
			number = username_editText.getText().toString();
			if (password_editText.getText().toString().equals("")) {
				MethodUtil.toast(this, "密码不能为空。");
			} else {
				pwd = password_editText.getText().toString();
				toLogin(number, pwd);
			}
		}
	}

	private void toLogin(String number, String pwd) {
		// The auto-login choice is saved even if the request fails, while the number and password
		// are saved only on success through saveStatue(true).
		saveStatue(false);
		Map<String, String> map = RequestDao.login(this, number, pwd);
		map.put("phoneNumber", number);
		map.put("password", MethodUtil.getMD5(pwd));
		// The sign encrypts the current milliseconds followed by the plain password, while the
		// password field carries its MD5 hash.
		String pkStr = System.currentTimeMillis() + pwd;
		map.put("channel", "01");
		String sign = MethodUtil.encryptByPk(pkStr, this);
		map.put("sign", sign);
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/login.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null) {
					String code = obj.optString("resultCode");
					if ("0000".equals(code)) {
						// 将信息保存到本地
						MethodUtil.saveObjectWithString(spUtil, "userInfo",
								obj.toString());
						saveStatue(true);
						Constant.LASTLOGIN_TIME = System.currentTimeMillis();
						if (isTohome) {
							toHome();
						} else {
							finish();
						}
						new BeHaviousTask(mContext, null, false, "2").execute();
					} else {
						MethodUtil
								.toast(mContext, obj.optString("msg"));
					}
				} else {
					MethodUtil.toast(mContext, "网络异常!");
				}
			}
		}, true).execute();
	}

	private void saveStatue(boolean isSaveAccount) {
		boolean autoLogin = autoaccess_checkBox2.isChecked();
		spUtil.saveBoolean("isAutoLogin", autoLogin);
		if (isSaveAccount) {
			// Saves the field texts rather than the toLogin arguments, which is why
			// onActivityResult fills the fields before logging in.
			spUtil.saveString("number", username_editText.getText().toString());
			spUtil.saveString("pwd", password_editText.getText().toString());
		}
	}

	private void toHome() {
		MethodUtil.startActivity(this, HomeActivity.class);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.registration_button1:
			MethodUtil.startActivity(this, Register.class, 291);
			break;

		case R.id.login_button2:
			checkLogin();
			break;

		case R.id.findpassword:
			toConfirmGetPassword();
			break;

		default:
			break;
		}
	}

	private void toConfirmGetPassword() {
		// Allows one recovery per 30 seconds after a success, e.g. a retry 12 seconds later gets
		// the too-frequent toast.
		long elapsed = System.currentTimeMillis() - lastTime;
		if (elapsed < 30000) {
			MethodUtil.toast(this, "您的操作过于频繁!");
			return;
		}
		final String userName = username_editText.getText().toString();
		if (userName.length() != 11) {
			MethodUtil.toast(this, "号码位数不对!");
		} else {
			Dialog dg = UIFactory.createAlertDialogWithBtn("密码将以短信发至您的手机,确定取回?",
					"取消", "确定", Login.this, new UIFactory.DialogCallback() {

						@Override
						public void onConfirmClick() {
							// 调用获取密码功能的接口
							toGetPassword(userName);
						}

						@Override
						public void onCancelClick() {

						}
					});
			dg.show();
		}
	}

	protected void toGetPassword(String number) {
		Map<String, String> map = RequestDao.getPassword(number);
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getPassword.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null && "0000".equals(obj.optString("resultCode"))) {
					// lastTime advances only on success, so failed requests do not start the
					// 30-second wait.
					lastTime = System.currentTimeMillis();
					MethodUtil.toast(Login.this, "取回密码成功,请留意短信!");
				}
			}
		}).execute();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 291 matches the registration launch; its result carries the new number and
		// password, which are logged in directly.
		if (resultCode == RESULT_OK && requestCode == 291) {
			String number = data.getStringExtra("number");
			String pwd = data.getStringExtra("pwd");
			username_editText.setText(number);
			password_editText.setText(pwd);
			toLogin(number, pwd);
		}
	}
}
