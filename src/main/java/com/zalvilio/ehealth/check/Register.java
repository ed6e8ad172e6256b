/*
 * Collects a new account's name, phone number, password and optional email and ID card, checks
 * them locally, and posts them with a locally checked SMS code to a registration endpoint.
 * getRandomCode requests a code for the entered phone, remembers that phone in RegNum, stores the
 * returned code, and starts a background countdown that posts message 123 to the handler once a
 * second to relabel the button. toReg therefore works only after a code was fetched: it refuses
 * while time still holds its starting 70, and when the entered phone differs from RegNum. On
 * success the phone and password go back to the caller as the activity result.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.http.HttpUtil;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Register extends SuperActivity implements View.OnClickListener{
	
	/**
	 * Set by toReg once the phone passes its checks and read by the registration callback, which
	 * returns both to the caller.
	 */
	String number=null;
	String pwd=null;
	private SharedPreferencesUtil spUtil;

	private EditText name;
	private EditText phonenumber;
	private EditText password_edittext;
	private Button confirm;
	private EditText et_email;
	private EditText et_id;
	
	private Button btnGetCode;
	private String cmd;
	
	
	private EditText etCode;
	/**
	 * Compared with the user's entry in toReg; replaced by the server's "response" value once a
	 * code request succeeds.
	 */
	private String code="112233";
	
	private TextView disclaimer;
	
	private CheckBox cb;
	
	/**
	 * Phone number for which the last code was requested; toReg refuses to register any other
	 * number.
	 */
	private String RegNum;
	
	@Override
	public int setContentLayoutId() {
		return R.layout.reg;
	}

	@Override
	public void initBody() {
		spUtil=new SharedPreferencesUtil(this);
		
		cmd=getIntent().getStringExtra("cmd");
		
		name=(EditText) findViewById(R.id.etusername);
		etCode=(EditText) findViewById(R.id.etcode);
		phonenumber=(EditText) findViewById(R.id.etnumber);
		password_edittext=(EditText) findViewById(R.id.etpwd);
		
		et_id=(EditText) findViewById(R.id.et_id);
		et_email=(EditText) findViewById(R.id.et_email);
		
		btnGetCode=(Button) findViewById(R.id.open_setmeal_tv_getcode);
		disclaimer=(TextView) findViewById(R.id.disclaimer);
		// Wraps the label in <u> so it renders underlined, marking it as the tap target that opens
		// RegDisclaimerActivity.
		disclaimer.setText(Html.fromHtml("<u>"+"免责声明"+"</u>"));
		
		confirm=(Button) findViewById(R.id.confirm);
		cb=(CheckBox)findViewById(R.id.cb);
		
		btnGetCode.setOnClickListener(this);
		confirm.setOnClickListener(this);
		disclaimer.setOnClickListener(this);
		
		// Registration can only be confirmed while the agreement box is ticked; unticking disables
		// the confirm button again.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			confirm.setEnabled(isChecked);
			}
		});
	}
	
	
	@Override
	public String setTitle() {
		return "注册";
	}
	/**
	 * Countdown seconds shared by the timer thread, the handler and toReg. It stays 70 until a
	 * code request succeeds, which sets it to 60 and counts it down to 0; it never returns to 70,
	 * so 70 alone means no code was ever requested.
	 */
	int time=70;
	/**
	 * Bound to the main thread's looper, so the countdown thread sends messages here instead of
	 * touching the button from its own thread.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){	
			case 123:
				// At 0 the button is enabled again and relabeled, which happens 60 ticks after a
				// successful request.
				if(time==0){
					btnGetCode.setEnabled(true);
					btnGetCode.setText("再次获取");
				}else{
					btnGetCode.setText("("+time+"秒)");
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.confirm:
			toReg();
			break;
		case R.id.open_setmeal_tv_getcode:
			getRandomCode();
			break;
		case R.id.disclaimer:// 点击声明弹出声明页面
			Intent intent=new Intent(this,RegDisclaimerActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
	
	private void toReg() {
		MethodUtil.log(phonenumber.getText(), this.getClass());
		String username=name.getText().toString();
		if(username.equals("")){
			MethodUtil.toast(this, "用户名不能为空。");
			return;
		}
		String numberstr=phonenumber.getText().toString();
		if(numberstr.equals("")){
			MethodUtil.toast(this, "手机号码不能为空。");
			return;
		}
		// Length 11 and a 13, 15 or 18 prefix are the only phone checks; e.g. 13812345678 passes,
		// while 12345678901 fails on its prefix.
		if(numberstr.length()!=11){
			MethodUtil.toast(this, "电话号码输入长度需为11位数");
			return;
		}
		if(!(numberstr.startsWith("13")||numberstr.startsWith("15")||numberstr.startsWith("18"))){
			MethodUtil.toast(this, "手机号码有误!");
			return;
		}
		//和输入的号码保持一致
		number=numberstr;
		pwd=password_edittext.getText().toString();
		if(pwd.equals("")){
			MethodUtil.toast(this, "用户密码不能为空。");
			return;
		}
		
		
		String email=et_email.getText().toString();
		// Email is optional: an empty field skips the format check and is still sent as an empty
		// value.
		if(email.length()!=0&&!MethodUtil.isEmail(email)){//如果输入则判断输入是否是邮箱
			MethodUtil.toast(this, "电子邮箱格式输入不正确");
			return;
		}
		//判断验证码
		if(time==70){
			MethodUtil.toast(this, "请先获取验证码!");
			return;
		}
		String inputCode=etCode.getText().toString();
		if(inputCode.length()==0){
			MethodUtil.toast(this, "验证码不能为空!");
			return;
		}else{
			if(!inputCode.equals(code)){
				MethodUtil.toast(this, "您输入的验证码错误!");
				return;
			}
			// Blocks a phone edited after the code was requested, since the code belongs to
			// RegNum.
			if(!number.equals(RegNum)){
				MethodUtil.toast(this, "该号码未获取验证码！");
				return;
			}
					
		}
		
		Map<String,String> map=new HashMap<String, String>();
		map.put("phoneNumber",number);
		map.put("username",username);
		// Only the MD5 digest of the password goes in the request; the plain password still feeds
		// the signature below and the result Intent.
		map.put("password",MethodUtil.getMD5(pwd));
		// Signature input is the current time in milliseconds followed by the plain password, e.g.
		// time 1000 and password abc give 1000abc.
		String pkStr=System.currentTimeMillis() + pwd;
		map.put("channel","01");
		map.put("identityCard", et_id.getText().toString());
		map.put("email", et_email.getText().toString());
		String sign = MethodUtil.encryptByPk(pkStr, this);// 注册
		map.put("sign", sign);
		String url="http://203.0.113.10:8026/Phyexam/bodycheck/reg.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject obj) {
			// Hands the phone and plain password back with RESULT_OK so the calling screen can use
			// them, then closes.
			Intent it=new Intent();
			it.putExtra("number", number);
			it.putExtra("pwd", pwd);
			setResult(RESULT_OK,it);
			finish();
			}
		}).execute();
	}
	
	private void getRandomCode() {// 获取验证码
		String numberstr=phonenumber.getText().toString();
		// Same length and prefix checks as toReg; an empty field fails the length check.
		if(numberstr.length()!=11){
			MethodUtil.toast(this, "电话号码输入长度需为11位数");
			return;
		}
		if(!(numberstr.startsWith("13")||numberstr.startsWith("15")||numberstr.startsWith("18"))){
			MethodUtil.toast(this, "手机号码有误!");
			return;
		}
		
		Map<String, String> map = new HashMap<String, String>();
		String number=phonenumber.getText().toString();
		// RegNum is recorded before the request is sent, so it changes even if the request yields
		// no code.
		RegNum=phonenumber.getText().toString();
		map.put("phoneNumber", number);
		map.put("channel", "01");

		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getRandomCode.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				// On a null result nothing changes: the button stays enabled and time keeps its
				// value.
				if (obj != null) {
					code= obj.optString("response");
					MethodUtil.toast(Register.this, "验证码已发送到注册手机,请留意短信!");
					btnGetCode.setEnabled(false);
					// Resets the counter to 60, so the button shows 59 down to 1 and is re-enabled
					// at 0.
					time=60;
					
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Sleeps first and decrements after, so each message follows the
							// previous one by about a second; the inner check keeps time from
							// going below 0.
							while(time>0){
								try {
									Thread.sleep(1000);
									if(time>0){
										time--;
										handler.sendEmptyMessage(123);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				}

			}
		},"正在获取验证码...").execute();

	}
	
}
