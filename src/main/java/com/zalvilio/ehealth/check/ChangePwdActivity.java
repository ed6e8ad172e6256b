/*
 * Password change form. initBody reads the stored number and hooks the confirm button. toChangePwd
 * checks the three fields in order and stops with a toast at the first empty one or at a mismatch
 * between the two new-password fields. Only when every check passes does it send the number with
 * the old and new passwords through RequestDao and HttpUtil, then toast success from the callback.
 */
package com.zalvilio.ehealth.check;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码
 * 
 */
public class ChangePwdActivity extends SuperActivity implements View.OnClickListener {
	private String phoneNumber;
	private SharedPreferencesUtil spUtil;
	private EditText et_oldpwd;
	private EditText et_newpwd;
	private EditText et_comfirm_newpwd;
	private Button confirm;

	@Override
	public int setContentLayoutId() {
		return R.layout.change_password;
	}

	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(this);
		// Empty string when no number is saved; it is still sent as it is.
		phoneNumber = spUtil.getString("number", "");

		et_oldpwd = (EditText) findViewById(R.id.et_oldpwd);
		et_newpwd = (EditText) findViewById(R.id.et_newpwd);
		et_comfirm_newpwd = (EditText) findViewById(R.id.et_comfirm_newpwd);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			toChangePwd();
			break;
		default:
			break;
		}
	}

	/**
	 * The checks run in order, so only the first problem is reported; for example, an empty old
	 * password together with mismatched new fields shows only the old-password message.
	 */
	private void toChangePwd() {
		if (et_oldpwd.getText().toString().equals("")) {
			MethodUtil.toast(this, "旧密码不能为空");
		} else if (et_newpwd.getText().toString().equals("")) {
			MethodUtil.toast(this, "新密码不能为空!");
		} else if (et_comfirm_newpwd.getText().toString().equals("")) {
			MethodUtil.toast(this, "确认新密码不能为空！");
		}else if (!et_newpwd.getText().toString().equals(et_comfirm_newpwd.getText().toString())) {
			MethodUtil.toast(this, "新密码和确认新密码必须一致！");
		}else {
			String url = "http://203.0.113.10:8026/Phyexam/bodycheck/changePassword.do";
			String oldpassword = et_oldpwd.getText().toString();
			// Taken from the confirm field, which equals the new-password field once the checks
			// above have passed.
			String newpassword = et_comfirm_newpwd.getText().toString();
			Map<String, String> map = RequestDao.changePassword(this, phoneNumber, oldpassword, newpassword);
			
			new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
				
				@Override
				public void returnObj(JSONObject obj) {
					// Toasts success without reading obj; the fields are not cleared and the
					// screen stays open.
					MethodUtil.toast(ChangePwdActivity.this, "密码修改成功!");
				}
			}).execute();
		}

	}

	@Override
	public String setTitle() {
		return "密码修改";
	}
}
