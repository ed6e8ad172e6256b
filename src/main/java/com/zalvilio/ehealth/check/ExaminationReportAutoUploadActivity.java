/*
 * Form for linking a hospital examination report to the user. Name and phone come from stored user
 * info, and the hospital from "lasthos". A year wheel offers the last five years. The hospital
 * wheel is built only after an HttpUtil request returns a non-empty hospital list, so
 * hospitalDialog stays null until then and both the hospital click and the validation check for
 * that. toUpload checks the fields and posts them; on success it sets "refresh" so the report list
 * reloads when it resumes.
 */
package com.zalvilio.ehealth.check;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalvilio.domain.Hospital;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.ui.WheelDialog;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExaminationReportAutoUploadActivity extends SuperActivity {

	private EditText name;
	private EditText num;
	private EditText phone;
	private EditText hospital;
	private EditText year;
	private Button upload;
	/**
	 * Five year strings from oldest to newest, so index 4 is the current year.
	 */
	private List<String> listyear=new ArrayList<String>();
	private List<Hospital> listhos=new ArrayList<Hospital>();
	WheelDialog hospitalDialog,yearDialog;
	private LinearLayout layouthelp;
	private SharedPreferencesUtil spf;
	ProgressDialog waitDialog;
	int viewwidth;
	/**
	 * Wheel start index for the hospital whose name equals "lasthos"; it stays 0 when none
	 * matches.
	 */
	int hosstart=0;
	/**
	 * Points the year wheel at the current year, the last of the five entries.
	 */
	int yearstart=4;

	@Override
	public int setContentLayoutId() {
		return R.layout.autoupload;
	}

	@Override
	public void initBody() {
		AppManager.getInstance().addActivity(this);
		spf=new SharedPreferencesUtil(this);
		layouthelp=(LinearLayout) findViewById(R.id.layouthelp);
		name=(EditText) findViewById(R.id.name);
		name.setText(MethodUtil.getUserInfo(spf).getUserName());
		num=(EditText) findViewById(R.id.num);
		year=(EditText) findViewById(R.id.year);
		phone=(EditText) findViewById(R.id.phone);
		phone.setText(MethodUtil.getUserInfo(spf).getPhoneNumber());
		hospital=(EditText) findViewById(R.id.hospital);
		hospital.setText(spf.getString("lasthos", ""));
		upload=(Button) findViewById(R.id.btn_upload);
		
		WindowManager wm = this.getWindowManager();
		// Read before setYearinfo and setHospitalInfo because both pass viewwidth to WheelDialog.
		viewwidth = wm.getDefaultDisplay().getWidth();
		
		setYearinfo();
		setHospitalInfo(hospital);
		
		layouthelp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the guide page of the hospital at the wheel's current index into listhos.
				MethodUtil.openUrl(ExaminationReportAutoUploadActivity.this,listhos.get(hospitalDialog.getWheelInt()).getPhyGuide(), "体检编码指引");
			}
		});
		year.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				yearDialog.show();
			}
		});
		hospital.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No dialog exists until a non-empty hospital list has loaded, so earlier taps do
				// nothing.
				if (hospitalDialog != null) {
					hospitalDialog.show();
				}
			}
		});
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toUpload();
			}
		});
		
	}

	protected void toUpload() {
		// Checks stop at the first empty field, so only one message is shown per tap; the hospital
		// check also fails while the hospital list has not loaded.
		if (name.getText().toString().length()==0) {
			MethodUtil.toast(this, "姓名不能为空");
		} else if (phone.getText().toString().length()==0) {
			MethodUtil.toast(this, "联系电话不能为空");
		} else if (hospital.getText().toString().length()==0 || hospitalDialog == null) {
			MethodUtil.toast(this, "体检医院不能为空");
		} else if (year.getText().toString().length()==0) {
			MethodUtil.toast(this, "体检年份不能为空");
		} else if (num.getText().toString().length()==0) {
			MethodUtil.toast(this, "体检编号不能为空");
		} else {
			Map<String,String> map=new HashMap<String, String>();
			map.put("phoneNumber", phone.getText().toString());
			map.put("name", name.getText().toString());
			map.put("checkYear", year.getText().toString());
			map.put("checkNum", num.getText().toString());
			// The entered number is sent as both checkNum and waterNum.
			map.put("waterNum", num.getText().toString());
			// The wheel index maps into listhos because the wheel names were built from listhos in
			// the same order.
			map.put("hospitalId", listhos.get(hospitalDialog.getWheelInt()).gethId());
			map.put("loginInfoId", MethodUtil.getUserInfo(spf).getLoginInfoId()+"");
			map.put("channel", "01");
			map.put("sign", MethodUtil.getSigh(this, MethodUtil.getPwd(spf)));
			
			String url="http://203.0.113.10:8026/Phyexam/bodycheck/autoRelaCheckData.do";
			
			new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
				
				@Override
				public void returnObj(JSONObject obj) {
					if (obj!=null) {
						// "0000" marks success; any other code shows the server's msg, and a null
						// response shows the network failure message.
						if ("0000".equals(obj.optString("resultCode"))) {
							spf.saveBoolean("refresh", true);
							MethodUtil.toast(ExaminationReportAutoUploadActivity.this, "成功");
						} else {
							MethodUtil.toast(ExaminationReportAutoUploadActivity.this, obj.optString("msg"));
						}
					} else {
						MethodUtil.toast(ExaminationReportAutoUploadActivity.this, "操作失败，请检查网络");
					}
					
				}
			}).execute();
			
		}
		
	}

	private void setYearinfo() {
		Calendar calendar=Calendar.getInstance();
		// For a current year Y this adds Y-4 through Y, and the field is preset to Y to match
		// yearstart 4.
		listyear.add(calendar.get(Calendar.YEAR)-4+"");
		listyear.add(calendar.get(Calendar.YEAR)-3+"");
		listyear.add(calendar.get(Calendar.YEAR)-2+"");
		listyear.add(calendar.get(Calendar.YEAR)-1+"");
		listyear.add(calendar.get(Calendar.YEAR)+"");
		year.setText(calendar.get(Calendar.YEAR)+"");
		yearDialog = new WheelDialog(this,year, viewwidth, listyear, yearstart);
		Window window = yearDialog.getWindow();
		// The picker slides in at the bottom of the screen using the mystyle animation.
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
		
	}

	private void setHospitalInfo(final EditText hospital) {
		
		Map<String, String> map=new HashMap<String, String>();
		map.put("channel", "01");
		
		String reporturl="http://203.0.113.10:8026/Phyexam/bodycheck/getCheckHospitalList.do";
		
		new HttpUtil(this, map, reporturl, true, new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject obj) {
				// listhos is replaced by the parsed list; if several names equal "lasthos", the
				// last match sets hosstart.
				listhos=JsonUtil.getInstance().jsonToCheckHospital(obj);
//				添加默认数据
				if (listhos.size()>0) {
					List<String> temphosList=new ArrayList<String>();
					for (int i = 0; i < listhos.size(); i++) {
						temphosList.add(listhos.get(i).gethName());
						if (listhos.get(i).gethName().equals(spf.getString("lasthos", ""))) {
							hosstart=i;
						}
					}
					
					hospitalDialog = new WheelDialog(ExaminationReportAutoUploadActivity.this,hospital, viewwidth, temphosList, hosstart,listhos,layouthelp,0);
					Window window = hospitalDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.mystyle);
				}
			}
		}).execute();
	}

	@Override
	public String setTitle() {
		return "自动关联";
	}

}
