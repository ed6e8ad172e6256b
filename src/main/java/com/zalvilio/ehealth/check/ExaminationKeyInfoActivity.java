/*
 * Loads the list of report items that can be uploaded and shows them in a ListView with a footer
 * used as a loading indicator. initBody builds the footer and an empty adapter before loadinfo
 * runs, since the request and its callback both use them; the callback appends the parsed items
 * and hides the footer.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalvilio.domain.UPloadQuoto;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.ui.KeyInfoAdpt;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExaminationKeyInfoActivity extends SuperActivity{
	private KeyInfoAdpt adapter;
	private ListView listview;
	private View footViewLayout=null;
	Intent intent=null;
	@Override
	public int setContentLayoutId() {
		return R.layout.select_keyinfo;
	}

	@Override
	public void initBody() {
		intent=getIntent();
		listview=(ListView)findViewById(R.id.listview);
		initListView( );
		
		loadinfo();
	}
	
	private void initListView( ) {
		footViewLayout=UIFactory.createFootView(this);
		// Added before setAdapter, which older Android versions require for footers.
		listview.addFooterView(footViewLayout);
		adapter=new KeyInfoAdpt(this,new ArrayList<UPloadQuoto>());
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	private void loadinfo(){
		MethodUtil.log("开始发送请求...", getClass());
		// Visible while the request is in flight; every path in the callback hides it again.
		footViewLayout.setVisibility(View.VISIBLE);
		String url = "http://203.0.113.20:8026/Phyexam/bodycheck/getUpLoadItemList.do";
		Map<String, String> map=new HashMap<String,String>();
		map.put("channel", "01");
		HttpUtil httpUtil = new HttpUtil(this, map, url,false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				if(obj!=null){
					List<UPloadQuoto> plist 	= JsonUtil.getInstance().jsonToUPloadQuoto(obj);
					// A null or empty parse result hides the footer, shows a no-records toast and
					// leaves the list as it was.
					if (plist==null||plist.size()==0) {
						footViewLayout.setVisibility(View.GONE);
						Toast.makeText(ExaminationKeyInfoActivity.this, "无记录！", Toast.LENGTH_LONG).show();
						return;
					}
					adapter.addItems( plist);
					adapter.notifyDataSetChanged();
				}else{
					MethodUtil.log("网络通讯异常", getClass());
					Toast.makeText(ExaminationKeyInfoActivity.this, "网络通讯异常", Toast.LENGTH_LONG).show();
				}
				footViewLayout.setVisibility(View.GONE);
			}
		});
		httpUtil.execute();
	}

	@Override
	public String setTitle() {
		return null;
	}
	

}
