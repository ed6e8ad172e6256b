/*
 * List screen for check-knowledge articles. initBody reads the stored number and the id and title
 * extras, then puts an empty CheckInfoAdapter on the ListView. getData then requests the articles
 * for the logged-in user's loginInfoId. The reply is parsed into CheckInfo objects and handed to
 * the adapter.
 */
package com.zalvilio.ehealth.check;

import android.view.View;
import android.widget.ListView;

import com.zalvilio.domain.CheckInfo;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.MyJsonObject;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CheckInfoActivity extends SuperActivity {

	private ListView listView;
	private CheckInfoAdapter adapter;
	private SharedPreferencesUtil spUtil;
	private String phoneNumber;
	private String id, title;
	private int lastItem = 0;
	private int totalPage = 0; // 总页数
	private int pageNum = 0;
	private View footViewLayout = null;
	private static final int PAGESIZE = 10; // 设置每页显示的数据条数
	private boolean isFirstLoad = true;
	private boolean isLoadDone = true;// 数据是否加载完毕
	private boolean isFirst = true;

	@Override
	public int setContentLayoutId() {
		return R.layout.check_info;
	}

	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(this);
		phoneNumber = spUtil.getString("number", "");
		listView = (ListView) findViewById(R.id.listview);
		id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		// The adapter must exist before getData runs, since the reply callback pushes the list
		// straight into it.
		initListView();
		getData();
	}
	
	/**
	 * Fills the adapter with ten generated sample items, numbered 0 to 9, instead of server data.
	 */
	private void getDemoData(){
		List<CheckInfo> list = new ArrayList<CheckInfo>();
		for(int i = 0;i<10;i++){
			CheckInfo info = new CheckInfo();
			info.setTitle("常识标题"+i);
			info.setContent("常识内容常识内容常识内容常识内容常识内容常识内容常识内容常识内容常识内容常识内容常识内容常识内容常识内容"+i);
			info.setImgUrl("http://203.0.113.11:8010/mdpic/D_1988.jpg");
			info.setPreContent("pre\n pre");
			info.setTime(new Date().toLocaleString());
			info.setReadCount(i+1);
			list.add(info);
		}
		adapter.notifyDataSetChanged(list);
	}

	public void initListView() {
		footViewLayout = UIFactory.createFootView(this);
		// Starts from an empty list, so the ListView has an adapter before any data arrives.
		adapter = new CheckInfoAdapter(this, new ArrayList<CheckInfo>());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	private void getData() {
		// loginInfoId is turned into text by concatenating it with an empty string.
		Map<String, String> map = RequestDao.getCheckKnowledge(MethodUtil
				.getUserInfo(spUtil).getLoginInfoId() + "");
		new HttpUtil(this, map, "http://203.0.113.10:8026/Phyexam/bodycheck/getCheckKnowledge.do", true,
				new HttpUtil.CallBack() {

					@Override
					public void returnObj(JSONObject obj) {
						// Whatever MyJsonObject builds from the reply, including an empty list,
						// goes straight to the adapter.
						List<CheckInfo> list = MyJsonObject.toJaveList(obj,
								CheckInfo.class);
						adapter.notifyDataSetChanged(list);
					}
				}).execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public String setTitle() {
		return "";
	}
}
