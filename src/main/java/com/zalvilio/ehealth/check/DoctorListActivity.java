/*
 * Shows a paged list of doctors that loads more as the user scrolls, and opens a doctor's profile
 * on tap. nextPage requests one page of PAGESIZE doctors for the stored client number. The first
 * reply's total sets totalPage, and each reply appends its doctors to the adapter and advances
 * pageNum. The scroll listener calls nextPage again once lastItem reaches the adapter's count and
 * the previous request has finished. A footer view shows while a page loads and is removed after
 * the last page.
 */
package com.zalvilio.ehealth.check;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.domain.Doctor;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.JsonUtil;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生列表
 *
 */
public class DoctorListActivity extends SuperActivity {
	private SelectCityAdapter adapter;
	private static final int PAGESIZE = 10;
	private int lastItem = 0;
	/**
	 * totalPage stays 0 until the first successful reply sets it.
	 */
	private int totalPage = 0;
	/**
	 * pageNum starts at 1 and holds the next page to request.
	 */
	private int pageNum = 0;
	private SharedPreferencesUtil spUtil;
	private boolean isFirstLoad = true;
	/**
	 * isLoadDone is false from the start of nextPage until its callback ends, so scrolling cannot
	 * start a second request meanwhile.
	 */
	private boolean isLoadDone = true;
	private View footViewLayout = null;
	private ListView lv;
	@Override
	public int setContentLayoutId() {
		return R.layout.qustion_list1;
	}
	private DisplayImageOptions.Builder builder;
	private DisplayImageOptions options;
	@Override
	public void initBody() {
		spUtil = new SharedPreferencesUtil(mContext);
		lv = (ListView) findViewById(R.id.listview);
		builder = new DisplayImageOptions.Builder();
		options = builder.showStubImage(0).cacheInMemory().cacheOnDisc()
				.build();
		((TextView)findViewById(R.id.tvtitle)).setText("医生列表");
		LinearLayout menulayout = (LinearLayout) findViewById(R.id.menulayout1);
		menulayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		footViewLayout = UIFactory.createFootView(this);
		lv.addFooterView(footViewLayout);
		adapter = new SelectCityAdapter(new ArrayList<Doctor>(),
				this);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// adapter.getCount counts doctors only, not the footer. Example: with 10 doctors
				// loaded, first visible 4 and 7 visible rows, lastItem is 12, and 12 >= 10, so the
				// next page is requested.
				if (lastItem >= adapter.getCount() && isLoadDone == true) {
					nextPage();
				}
			}

			@Override
			public void onScroll(AbsListView v, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount + 1;
			}
		});
		nextPage();
	}

	protected void nextPage() {
		isLoadDone = false;
		// The first call always asks for page 1. Later calls stop once pageNum passes totalPage,
		// and returning here leaves isLoadDone false, so the scroll listener requests nothing
		// more.
		if (isFirstLoad) {
			pageNum = 1;
		} else {
			if (pageNum > totalPage) {
				return;
			}
		}
		footViewLayout.setVisibility(View.VISIBLE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("clientId", spUtil.getString("number", ""));
		map.put("pageNum", String.valueOf(pageNum));
		map.put("pageSize", String.valueOf(PAGESIZE));
		String url = "http://203.0.113.1:8016/inquiry/inquiry/getDoctor.action";
		new HttpUtil(this, map, url, false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				footViewLayout.setVisibility(View.GONE);
				if (obj!=null) {
					if ("0000".equals(obj.optString("resultCode"))) {
						if (isFirstLoad) {
							// The page count rounds up. A total of 23 gives 23 / 10 = 2, plus 1
							// for the remainder, so totalPage is 3. A total of exactly 20 gives 2.
							int size = obj.optInt("total");
							MethodUtil.log("一共" + size, getClass());
							if (size % PAGESIZE == 0) {
								totalPage = size / PAGESIZE;
							} else {
								totalPage = size / PAGESIZE + 1;
							}
							isFirstLoad = false;
						}
						MethodUtil.log(obj, getClass());
						List<Doctor> list = JsonUtil.getInstance().jsonToDoctor(obj);
						// A null or empty list returns before isLoadDone is reset, so no further
						// page is requested.
						if (list == null || list.size() == 0) {
							return;
						}
						adapter.addItems(list);
						adapter.notifyDataSetChanged();
						// After the last page the footer is taken out of the list, so the later
						// setVisibility calls no longer show anything.
						if (pageNum>=totalPage) {
							lv.removeFooterView(footViewLayout);
						}
						// pageNum only advances after a page with doctors, so a reply with another
						// code leaves it in place and the next scroll asks for the same page.
						pageNum++;
					} else {
						MethodUtil.log("网络返回数据错误", getClass());
					}
				} else {
					MethodUtil.log("网络通讯异常", getClass());
				}
				footViewLayout.setVisibility(View.GONE);
				isLoadDone=true;
			}
		}, true).execute();
	}

	@Override
	public String setTitle() {
		return null;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 医生列表的adapter
	 *
	 */
	class SelectCityAdapter extends BaseAdapter {
		/**
		 * The adapter reads from this backing list. addItems appends to it in place, while
		 * notifyDataSetChanged(List) replaces it.
		 */
		private List<Doctor> doctors;
		private LayoutInflater inflater;
		@SuppressWarnings("unused")
		private Context context;

		public SelectCityAdapter(List<Doctor> doctors,
				Context context) {
			this.doctors = doctors;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void addItems(List<Doctor> list) {
			doctors.addAll(list);
		}

		@Override
		public int getCount() {
			return doctors == null ? 0 : doctors.size();
		}

		@Override
		public Object getItem(int position) {
			return doctors.get(position);
		}
		public void clear(){
			doctors.clear();
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		public void notifyDataSetChanged(List<Doctor> doctors) {
			this.doctors = doctors;
			super.notifyDataSetChanged();
		}

		class Holder {
			ImageView im;
			TextView hotpitalName, doctorName, departName,goodat;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Doctor doctor = doctors.get(position);
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.select_doctor_item,
						null);
				holder = new Holder();
				convertView.setTag(holder);
				holder.im = (ImageView) convertView.findViewById(R.id.layout);
				// The hospital name goes to the view with id docname, the doctor's name to
				// hospname, and the photo to the view with id layout.
				holder.hotpitalName = (TextView) convertView
						.findViewById(R.id.docname);
				holder.doctorName = (TextView) convertView
						.findViewById(R.id.hospname);
				holder.departName = (TextView) convertView
						.findViewById(R.id.departmentname);
				holder.goodat = (TextView) convertView
						.findViewById(R.id.goodat);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (doctor.getPhoto()!=null&&doctor.getPhoto().length()>0) {
				ImageLoader.getInstance().displayImage(doctor.getPhoto(),holder.im,options);
			}else{
				ImageLoader.getInstance().displayImage(null, holder.im, options);// 清掉复用行上前一位医生的照片
				holder.im.setBackgroundResource(R.drawable.im_photo);
			}
			holder.hotpitalName.setText(doctor.getHospitalName());
			holder.doctorName.setText(doctor.getUserName());
			holder.departName.setText(doctor.getDepartmentName());
			holder.goodat.setText(doctor.getSpecialty());
			convertView.setBackgroundResource(R.drawable.list_item_bg2);
			// The listener is set again on every bind, so a recycled row opens the doctor now at
			// its position. The userId extra is what DoctorDetailsActivity reads.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
							Intent in = new Intent(DoctorListActivity.this, DoctorDetailsActivity.class);
							in.putExtra("userId", doctor.getUserId());
							startActivity(in);
						
					
				}
			});
			return convertView;
		}
	}
}
