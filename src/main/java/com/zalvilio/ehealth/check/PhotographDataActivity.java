/*
 * Lets the user photograph checkup pages and upload them together with a name, a hospital and a
 * checkup date. initBody prefills the name, reads the screen width and requests the hospital list.
 * When the list arrives, a WheelDialog anchored at the bottom is built, preselecting the hospital
 * saved under "lasthos". Each shot is written to a JPEG on external storage, and its path is added
 * to pathList with a thumbnail in ly_photos. uploadPhotoData checks the inputs, then
 * UploadPhotoDataTask sends one request per photo off the UI thread and shows the last server
 * message.
 */
package com.zalvilio.ehealth.check;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalvilio.domain.Hospital;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.http.NetTool;
import com.zalvilio.ui.DataPickerDialog;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.ui.WheelDialog;
import com.zalvilio.utils.Base64;
import com.zalvilio.utils.Constant;
import com.zalvilio.utils.ImageCompress;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PhotographDataActivity extends SuperActivity implements
		View.OnClickListener {
	/**
	 * This request code is passed to startActivityForResult and checked in onActivityResult.
	 */
	public static final int CB_CAMERA = 0;
	private LinearLayout ly_photos;
	private EditText et_name, et_year, et_hospital;
	private Button btn_upload;
	private SharedPreferencesUtil spf;
	private String phyexamUser, hospital, year;
	private ImageView iv_add_photo;
	private String path;
	private int index;
	private Dialog dialog;
	private ProgressDialog waitDialog;
	private List<String> listyear = new ArrayList<String>();
	private List<Hospital> listhos = new ArrayList<Hospital>();
	int viewwidth;
	WheelDialog dialog1, dialog2;
	/**
	 * hosstart is the index the hospital wheel opens on. It stays 0 unless a loaded name matches
	 * the saved one.
	 */
	int hosstart = 0, yearstart = 2;
	@Override
	public String setTitle() {
		return null;
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.activity_photograph_data;
	}

	@Override
	public void initBody() {
		spf = new SharedPreferencesUtil(this);
		btn_upload = (Button) findViewById(R.id.btn_upload);
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setText(MethodUtil.getUserInfo(spf).getUserName());
		et_year = (EditText) findViewById(R.id.et_year);
		et_hospital = (EditText) findViewById(R.id.et_hospital);
		et_hospital.setOnClickListener(this);
		et_year.setOnClickListener(this);
		iv_add_photo = (ImageView) findViewById(R.id.iv_add_photo);
		ly_photos = (LinearLayout) findViewById(R.id.ly_photos);
		btn_upload.setOnClickListener(this);
		iv_add_photo.setOnClickListener(this);
		WindowManager wm=this.getWindowManager();
		// The screen width is handed to WheelDialog when the hospital list arrives.
		viewwidth=wm.getDefaultDisplay().getWidth();
		setYearinfo();
		setHospitalInfo(et_hospital);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.et_hospital:
			// 医院列表加载完成前对话框尚未创建
			if (dialog1 != null)
				dialog1.show();
			break;
		case R.id.et_year:
			// A new picker is built on each tap and writes its choice into et_year.
			new DataPickerDialog(this, et_year).show();
			break;
		case R.id.iv_add_photo:
			addPhoto();
			break;
		case R.id.btn_upload:
			uploadPhotoData();
			break;
		default:
			break;
		}
	}
	private void setYearinfo() {
	}
	private void setHospitalInfo(EditText hospitalView) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("channel", "01");
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getCheckHospitalList.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject jsonObj) {
				listhos = JsonUtil.getInstance().jsonToCheckHospital(jsonObj);
				// An empty list leaves dialog1 null, so later taps on the hospital field do
				// nothing.
				if (listhos.size() > 0) {
					List<String> temphosList = new ArrayList<String>();
					for (int i = 0; i < listhos.size(); i++) {
						temphosList.add(listhos.get(i).gethName());
						// If several names equal the saved one, the last match wins. With matches
						// at 1 and 4, the wheel starts at 4.
						if (listhos.get(i).gethName().equals(spf.getString("lasthos", "")))
							hosstart = i;
					}
					dialog1 = new WheelDialog(PhotographDataActivity.this, hospitalView,
							viewwidth, temphosList, hosstart);
					Window window = dialog1.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.mystyle);
				}
			}
		}).execute();
	}
	// 调用相机
	private void addPhoto() {
		if (!(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))) {
			MethodUtil.toast(this, "没有SD卡");
		}else{
			// The path is kept in a field because the camera writes the file itself and
			// onActivityResult reads this field, not the result intent. Naming files by the
			// current millisecond time keeps successive shots apart.
			path = Environment.getExternalStorageDirectory()+"/"+System.currentTimeMillis()+ ".jpg";
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(path)));
			startActivityForResult(intent, CB_CAMERA);
		}
		
	}

	private ArrayList<String> pathList = new ArrayList<String>();

	byte[] base64;
	String base64str[];

	public void uploadPhotoData() {
		this.phyexamUser = et_name.getText().toString();
		this.year = et_year.getText().toString();
		this.hospital = et_hospital.getText().toString();
		
		// The checks run in this order: name, hospital, date, then at least one photo. The
		// placeholder "请选择" counts as not chosen.
		if (phyexamUser == null || "".equals(phyexamUser)) {
			MethodUtil.toast( PhotographDataActivity.this, "姓名不能为空！");
			return;
		}
		if (hospital == null || "".equals(hospital) || "请选择".equals(hospital)) {
			MethodUtil.toast( PhotographDataActivity.this, "体检医院不能为空！");
			return;
		}
		if (year == null || "".equals(year) || "请选择".equals(year)) {
			MethodUtil.toast( PhotographDataActivity.this, "体检日期不能为空！");
			return;
		}
		int size = pathList.size();
		if (size==0) {
			MethodUtil.toast( PhotographDataActivity.this, "请拍摄图片后上传！");
			return;
		}
		// Passing one argument gives params[0] a value to return even if no reply carries a
		// message.
		new UploadPhotoDataTask().execute("");
	}

	class UploadPhotoDataTask extends AsyncTask<String, String, String> {
		/**
		 * This dialog hides the activity's field of the same name; the task shows and dismisses
		 * its own.
		 */
		ProgressDialog waitDialog;

		@Override
		protected void onPreExecute() {
			Log.i("upload", "调用前数据准备！");
			// The dialog is indeterminate and can be cancelled; closing it does not stop the
			// uploads.
			waitDialog = ProgressDialog.show(PhotographDataActivity.this, "进度", "正在加载数据，请稍等...", true, true);
		}

		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = null;
			// The requests go out one after another on the background thread, and a fresh map is
			// built for each photo.
			int size = pathList.size();
			for (int i = 0; i < size; i++) {// 多张图片提交
				map = new HashMap<String, String>();
				map.put("phyexamUser", et_name.getText().toString());
				map.put("hospitalName", hospital);
				map.put("phoneNumber", spf.getString("number", ""));
				map.put("hosibitalId", 0 + "");
				map.put("phyexamUserId", MethodUtil.getUserInfo(spf).getPhyexamUserId());
				map.put("phyexamDate", year);
				if (size>0) {
					base64str=new String[size];
					// Each full photo is read again from its path with the 1000 by 600 bounds,
					// turned into bytes, Base64 encoded and sent under "content".
					Bitmap origPhoto=ImageCompress.readBitmapAutoSize(pathList.get(i), 1000, 600);
					base64 = Base64.encode(MethodUtil.Bitmap2Bytes(origPhoto));
					map.put("content", new String(base64));
				} 
				map.put("loginInfoId",MethodUtil.getUserInfo(spf).getLoginInfoId()+"");
				map.put("channel", "01");
				// The sign is built from the password stored under Constant.CHECK_PWD.
				map.put("sign", MethodUtil.getSigh(PhotographDataActivity.this, spf.getString(Constant.CHECK_PWD, "")));
				String url = "http://203.0.113.10:8026/Phyexam/bodycheck/uploadPhyexamPhoto.do";
				JSONObject jobj = NetTool.getJsonObj(url, map);
				// Each non-null reply overwrites params[0]. With three photos the toast shows only
				// the third reply's msg, and a null reply keeps the earlier one.
				if (jobj != null) {
					params[0] = jobj.optString("msg");
				}
			}
			return params[0];
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		protected void onPostExecute(String body) {
			waitDialog.dismiss();
			 MethodUtil.toast( PhotographDataActivity.this, body);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture adds nothing, even though path was already set for the attempt.
		if (resultCode == Activity.RESULT_OK && requestCode == CB_CAMERA) {
			pathList.add(path);
			// The thumbnail is decoded at 200 by 150, matching the size of the ImageView that
			// setImageViewWithBitmap lays out.
			Bitmap photo = ImageCompress.readBitmapAutoSize(path, 200, 150);
			setImageViewWithBitmap(photo, path);
		}
	}

	// 相机在前台时本界面可能被系统重建, 保留拍照路径
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Putting path back lets the camera result be matched to its file after the screen has
		// been rebuilt.
		path = savedInstanceState.getString("path");
	}

	private void setImageViewWithBitmap(Bitmap bmp, String path) {
		LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(200, 150);
		lp.setMargins(10, 0, 0, 0);
		ImageView iv = new ImageView(this);
		iv.setImageBitmap(bmp);
		iv.setLayoutParams(lp);
		// The tag holds the file path, so click and long-click find their entry by path and not by
		// view position. This stays correct after earlier photos are deleted.
		iv.setTag(path);
		ly_photos.addView(iv);
		iv.setId(index);
		index++;
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it=new Intent(PhotographDataActivity.this, BigPictureActivity.class);
				it.putStringArrayListExtra("photos", pathList);
				// indexOf gives the photo's current place in pathList, so the viewer opens on the
				// photo that was tapped.
				it.putExtra("index", pathList.indexOf(v.getTag().toString()));
				startActivity(it);
			}
		});
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(final View v) {
				UIFactory.createAlertDialogWithBtn("是否删除照片?", "取消", "确定", PhotographDataActivity.this, new UIFactory.DialogCallback() {
					@Override
					public void onCancelClick() {}
					@Override
					public void onConfirmClick() {
						// On confirm the file is deleted if it exists, the first equal path is
						// removed from pathList, and the thumbnail is taken off the layout.
						String path=v.getTag().toString();
						File f=new File(path);
						if(f.exists()){
							f.delete();
						}
						pathList.remove(path);
						ly_photos.removeView(v);
					}
				}).show();
				
				// Returning true consumes the long press, so the click listener does not also open
				// the viewer.
				return true;
			}
		});
	}

	private void showBigImage(Bitmap bitmap) {
		// The bitmap is shown in a dialog built from the big_image layout with the dialog style.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.big_image);
		dialog.show();
		ImageView iv_big_img = (ImageView) dialog
				.findViewById(R.id.iv_big_img);
		iv_big_img.setImageBitmap(bitmap);

	}

	// 上传成功显示
	private void uploadSuccess() {
		// Both callbacks are empty, so pressing the button only closes the dialog.
		UIFactory.createAlertDialogWithBtn("上传成功", null, "确定", this,
				new UIFactory.DialogCallback() {
					@Override
					public void onConfirmClick() {}
					@Override
					public void onCancelClick() {}
				}).show();
	}

}
