/*
 * Shows one exam indicator passed in the intent under "quota": its text fields and a bar of low,
 * normal and high segments with a tip marker placed at the value. For the weight item the value is
 * first sent to the server for conversion to BMI, and the reply replaces the value before drawView
 * runs. If conversion fails, a dialog offers to upload height; that screen is started with request
 * code 1111, and a RESULT_OK reply repeats the conversion. drawView relies on viewwidth, set once
 * in initBody.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.domain.ExaminationQuoto;
import com.zalvilio.domain.UPloadQuoto;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ExaminationQuotoDetaisActivity extends SuperActivity{
	private LinearLayout tiplayout;
	private LinearLayout lowlayout;
	private LinearLayout normallayout;
	private LinearLayout highlayout;
	private TextView tvquota;
	private TextView tvdate;
	private TextView tvresult;
	private TextView tvresultdescript;
	private TextView tvmin;
	private TextView tvmax;
	private TextView tvbaseinfo;
	/**
	 * Pixel sizes for the bar: total width, pixels per unit of the indicator, and the tip marker's
	 * measured width.
	 */
	private float viewwidth =0;
	private float eachwidth=0;
	private float tipwdth=0;
	private ExaminationQuoto quota;

	private SharedPreferencesUtil spf;
	@Override
	public int setContentLayoutId() {
		return R.layout.quota;
	}

	@SuppressWarnings("deprecation")
	public void initBody() {
		quota=(ExaminationQuoto)getIntent().getSerializableExtra("quota");
		spf=new SharedPreferencesUtil(ExaminationQuotoDetaisActivity.this);
		WindowManager wm = this.getWindowManager();
		// Integer math, so a 1080-pixel display gives 864.
		viewwidth=wm.getDefaultDisplay().getWidth()*4/5;
		lowlayout=(LinearLayout)findViewById(R.id.lowlayout);
		normallayout=(LinearLayout)findViewById(R.id.normallayout);
		highlayout=(LinearLayout)findViewById(R.id.highlayout);
		tiplayout=(LinearLayout)findViewById(R.id.tiplayout);
		
		tvquota=(TextView)findViewById(R.id.tvquota);
		tvdate=(TextView)findViewById(R.id.tvdate);
		tvresult=(TextView)findViewById(R.id.tvresult);
		tvresultdescript=(TextView)findViewById(R.id.tvresultdescript);
		tvmin=(TextView)findViewById(R.id.tvmin);
		tvmax=(TextView)findViewById(R.id.tvmax);
		tvbaseinfo=(TextView)findViewById(R.id.tvbaseinfo);
		// Text is filled before any BMI conversion and not refreshed after it, so the labels keep
		// the values from the extra.
		setTvinfo();
		if("体重".equals(quota.getItemName())){
			getBMIAndDrawview();
		}else{
			drawView();
		}
	}
	
	private void getBMIAndDrawview(){
		String url = "http://203.0.113.20:8026/Phyexam/bodycheck/changeToBMI.do";
		Map<String,String> map = new HashMap<String,String>();
		map.put("loginInfoId", String.valueOf(MethodUtil.getUserInfo(spf).getLoginInfoId()));
		map.put("data", quota.getValue());
		HttpUtil http = new HttpUtil(this, map, url,true, new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject obj) {
				// Only result code "0000" counts as success; the response string must parse as a
				// float, since drawView converts it.
				if(obj!=null&&"0000".equals(obj.optString("resultCode"))){
					quota.setValue(obj.optString("response"));
					drawView();
				}else{
					// Any other reply, including a null one, asks about uploading height;
					// cancelling does nothing, so the bar stays undrawn.
					UIFactory.createAlertDialogWithBtn("为正确显示BMI值,是否上传身高?", "取消", "确定",
							ExaminationQuotoDetaisActivity.this, new UIFactory.DialogCallback() {
								
								@Override
								public void onConfirmClick() {
									toUpload();
									
								}
								
								@Override
								public void onCancelClick() {
									
								}
							}).show();
				}
			}
		});
		http.execute();
	}
	
	private void toUpload(){
		Intent it=new Intent();
		it.setClass(ExaminationQuotoDetaisActivity.this, ExaminationReportQuotaUploadActivity.class);
		// Builds a fixed height item (centimetres, range 50 to 250) for the upload screen, which
		// also receives isFromHis set to true.
		UPloadQuoto report = new UPloadQuoto();
		report.setDw("cm");
		report.setIntro("身高是指： 从头顶点(v)至地面的垂距");
		report.setItemId("115");
		report.setItemName("身高");
		report.setLogoImg("http://203.0.113.30:13157/dl/photos/phyexam/item/1_115.png");
		report.setMax("250");
		report.setMin("50");
		
		it.putExtra("quota", report);
		it.putExtra("isFromHis", true);
		startActivityForResult(it,1111);
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a successful return from request 1111 repeats the conversion.
		if(resultCode==RESULT_OK){
			switch(requestCode){
			case 1111:
				getBMIAndDrawview();
				
				break;
			}
		}
	}
	
	private void drawView(){
		// Measuring with UNSPECIFIED gives the tip's natural width before layout has sized it.
		int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
		tiplayout.measure(w, h);
		tipwdth=tiplayout.getMeasuredWidth();
		float result=Float.valueOf(quota.getValue());
		float max=Float.valueOf(quota.getMax());
		float min=Float.valueOf(quota.getMin());
		LinearLayout.LayoutParams tiplayoutParams =(LinearLayout.LayoutParams)tiplayout.getLayoutParams();
		LinearLayout.LayoutParams lowlayoutParams =(LinearLayout.LayoutParams)lowlayout.getLayoutParams();
		LinearLayout.LayoutParams norLayoutParams =(LinearLayout.LayoutParams)normallayout.getLayoutParams();
		LinearLayout.LayoutParams highlayoutParams =(LinearLayout.LayoutParams)highlayout.getLayoutParams();
		// Below range: the scale spans result to max, so the tip sits at the left edge. E.g.
		// viewwidth 864, tip 64, min 10, max 20, result 4: eachwidth 800/16 = 50, leftMargin 0,
		// low 32+300 = 332, normal 500, high 32, totalling 864.
		if(result<min){
			eachwidth=(viewwidth-tipwdth)/(max-result);
			tiplayoutParams.leftMargin=(int)(viewwidth-tipwdth-eachwidth*(max-result)+0.5);
			lowlayoutParams.width=(int)(tipwdth/2+eachwidth*(min-result)+0.5);
			highlayoutParams.width=(int)(tipwdth/2+0.5);
		}else if(result>max){
			// Above range: the scale spans min to result; e.g. result 30 with the same sizes gives
			// eachwidth 40, leftMargin 464 and high 32+400+5 = 437.
			eachwidth=(viewwidth-tipwdth)/(result-min);
			tiplayoutParams.leftMargin=(int)(viewwidth-eachwidth*(result-max)+0.5);
			lowlayoutParams.width=(int)(tipwdth/2+0.5);
			highlayoutParams.width=(int)(tipwdth/2+0.5+eachwidth*(result-max)+5);
		}else{
			// In range: the scale spans min to max and low and high get half the tip each, so the
			// tip's centre lies over the value; result 15 gives eachwidth 80 and leftMargin 400.
			eachwidth=(viewwidth-tipwdth)/(max-min); 
			tiplayoutParams.leftMargin=(int)(eachwidth*(result-min)+0.5);
			lowlayoutParams.width=(int)(tipwdth/2+0.5);
			highlayoutParams.width=(int)(tipwdth/2+0.5);
		}
		// Adding 0.5 before the int cast rounds non-negative sizes to the nearest pixel; the
		// normal segment always spans min to max at the chosen scale.
		norLayoutParams.width=(int)(eachwidth*(max-min)+0.5);
		tiplayout.setLayoutParams(tiplayoutParams);
		lowlayout.setLayoutParams(lowlayoutParams);
		normallayout.setLayoutParams(norLayoutParams);
		highlayout.setLayoutParams(highlayoutParams);
	}
	
	private void setTvinfo(){
		tvquota.setText(quota.getItemName());
		tvdate.setText(quota.getCheckDate());
		tvresult.setText(quota.getValue()+"    "+quota.getDw());
		tvresultdescript.setText(quota.getValueInfo());
		tvmax.setText(quota.getMax());
		tvmin.setText(quota.getMin());
		tvbaseinfo.setText("        "+quota.getDesc());
	}

	@Override
	public String setTitle() {
		return "关键指标";
	}


}
