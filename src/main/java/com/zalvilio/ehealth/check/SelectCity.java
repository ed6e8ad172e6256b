/*
 * Lists the cities the server returns for province id "1" and lets the user pick one. initBody
 * binds an empty adapter first, getCity fetches the list, and its callback replaces the adapter's
 * list and redraws it. Tapping a row saves the City object in preferences under "city_info" and
 * returns its name as the "data" extra with RESULT_OK.
 */
package com.zalvilio.ehealth.check;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvilio.domain.City;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.MyJsonObject;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择城市界面
 * */
public class SelectCity extends SuperActivity {
	private ListView lv;
	private SelectCityAdapter adapter;
	
	@Override
	public String setTitle() {
		return "选择城市";
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.select_city;
	}

	@Override
	public void initBody() {
		lv=(ListView) findViewById(R.id.listview);
		// Starts with a null list, which getCount reports as zero rows until the request
		// completes.
		adapter=new SelectCityAdapter(null,this);
		lv.setAdapter(adapter);

		getCity("1");
	}
	private void todemo() {
	}

	class SelectCityAdapter extends BaseAdapter{

		
		private List<City> citys;
		private Context context;
		private LayoutInflater inflater;

		public SelectCityAdapter(List<City> citys,Context context) {
			this.citys = citys;
			this.context=context;
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Appends into the list last passed in, so a non-null list must have been set first; it
		 * does not redraw the view.
		 */
		public void addItems(List<City> list){
			citys.addAll(list);
		}

		
		@Override
		public int getCount() {
			return citys==null?0:citys.size();
		}

		@Override
		public Object getItem(int position) {
			return citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	
		/**
		 * Replaces the whole list rather than merging, then asks the ListView to redraw.
		 */
		public void notifyDataSetChanged(List<City> citys){
			this.citys=citys;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final City city=citys.get(position);
			Holder holder;
			// Inflates a row only when no recycled view is offered and keeps its TextView in a
			// Holder tag, so recycled rows skip findViewById.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.combo_select_city_item, null);
				holder=new Holder();
				convertView.setTag(holder);
				holder.cityName=(TextView) convertView.findViewById(R.id.tv_city_name);
			}else{
				holder=(Holder) convertView.getTag();
			}
			holder.cityName.setText(city.getcName());
			
			// A new listener is set on every bind so that a recycled row captures the city at its
			// current position, not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MethodUtil.saveObjectWithObject(new SharedPreferencesUtil(SelectCity.this), "city_info", city);
					setResult(RESULT_OK, new Intent().putExtra("data", city.getcName()));
					finish();
				}
			});
			
			return convertView;
		}
	}
	
	private void refreshData(List<City> citys) {
		adapter.notifyDataSetChanged(citys);
	}
	
	private void getCity(String provinceId){
		final Map<String,String> map=RequestDao.queryCityBypId(provinceId);
		String url="http://203.0.113.10:8026/Phyexam/bodycheck/queryCityBypId.do";
		new HttpUtil(this,map,url,true,new HttpUtil.CallBack() {
			
			@Override
			public void returnObj(JSONObject obj) {
				// MyJsonObject.toJaveList turns the response into City objects that become the
				// adapter's full list.
				List<City> citys=MyJsonObject.toJaveList(obj, City.class);
				refreshData(citys);
			}
		}).execute();
	}
	
	static class Holder{
		TextView cityName;
	}
}
