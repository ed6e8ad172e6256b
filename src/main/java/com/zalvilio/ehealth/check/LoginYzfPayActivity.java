/*
 * Collects an account number and password to pay the order passed in the intent, then posts them
 * to the pay endpoint. The request sign and the password are each encrypted with the current time
 * prefixed, and the sign uses the stored login password. When the response holds a non-empty
 * payUrl, the page opens through MethodUtil.openUrl unless the payType extra is 34.
 */
package com.zalvilio.ehealth.check;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalvilio.domain.RegisterOrder;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginYzfPayActivity extends SuperActivity {
	private String payType;
	private String account;
	private String pwd;
	private EditText etNumber;
	private EditText etPassword;
	private Button btnLogin;
	private RegisterOrder order;
	private SharedPreferencesUtil spUtil;

	@Override
	public String setTitle() {
		return "翼支付";
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.login_yzf_pay;
	}

	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(this);
		etNumber = (EditText) findViewById(R.id.et_number);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnLogin = (Button) findViewById(R.id.confirm_pay);
		payType = getIntent().getStringExtra("payType");
		order = (RegisterOrder) getIntent().getSerializableExtra("order");
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without an order extra the button does nothing.
				if (order != null) {
					toPay();
				}

			}
		});
	}

	private void toPay() {
		if (etNumber.getText().toString().equals("")) {
			MethodUtil.toast(this, "电话号码不能为空。");
		} else if (etNumber.getText().length() != 11) {
			MethodUtil.toast(this, "电话号码输入长度需为11位数");
		} else {
			account = etNumber.getText().toString();
			if (etPassword.getText().toString().equals("")) {
				MethodUtil.toast(this, "密码不能为空。");
			} else {
				pwd = etPassword.getText().toString();
				// 调用支付接口
				String url = "http://203.0.113.10:8026/Phyexam/bodycheck/payOrder.do";
				if (order != null) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("account", account);
					// The server always receives pay type 13; the payType extra only steers how
					// the response is handled.
					map.put("payType", "13");
					map.put("phoneNumber", MethodUtil.getNumber(spUtil));
					map.put("orderId", order.getOrderId());
					String str = System.currentTimeMillis()
							+ spUtil.getString("pwd", "");
					String sign = MethodUtil.encryptByPk(str, this);
					map.put("sign", sign);
					// This local pwd shadows the field and holds the current milliseconds followed
					// by the typed password before encryption.
					String pwd = System.currentTimeMillis()
							+ etPassword.getText().toString();
					String password = MethodUtil.encryptByPk(pwd, this);
					map.put("password", password);
					map.put("channel", "01");
					map.put("urlType", "2");
					map.put("bankType", "");
					new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

						@Override
						public void returnObj(JSONObject obj) {
							String url = obj.optJSONObject("response")
									.optString("payUrl");
							// optString yields an empty string for a missing payUrl, so both cases
							// show the failure toast.
							if (url == null || url.length() <= 0) {
								MethodUtil.toast(mContext, "请求在线支付失败！");
							} else {
								if ("34".equals(payType)) {
									url.split("||");
								} else {
									MethodUtil.openUrl(mContext, url, "订单支付");
								}
							}
						}
					}).execute();
				} else {
					MethodUtil.toast(this, "订单为空");
				}
			}
		}
	}
}
