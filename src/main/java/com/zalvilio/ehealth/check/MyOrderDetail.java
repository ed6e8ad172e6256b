/*
 * Shows one order that MyOrderActivity passed under "data", and lets the user pay an order that is
 * still pending through SelectPay. initBody reads the Order, binds the views and fills them. The
 * pay button sets isPayClick and starts SelectPay with a RegisterOrder that holds the fee and the
 * id as strings. When the screen is resumed after that, onResume fetches the order again and
 * showData redraws it, so the status shown follows the payment outcome.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.domain.Order;
import com.zalvilio.domain.RegisterOrder;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.MyJsonObject;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class MyOrderDetail extends SuperActivity{
	private TextView tv_pay,tv_code,tv_time;
	private TextView tv_name,tv_fee;
	private TextView et_number,et_name,et_sex, et_age,et_order_status,et_city,tv_count;
	private Button btn_pay;
	private View layout_pay;
	private SharedPreferencesUtil spUtil;
	private Order order;
	/**
	 * Once set, this flag is never cleared, so every later resume queries the server again.
	 */
	private boolean isPayClick;

	@Override
	public String setTitle() {
		return "订单详情";
	}
	
	@Override
	public int setContentLayoutId() {
		return R.layout.order_detail;
	}

	@Override
	public void initBody() {
		spUtil=new SharedPreferencesUtil(this);
		// showData runs only if this extra is present; if it is absent the views keep their layout
		// defaults.
		order=(Order) getIntent().getSerializableExtra("data");
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_fee=(TextView) findViewById(R.id.tv_fee);
		
		et_number=(TextView) findViewById(R.id.et_number);
		et_name=(TextView) findViewById(R.id.et_name);
		et_sex=(TextView) findViewById(R.id.et_sex);
		et_age=(TextView) findViewById(R.id.et_age);
		et_order_status=(TextView) findViewById(R.id.et_order_status);
		tv_count=(TextView) findViewById(R.id.tv_count);
		
		tv_code=(TextView) findViewById(R.id.tv_code);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_pay=(TextView) findViewById(R.id.tv_pay);
		btn_pay=(Button) findViewById(R.id.btn_pay);
		layout_pay=findViewById(R.id.layout_pay);
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//点击选择支付方式
				isPayClick=true;
				Intent it=new Intent(MyOrderDetail.this, SelectPay.class);
				RegisterOrder rOrder = new RegisterOrder();
				// Both values are turned into strings by concatenation, so a price of 99.0 is sent
				// as "99.0".
				rOrder.setFee(order.getRealPrice()+"");
				rOrder.setOrderId(order.getId()+"");
				it.putExtra("order", rOrder);
				startActivity(it);
			}
		});
		if(order!=null)showData(order);
	}
	private void toRequestOrderDetail(String orderId) {
		Map<String, String> map=RequestDao.queryOrderDetail(MethodUtil.getNumber(spUtil), orderId, MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		String url="http://203.0.113.10:8026/Phyexam/bodycheck/queryOrderDetail.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject jsonObj) { 
				// The order is read from the "response" key. If the mapped result is null, the
				// previous order and display are kept.
				JSONObject obj=jsonObj.optJSONObject("response");
				order=(Order) MyJsonObject.toJava(obj, Order.class);
				if(order!=null){
					showData(order);
				}
			}
			
		}).execute();
	}
	/**
	 * 订单数据展示
	 * @param order
	 */
	protected void showData(Order order) {
		MethodUtil.log(order, getClass());
		// Only status 0 shows the payment area; every other code hides it.
		if(order.getPayOrderStatus()==0){//待支付
			layout_pay.setVisibility(View.VISIBLE);
		}else{
			layout_pay.setVisibility(View.GONE);
		}
		tv_name.setText(order.getProductName());
		tv_fee.setText(order.getRealPrice()+"");
		tv_count.setText(order.getBuyCount()+"");
		tv_pay.setText(getOrderStatus(order.getPayOrderStatus()+""));
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// createTime is taken as epoch milliseconds and formatted in the device's default time
		// zone.
		String datetime = tempDate.format(new Date(order.getCreateTime()));
		tv_time.setText(datetime);
		tv_code.setText(order.getId()+"");
	}
	private String getOrderStatus(String status){
		//支付状态0：待支付，1：已支付，2:支付失败，3：退费
		return "0".equals(status)?"待支付":"1".equals(status)?"已支付":"2".equals(status)?"支付失败":"3".equals(status)?"退费":"";
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after initBody sends no request because isPayClick is still false, so
		// the order from the intent is shown as it is.
		if(isPayClick&&order!=null){
			toRequestOrderDetail(order.getId()+"");
		}
	}
}
