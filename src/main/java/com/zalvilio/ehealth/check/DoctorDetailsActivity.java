/*
 * Shows one doctor's profile. initBody makes the back row finish the screen and binds the photo
 * and text views. Each onResume then requests the doctor named by the userId extra and fills those
 * views from the response, loading the photo with the options built in initBody.
 */
package com.zalvilio.ehealth.check;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilio.http.HttpUtil;
import com.zalvilio.utils.MethodUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoctorDetailsActivity extends SuperActivity {
	/**
	 * doctor_position shows the response's userName, expertise shows its intro, and tvgoodat shows
	 * its specialty.
	 */
	private TextView doctor_position,hosptial_name, department, expertise,tvgoodat;
	private DisplayImageOptions.Builder builder;
	private DisplayImageOptions options;
	private ImageView im;

	@Override
	public int setContentLayoutId() {
		return R.layout.doctor_details;
	}

	@Override
	public void initBody() {
		builder = new DisplayImageOptions.Builder();
		// Loaded photos are cached in memory and on disc.
		options = builder.showStubImage(0).cacheInMemory().cacheOnDisc()
				.build();
		LinearLayout menulayout = (LinearLayout) findViewById(R.id.menulayout1);
		menulayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		im = (ImageView) findViewById(R.id.doctor_photo);
		doctor_position = (TextView) findViewById(R.id.doctor_position);
		hosptial_name = (TextView) findViewById(R.id.hosptial_name);
		department = (TextView) findViewById(R.id.department);
		expertise = (TextView) findViewById(R.id.expertise);
		tvgoodat = (TextView) findViewById(R.id.tvgoodat);
	}

	@Override
	public String setTitle() {
		return null;
	}
	protected void getDoctorDetails() {
		Map<String, String> map = new HashMap<String, String>();
		// DoctorListActivity puts this extra when a row is tapped, and it is sent on as it is.
		map.put("userId",getIntent().getStringExtra("userId"));
		String url = "http://203.0.113.1:8016/inquiry/inquiry/getDoctorById.action";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject obj) {
				if (obj!=null) {
					// Only "0000" fills the views. Any other code, or a null object, is only
					// logged and leaves the views as they were.
					if ("0000".equals(obj.optString("resultCode"))) {
						JSONObject response = obj.optJSONObject("response");
						doctor_position.setText(response.optString("userName"));
						hosptial_name.setText(response.optString("hospitalName"));
						department.setText(response.optString("departmentName"));
						expertise.setText(response.optString("intro"));
						tvgoodat.setText(response.optString("specialty"));
						String photo = response.optString("photo");
						// optString gives an empty string for a missing photo, so the bundled
						// placeholder drawable is used instead of an image request.
						if(photo!=null&&photo.length()>0){
							ImageLoader.getInstance().displayImage(photo, im, options);
						}else{
							im.setBackgroundResource(R.drawable.im_photo);
						}
					} else {
						MethodUtil.log("网络返回数据错误", getClass());
					}
				} else {
					MethodUtil.log("网络通讯异常", getClass());
				}

			}
		}, true).execute();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The profile is fetched again each time the screen comes back to the front.
		getDoctorDetails();
	}
}
