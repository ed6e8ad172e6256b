/*
 * Fetches the signed-in user's orders from the server and lists them, with product name, price and
 * payment status on each row. Tapping a row opens MyOrderDetail with that row's Order. initBody
 * first attaches an adapter that has no list, then calls getOrders. When the reply arrives, the
 * HttpUtil callback turns the JSON into Order objects and swaps them into the adapter, which
 * redraws the ListView.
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
import com.zalvilio.domain.Order;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.MyJsonObject;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderActivity extends SuperActivity{
	private ListView lv;
	private MyOrderAdapter adapter;
	private SharedPreferencesUtil spUtil;
	private City city;

	@Override
	public int setContentLayoutId() {
		return R.layout.my_order;
	}

	@Override
	public void initBody() {
		spUtil=new SharedPreferencesUtil(mContext);
		lv=(ListView) findViewById(R.id.listview);
		// getCount treats a null list as zero rows, so the list shows empty until the server reply
		// replaces it.
		adapter=new MyOrderAdapter(null,this);
		lv.setAdapter(adapter);
		getOrders();
	}
	private void toDemo(){
	}
	private void getOrders() {
		// The request carries stored user data: a number, the login id turned into a string, and a
		// sign that MethodUtil.getSigh builds from the stored password.
		Map<String,String>map=RequestDao.queryOrder(MethodUtil.getNumber(spUtil), MethodUtil.getUserInfo(spUtil).getLoginInfoId()+"", MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		String url="http://203.0.113.10:8026/Phyexam/bodycheck/queryOrder.do";
		new HttpUtil(this, map, url,true, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject jsonObj) { 
				// MyJsonObject.toJaveList maps the whole reply into Order objects, and the result
				// replaces whatever the adapter held before.
				List<Order> orders=MyJsonObject.toJaveList(jsonObj, Order.class);
				toRefreshList(orders);
			}
		}).execute();
	}
	private void toRefreshList(List<Order> orders) {
		adapter.notifyDataSetChanged(orders);
	}

	@Override
	public String setTitle() {
		return "我的订单";
	}
	class MyOrderAdapter extends BaseAdapter{
		private Context context;
		private List<Order> orders;
		private LayoutInflater inflater;
		public MyOrderAdapter(List<Order> orders, Context context) {
			super();
			this.orders = orders;
			this.context = context;
			inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void addItems(List<Order> list){
			orders.addAll(list);
		}

		@Override
		public int getCount() {
			return orders==null?0:orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		/**
		 * This is an overload, not an override of the base method. It replaces the list reference
		 * rather than appending to it, then asks the base class to redraw.
		 */
		public void notifyDataSetChanged(List<Order> orders){
			this.orders=orders;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Order data=orders.get(position);
			Holder ho;
			// A Holder is made once for each newly inflated row and kept as its tag, so recycled
			// rows skip the findViewById lookups.
			if(convertView==null){
				convertView=inflater.inflate(R.layout.order_item, null);
				ho=new Holder();
				convertView.setTag(ho);
				ho.tv_real_price=(TextView) convertView.findViewById(R.id.tv_real_price);
				ho.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				ho.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
			}else{
				ho=(Holder) convertView.getTag();
			}
			// A real price of 128.5 becomes "¥128.50元", because the format always keeps two
			// decimals.
			String fee=String.format("¥%.2f", data.getRealPrice())+"元";
			ho.tv_name.setText(data.getProductName());
			ho.tv_real_price.setText(fee);
			// The int status is made into a string so it can be matched against "0" to "3"; any
			// other code shows empty text.
			ho.tv_status.setText(getOrderStatus(data.getPayOrderStatus()+""));
			// The listener is set again on every bind so that a recycled row opens the order it
			// now shows. MyOrderDetail reads the "data" extra with getSerializableExtra.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it=new Intent(context, MyOrderDetail.class);
					it.putExtra("data", data);
					context.startActivity(it);
				}
			});
			return convertView;
		}
		/**
		 * MyOrderDetail keeps its own copy of this mapping, so a change to the labels must be made
		 * in both places.
		 */
		private String getOrderStatus(String status){
			//支付状态0：待支付，1：已支付，2:支付失败，3：退费
			return "0".equals(status)?"待支付":"1".equals(status)?"已支付":"2".equals(status)?"支付失败":"3".equals(status)?"退费":"";
		}
		
		class Holder{
			TextView tv_real_price,tv_name,tv_status;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}
