/*
 * Lets a user send a health question and then opens IMGuideActivity with the text. Tapping upload
 * first asks the server whether an earlier question is still open, and if so the user can resume
 * it or start a new one. Starting anew goes through checkVailiable. It uses the cached authorize
 * state or fetches it, then either opens the chat or shows AuthorizeDialog first. onResume
 * prefetches that state without acting on it, and checkTime turns input on or off by the duty-time
 * reply.
 */
package com.zalvilio.ehealth.check;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.zalvilio.domain.Question;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 健康咨询界面
 *
 */
public class ExaminationAskDoctorActivity extends SuperActivity {

	private Button upload;
	private EditText edstr;
	private SharedPreferencesUtil spf;
	/**
	 * Holds the last queried state. -1 means not yet fetched, 1 and -2 let the user straight
	 * through, and any other value shows AuthorizeDialog.
	 */
	private int authorize = -1;

	@Override
	public int setContentLayoutId() {
		return R.layout.healthask;
	}

	@Override
	public void initBody() {
		AppManager.getInstance().addActivity(this);
		edstr = (EditText) findViewById(R.id.edstr);
		upload = (Button) findViewById(R.id.btn_upload);
		spf = new SharedPreferencesUtil(this);
		upload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked, so a question of spaces alone still goes on.
				if (edstr.getText().toString().length() > 0) {
					hasQuetion();
				} else {
					MethodUtil.toast(ExaminationAskDoctorActivity.this, "请填写咨询问题");
				}
			}
		});
	}

	@Override
	public String setTitle() {
		return "健康咨询";
	}

	public void gotoIM() {
		Intent in = new Intent(this, IMGuideActivity.class);
		in.putExtra("data", edstr.getText().toString());
		startActivity(in);
		// The box is cleared after the chat screen is launched, so coming back starts with an
		// empty question.
		edstr.setText("");
	}

	private void checkVailiable() {
		if (authorize != -1) {
			if (authorize == 1||authorize==-2) {
				gotoIM();
			} else {
				new AuthorizeDialog(this).show();
			}
		} else {
			// While authorize is still -1, the query runs with flag true, so its callback itself
			// opens the chat or the dialog.
			checkIsVailiable(true);
		}

	}

	public void hasQuetion() {
		String url = "http://203.0.113.1:8016/inquiry/inquiry/hasQuestion.action";
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", spf.getString("number", ""));
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				if (obj!=null) {
					if ("0000".equals(obj.optString("resultCode"))) {
						checkVailiable();
					} else if ("10000".equals(obj.optString("resultCode"))) {
						Question question = JsonUtil.getInstance()
								.jsonToQuestion2(obj.optJSONObject("response"));
						toConfirm(question);
					}
				}
			}
		}, true).execute();
	}

	/**
	 * 确认开启新会话
	 * @param quetion
	 */
	private void toConfirm(final Question quetion) {
		UIFactory.createAlertDialog("会话未结束，是否提出新问题？",
				mContext, new UIFactory.DialogCallback() {
					@Override
					public void onConfirmClick() {
						checkVailiable();
					}

					// Cancel resumes the open session: IMGuideActivity gets the stored question
					// and the isFromList flag, and pending push notifications are cleared.
					@Override
					public void onCancelClick() {
						Intent in = new Intent(mContext, IMGuideActivity.class);
						in.putExtra("isFromList", true);
						in.putExtra("question", quetion);
						startActivity(in);
						JPushInterface.clearAllNotifications(mContext);
					}
				}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called with false, the query only refreshes authorize and opens nothing, so a later tap
		// can decide from the cached value.
		checkIsVailiable(false);
		checkTime();
	}

	private void checkIsVailiable(final boolean flag) {
		String url = "http://203.0.113.1:8026/Phyexam/authorized/queryAuthorizedInfo.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", spf.getString("number", ""));
		map.put("loginInfoId", MethodUtil.getUserInfo(spf).getLoginInfoId()
				+ "");
		map.put("channel", "01");
		map.put("sign", MethodUtil.getSigh(this, MethodUtil.getPwd(spf)));
		new HttpUtil(this, map, url, flag, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj!=null) {
					if ("0000".equals(obj.optString("resultCode"))) {
						JSONObject response = obj.optJSONObject("response");
						authorize = response.optInt("authorize");
						// A flagged call shows the dialog unless authorize is 1, and opens the
						// chat otherwise. An unflagged call only caches the value.
						if (flag && authorize != 1) {
							new AuthorizeDialog(ExaminationAskDoctorActivity.this)
									.show();
						} else if (flag) {
							gotoIM();
						}
					} else if("0007".equals(obj.optString("resultCode"))){
						// Code 0007 is cached as -2, which checkVailiable treats the same as 1.
						authorize=-2;
						if (flag) {
							gotoIM();
						}
					} else {
						MethodUtil.toast(ExaminationAskDoctorActivity.this,
								obj.optString("msg"));
					}
				} else {
					MethodUtil.toast(ExaminationAskDoctorActivity.this, "网络异常！");
				}
			}
		}, true).execute();
	}

	/**
	 * 检查服务是否在开放时段
	 */
	private void checkTime() {
		String url = "http://203.0.113.1:8016/inquiry/inquiry/getDutyTime.action";
		Map<String, String> map = new HashMap<String, String>();
		map.put("chatType", "2");
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null) {
					if ("0000".equals(obj.optString("resultCode"))) {
						edstr.setFocusable(true);
						edstr.setHint("请详细描述病情或者您想要咨询的问题。");
						upload.setText("免费向医生咨询");
						upload.setBackgroundResource(R.drawable.btn_login);
						upload.setClickable(true);
					}
					// Codes other than 0000 and 10000 leave the input and button as they were.
					if ("10000".equals(obj.optString("resultCode"))) {
						edstr.setFocusable(false);
						edstr.setHint("请在规定的服务时间内咨询，谢谢");
						upload.setText("请在规定的服务时间内咨询");
						upload.setBackgroundResource(R.drawable.btn_confirm);
						upload.setClickable(false);
					}
				} else {
					MethodUtil.toast(ExaminationAskDoctorActivity.this, "网络异常！");
				}
			}
		}, true).execute();
	}

	/**
	 * Only sends the chosen type and logs the server's msg. It does not change authorize, which is
	 * refreshed on the next onResume.
	 */
	private void setAuthorize(String type) {
		String url = "http://203.0.113.1:8026/Phyexam/authorized/authPhyexam.do";
		Map<String, String> map = new HashMap<String, String>();
		map.put("phoneNumber", spf.getString("number", ""));
		map.put("loginInfoId", MethodUtil.getUserInfo(spf).getLoginInfoId()
				+ "");
		map.put("channel", "01");
		map.put("type", type);
		map.put("sign", MethodUtil.getSigh(this, MethodUtil.getPwd(spf)));
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if (obj != null) {
					MethodUtil.log(obj.optString("msg"),
							ExaminationAskDoctorActivity.class);
				} else {
					MethodUtil.toast(ExaminationAskDoctorActivity.this, "网络异常！");
				}
			}
		}, true).execute();
	}

	public class AuthorizeDialog extends Dialog {

		private Button b1, b2, b3;

		public AuthorizeDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_general2);
			b1 = (Button) findViewById(R.id.btn1);
			b1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each of the three buttons sends a different type (0, 2 or 1), closes the
					// dialog and opens the chat without waiting for the server's reply.
					setAuthorize("0");
					dismiss();
					gotoIM();
				}
			});
			b2 = (Button) findViewById(R.id.btn2);
			b2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setAuthorize("2");
					dismiss();
					gotoIM();
				}
			});
			b3 = (Button) findViewById(R.id.btn3);
			b3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setAuthorize("1");
					dismiss();
					gotoIM();
				}
			});
		}
	}
}
