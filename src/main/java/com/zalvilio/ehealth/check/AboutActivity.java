/*
 * Screen that lets the user log out or check for a newer app build. initBody reads the installed
 * versionCode and versionName, then wires two click targets. One posts a signed logout request and
 * on reply opens Login and finishes the activities. The other runs CheckVersionTask and, when the
 * server version code is higher, opens UpdateApkActivity with the Version object.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalvilio.domain.Version;
import com.zalvilio.http.CheckVersionTask;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.AppManager;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.Map;

import org.json.JSONObject;

public class AboutActivity extends SuperActivity {
	
	private SharedPreferencesUtil spUtil;
	private LinearLayout layout_exit;
	private Button btn_exit;
	protected Version version;
	protected int isoptional;
	//版本号
	private int versionCode = -1;
	private String versionName;

	@Override
	public int setContentLayoutId() {
		return R.layout.about;
	}
	
	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(this);
		PackageManager packmanager = getPackageManager();
		try {
			PackageInfo info = packmanager.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		layout_exit = (LinearLayout) findViewById(R.id.layout_exit);
		layout_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toLogout(MethodUtil.getNumber(spUtil));
			}
		});
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				checkApkVersion();
			}
		});
	}
	
	@Override
	public String setTitle() {
		return null;
	}
	
	private void toLogout(String number) {
		Map<String,String> map = RequestDao.logout(this, number);
		// The sign entry is added after RequestDao builds the map; it is computed from the stored
		// password via MethodUtil.getSigh.
		map.put("sign", MethodUtil.getSigh(this,MethodUtil.getPwd(spUtil)));
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/logout.do";
		new HttpUtil(this, map, url, true,new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject obj) {
				// Runs without reading obj: Login is started, then every activity tracked by
				// AppManager is finished, and then this one.
				MethodUtil.startActivity(AboutActivity.this, Login.class);
				AppManager.getInstance().finishAllActivity();
				finish();
			}
		}).execute();
	}
	
	private void checkApkVersion(){
		new CheckVersionTask(this, null, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				if(obj!=null){
					version = JsonUtil.getInstance().jsonToVersion(obj);
						isoptional = version.getIsoptional();
						int ver = version.getVer();
						// Example: installed 5 and server 7 with isoptional 1 takes this branch;
						// server 7 with isoptional 0 takes the next one; server 5 gives the
						// up-to-date toast. Both update branches differ only in their log text.
						if (isoptional==1&&ver>versionCode) {//有更新且是强制更新
							MethodUtil.log("当前APK:"+versionCode+"/服务器:"+ver+"-->强制升级", getClass());
							toDownload();
						} else if(version.getVer()>versionCode){//不是强制更新
							MethodUtil.log("当前APK:"+versionCode+"/服务器:"+ver, getClass());
							toDownload();
						}else{
							MethodUtil.toast(mContext, "当前已是最新版本!");
						}
				}else{
					MethodUtil.toast(AboutActivity.this, "检查更新失败!");
				}
			}
			
		}).execute();
	}
	

	/**
	 * Needs version to have been set by the check callback; it then records the installed
	 * versionName in it before it travels as the data extra.
	 */
	protected void toDownload() {
		Intent intent = new Intent(mContext, UpdateApkActivity.class);
		version.setOldVerName(versionName);
		intent.putExtra("data", version);
		startActivity(intent);
	} 
}
