/*
 * Shows the hospitals offered for the city saved in shared preferences and opens the combo detail
 * screen for a tapped hospital. onResume reads the saved city and calls getHospital, whose HTTP
 * callback turns the JSON into Hospital objects and swaps them into the adapter through its
 * overloaded notifyDataSetChanged. The adapter starts with a null list, so the list is empty until
 * the first response. The display options built in initBody are shared by every row's logo load.
 */
package com.zalvilio.ehealth.check;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.domain.City;
import com.zalvilio.domain.Hospital;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.MyJsonObject;
import com.zalvilio.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ExaminationComboSelectHos extends SuperActivity{
	private ListView lv;
	private SelectCityAdapter adapter;
	private SharedPreferencesUtil spUtil;
	private DisplayImageOptions.Builder builder;
	private DisplayImageOptions options;
	private City city;
	@Override
	public int setContentLayoutId() {
		return R.layout.combo_select_hospital;
	}

	@Override 
	public void initBody() {
		spUtil=new SharedPreferencesUtil(mContext);
		lv=(ListView)findViewById(R.id.listview);
		// A null list is allowed here because getCount reports 0 for it.
		adapter=new SelectCityAdapter(null, this);
		lv.setAdapter(adapter);
		builder=new DisplayImageOptions.Builder();
		// Logos are cached in memory and on disk, so rows that scroll back into view do not
		// download again.
		options=builder.showStubImage(0).cacheInMemory().cacheOnDisc().build();
	}
	
	private void toDemo(){
		// Fills the list with five identical locally built hospitals instead of asking the server.
		List<Hospital> hospitals=new ArrayList<Hospital>();
		for (int i = 0; i < 5; i++) {
			Hospital hos=new Hospital();
			hos.setAddr("广州市天河区");
			hos.setHId("01");
			hos.setHName("广东省中医院");
			hos.setLogoImg("http://203.0.113.10:8015/dl/photos/hospital/hospital_1_118.jpg");
			hospitals.add(hos);
		}
		adapter.notifyDataSetChanged(hospitals);
	}
	
	private void getHospital(String provinceId,String cityId){
		Map<String, String> map = RequestDao.getBuyProductHospital(provinceId, cityId);
		String url ="http://203.0.113.20:8026/Phyexam/bodycheck/getBuyProductHospital.do";
		// The callback converts the whole response to a Hospital list and replaces, rather than
		// appends to, the adapter's data.
		HttpUtil http = new HttpUtil(this, map, url,true, new HttpUtil.CallBack() {
			
			public void returnObj(JSONObject obj) {
				List<Hospital> hospitals=MyJsonObject.toJaveList(obj, Hospital.class);
				toRefreshList(hospitals);
			}
		});
		http.execute();
	}
	
	private void toRefreshList(List<Hospital> hospitals){
		adapter.notifyDataSetChanged(hospitals);
	}
	
	

	@Override
	public String setTitle() {
		findViewById(R.id.menulayout).setOnClickListener(null);
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		City savedCity=MethodUtil.getCityInfo(spUtil);
		// The first resume always loads; later resumes reload only when the saved city id differs
		// from the held one, e.g. after another city is chosen elsewhere, so returning with the
		// same city keeps the current list without a new request.
		if(this.city==null){
			this.city=savedCity;
		}else{
			if(savedCity.getcId().equals(city.getcId())){
				return;
			}else{
				this.city=savedCity;
			}
		}
		getHospital(city.getpId(), city.getcId());
	}
	
	class SelectCityAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		private Context context;
		private List<Hospital> hospitals;
		public SelectCityAdapter(List<Hospital> hospitals, Context context) {
			this.hospitals=hospitals;
			this.context=context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void addItems(List<Hospital> list){
			this.hospitals.addAll(list);
		}
		
		public int getCount() {
			return hospitals==null?0:hospitals.size();
		}

		public Object getItem(int position) {
			return hospitals.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Replaces the list reference, then calls the base notify so the ListView asks getCount
		 * and getView again.
		 */
		public void notifyDataSetChanged(List<Hospital> hospitals){
			this.hospitals = hospitals;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			final Hospital hospital=hospitals.get(position);
			// A fresh row stores its Holder in the view tag; recycled rows fetch it back instead
			// of looking up child views again.
			if(convertView==null){
				convertView = inflater.inflate(R.layout.combo_select_hospital_item,null);
				holder=new Holder();
				convertView.setTag(holder);
				holder.im=(ImageView)convertView.findViewById(R.id.layout);
				holder.hotpitalName=(TextView)convertView.findViewById(R.id.select_hospital_item_hospitalname);
				holder.hospitalAddr=(TextView)convertView.findViewById(R.id.select_hospital_item_hospital_address);
			}else{
				holder=(Holder)convertView.getTag();
			}
			holder.hotpitalName.setText(hospital.gethName());
			holder.hospitalAddr.setText(hospital.getAddr());
			// Rows with a null or empty logo address skip the image load.
			if(hospital.getLogoImg()!=null&&hospital.getLogoImg().length()>0){
				ImageLoader.getInstance().displayImage(hospital.getLogoImg(), holder.im,options);
			}
			convertView.setBackgroundResource(R.drawable.list_item_bg2);
			// The listener is set on every bind so it captures the hospital for the current
			// position, not the one the recycled view showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent it = new Intent(context,ExaminationComboDetail.class);
					it.putExtra("data", hospital);					
					context.startActivity(it);
				}
			});
			return convertView;
		}
		
		
		class Holder{
			View layoutDetail;
			ImageView im;
			TextView hotpitalName;
			TextView hospitalLevel;
			TextView hospitalAddr;
		}
		
	}
	

}
