/*
 * Lists the check items of one report as an expandable list. initBody reads the report, fills the
 * header texts, and builds an empty adapter with a loading footer. It then asks the server for the
 * report's item data, signed with the stored phone number and password. The JSON reply becomes
 * ExaminationReportItemInfo groups that are appended to the adapter. The children of each group
 * are its getSubItemJson entries, and tapping a child opens ExaminationReportItemDetaisActivity
 * with that entry.
 */
package com.zalvilio.ehealth.check;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvilio.domain.ExaminationReport;
import com.zalvilio.domain.ExaminationReportItemInfo;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查结果明细
 * 
 * 
 */
public class ExaminationReportItemListActivity extends SuperActivity {

	private ExpandableListView listview;

	private TextView hospital, checknum, checkname, phonenum;

	private ExaminationReport ereport;

	private SelectExamSubjectAdapter adapter;

	/**
	 * Stays null until initListView runs, so loadinfo must not be called before it.
	 */
	private View footViewLayout = null;

	private SharedPreferencesUtil spf;

	@Override
	public int setContentLayoutId() {
		return R.layout.reportadvice;
	}

	@Override
	public String setTitle() {
		return "检查结果明细";
	}

	@Override
	public void initBody() {
		spf = new SharedPreferencesUtil(this);
		ereport = (ExaminationReport) getIntent().getSerializableExtra(
				"ExaminationReport");
		setReprotInfo();
		listview = (ExpandableListView) findViewById(R.id.exlsublist);
		// initListView must run first, because loadinfo uses both footViewLayout and adapter.
		initListView();
		loadinfo();
	}

	private void loadinfo() {
		MethodUtil.log("开始发送请求...", getClass());
		// The footer shows while the request is in flight; the last line of the callback hides it
		// on every outcome.
		footViewLayout.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		// The phone number comes from preferences under "number" and is an empty string if none is
		// saved.
		map.put("phoneNumber", spf.getString("number", ""));
		map.put("channel", "01");
		map.put("sign",
				MethodUtil.getSigh(this, MethodUtil.getPwd(spf)));
		// The request is tied to the report chosen on the previous screen through its reportId.
		map.put("reportId", ereport.getReportId());

		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getAutoRelatingDetailData.do";
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {

			@Override
			public void returnObj(JSONObject jo) {
				// A null reply is treated as a network failure and only shows a toast.
				if (jo != null) {
					List<ExaminationReportItemInfo> plist = JsonUtil
							.getInstance().jsonToSubjectList(jo);

					// A non-empty list is appended to the groups already present, not swapped in;
					// a null or empty list shows the "no examination data" toast.
					if (plist != null && plist.size() != 0) {
						adapter.addItems(plist);
						adapter.notifyDataSetChanged();
					} else {
						footViewLayout.setVisibility(View.GONE);
						Toast.makeText(ExaminationReportItemListActivity.this,
								"没有体检数据！", Toast.LENGTH_LONG).show();
					}
				} else {
					MethodUtil.log("网络通讯异常", getClass());
					Toast.makeText(ExaminationReportItemListActivity.this,
							"网络通讯异常", Toast.LENGTH_LONG).show();
				}
				footViewLayout.setVisibility(View.GONE);
			}
		}).execute();
	}

	// 加载listview视图
	private void initListView() {
		// The footer is added before the adapter is set on the list.
		footViewLayout = UIFactory.createFootView(this);
		listview.addFooterView(footViewLayout);

		// Starts with an empty, mutable ArrayList so that addItems can addAll into it.
		adapter = new SelectExamSubjectAdapter(new ArrayList<ExaminationReportItemInfo>(),
				this);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 展示诊断报告概述
	 *
	 */
	private void setReprotInfo() {
		hospital = (TextView) findViewById(R.id.hospital);
		// The header joins the hospital name and check date with "/".
		hospital.setText(ereport.getHospitalName() + "/"
				+ ereport.getCheckDate());

		checknum = (TextView) findViewById(R.id.checknum);
		checknum.setText(ereport.getCheckNum());

		checkname = (TextView) findViewById(R.id.checkname);
		checkname.setText(ereport.getCheckName());

		phonenum = (TextView) findViewById(R.id.phonenum);
		phonenum.setText(ereport.getPhoneNumber());
	}

	/**
	 * 检查项目分组adapter
	 * 
	 * 
	 */
	class SelectExamSubjectAdapter extends BaseExpandableListAdapter {

		boolean flag = false;

		private LayoutInflater inflater;
		
		private Context context;

		private List<ExaminationReportItemInfo> departments;

		public SelectExamSubjectAdapter(ArrayList<ExaminationReportItemInfo> peSubjects,
				Context context) {
			// The list is kept by reference, so addItems changes it in place.
			this.departments = peSubjects;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItems(List<ExaminationReportItemInfo> list) {
			departments.addAll(list);
		}

		/**
		 * This overload swaps in a whole new list and then notifies; loadinfo uses addItems
		 * followed by the no-argument notify instead.
		 */
		public void notifyDataSetChanged(List<ExaminationReportItemInfo> list) {
			departments = list;
			super.notifyDataSetChanged();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Returns the child index itself, not the item.
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0L;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// The child is the childPosition-th sub-item of its group; getChildrenCount keeps
			// childPosition within that sub-list.
			final ExaminationReportItemInfo department = departments.get(groupPosition)
					.getSubItemJson().get(childPosition);
			// A new view is inflated on every call, and convertView is not reused.
			convertView = inflater.inflate(
					R.layout.select_phyexamsubject_item, null);
			TextView subjectName = (TextView) convertView
					.findViewById(R.id.tvkm);
			TextView rangle = (TextView) convertView
					.findViewById(R.id.tvicon);
			// The arrow icon is hidden on child rows, so only group rows show the expand state.
			rangle.setVisibility(View.GONE);

			convertView.setBackgroundResource(R.color.whitgray2);

			subjectName.setText(department.getItemName());

			// isChildSelectable returns false, so this row listener is what handles taps; it sends
			// the sub-item as "report".
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("report", department);
					intent.setClass(ExaminationReportItemListActivity.this,
							ExaminationReportItemDetaisActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			ExaminationReportItemInfo peSubject = departments.get(groupPosition);
			// A null sub-item list gives zero children.
			return peSubject.getSubItemJson() != null ? peSubject
					.getSubItemJson().size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return departments.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return departments.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(final int groupPosition,
				final boolean isExpanded, View convertView, ViewGroup parent) {
			ExaminationReportItemInfo department = departments.get(groupPosition);
			convertView = inflater.inflate(
					R.layout.select_phyexamsubject_item, null);
			Button arrowButton = (Button) convertView
					.findViewById(R.id.btn_jiantou);
			TextView subjectName = (TextView) convertView
					.findViewById(R.id.tvkm);
			TextView rangle = (TextView) convertView.findViewById(R.id.tvicon);
			// The icon follows the expand state the list passed in when the row was bound.
			if (isExpanded == true) {
				rangle.setBackgroundResource(R.drawable.ico_trangle1);
			} else {
				rangle.setBackgroundResource(R.drawable.ico_rangle2);
			}

			subjectName.setText(department.getItemName());
			arrowButton.setVisibility(View.GONE);

			// The row's own click listener toggles the group through listview, using the
			// isExpanded value captured when the view was built.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isExpanded) {
						listview.collapseGroup(groupPosition);
					} else {
						listview.expandGroup(groupPosition);
					}
				}
			});
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are not stable, which fits getChildId returning 0 for every child.
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

}
