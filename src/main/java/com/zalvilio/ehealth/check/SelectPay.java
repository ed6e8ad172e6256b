/*
 * Shows the order passed in the "order" extra and lets the user pay it by one of several methods.
 * The bank and Alipay rows call toPay, which posts the order to the payment endpoint and opens the
 * returned pay URL; the first row hands the order to LoginYzfPayActivity instead. Because payment
 * finishes outside this screen, onClick sets isPayClick, and each later onResume calls queryOrder,
 * which on status "0" opens MyOrderActivity and closes. The card row loads the balance on its
 * first tap and compares it with the fee on later taps.
 */
package com.zalvilio.ehealth.check;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilio.domain.RegisterOrder;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.RequestDao;
import com.zalvilio.ui.GeneralDialog;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 选择支付方式界面 
 * */
public class SelectPay extends SuperActivity implements View.OnClickListener {

	private TextView tvOrder;
	private TextView tvFee;
	private  TextView tv_balance;//余额
	
	private View layoutYzf;//易加支付
	private View layout_bank;
	private View layout_alipay;
	private View layout_card;
	private View layout_cardpay;
	
	private RegisterOrder order;
	
	/**
	 * When true, the next onResume clears it and skips the order status query once.
	 */
	private boolean isToCharge=false;
	
	private SharedPreferencesUtil spUtil;
	private String number;
	private boolean isFromDetail;
	private ProgressDialog progress;
	GeneralDialog createAlertDialog;
	private GeneralDialog createAlertDialogWithBtn;
	private MyThread thread;//在线支付时,需要确认是否支付成功,该线程用于倒数计时
	private boolean isPayClick;
	/**
	 * -1 marks a balance not yet loaded; getBalance4Client replaces it with the amount in yuan.
	 */
	private float balance=-1;
	
	@Override
	public int setContentLayoutId() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		return R.layout.combo_select_pay;
	}

	@Override
	public void initBody() {
		spUtil=new SharedPreferencesUtil(this);
		number=spUtil.getString("number", "");
		
		layoutYzf=findViewById(R.id.layout_yzf);
		layout_bank=findViewById(R.id.layout_bank);
		layout_alipay=findViewById(R.id.layout_alipay);
		layout_card=findViewById(R.id.layout_card);
		layout_cardpay=findViewById(R.id.layout_cardpay);
		tvOrder=(TextView) findViewById(R.id.tv_orderid);
		tvFee=(TextView) findViewById(R.id.tv_fee);
		tv_balance=(TextView) findViewById(R.id.tv_balance);
		order=(RegisterOrder) getIntent().getSerializableExtra("order");
		isFromDetail=getIntent().getBooleanExtra("isFromDetail", false);
		if(order!=null){
			tvOrder.setText(order.getOrderId());
			tvFee.setText(order.getFee()+"元");
		}

		layoutYzf.setOnClickListener(this);
		layout_bank.setOnClickListener(this);
		layout_alipay.setOnClickListener(this);
		layout_card.setOnClickListener(this);
		
		//根据会员标识判断是否显示易加卡支付
		String memberTag=MethodUtil.getUserInfo(spUtil).getMemberFlag();
		showBalanceInfo(memberTag);
		
	}

	private void showBalanceInfo (String memberTag){
		// Member flag "2" keeps the card row as laid out, "0" keeps it and shows an open-card
		// prompt, and any other value, null included, hides the row.
		if(!"2".equals(memberTag)){
			if("0".equals(memberTag)){//无会员信息
				tv_balance.setText("(点击开通)");
			}else{
				layout_cardpay.setVisibility(View.GONE);
			}
		}
	}

	private void getBalance4Client(){
		Map<String,String> map=RequestDao.queryCardBalance(MethodUtil.getNumber(spUtil),MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		String url="http://203.0.113.10:8026/Phyexam/bodycheck/queryCardBalance.do";
		new HttpUtil(this,map,url,false, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				// The response is an integer in hundredths, e.g. 1234 becomes 12.34 and is shown
				// with two decimals.
				balance=obj.optInt("response")/100.0f;
				tv_balance.setText("余额:("+String.format("%.2f",balance)+"元)");
			}
		}).execute();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isToCharge){
			isToCharge=false;
		}else{
		// Queries only after a payment option was tapped, so the first resume after launch sends
		// no request, while returning from a pay page does.
		if(isPayClick&&order!=null)
			queryOrder(order.getOrderId());			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	private static final int TOBUY_YEARCARD=124;
	
	@Override
	public void onClick(View v) {
		// Set for every row, the card row included, so any later return to this screen triggers
		// queryOrder in onResume.
		isPayClick=true;
		switch (v.getId()) {
		case R.id.layout_yzf://易加支付
			Intent it=new Intent(this,LoginYzfPayActivity.class);
			it.putExtra("payType", "13");
			it.putExtra("order", order);			
			startActivity(it);
			break;
		case R.id.layout_bank://直接选择在线支付,默认支付方式
			// Bank and Alipay both pay online with payType 3; the third argument picks the bank
			// type, empty for the default and 4 for Alipay.
			toPay("", "3", "");
			break;
		case R.id.layout_alipay://直接选择在线支付,选择的银行卡类型
			toPay("", "3", "4");
			break;
		case R.id.layout_card:
			// The first tap only loads the balance; the fee comparison runs on a later tap once
			// balance is no longer negative, e.g. balance 50.00 against fee 80 shows the top-up
			// prompt.
			if(balance<0){ //余额未查询时先查询余额
				getBalance4Client();
			}else{
			if(order!=null){
				String fee=order.getFee();
				if(fee!=null){
					float feeFloat=Float.parseFloat(fee);
					if(balance<feeFloat)
					MethodUtil.toast(mContext,"余额不足,是否充值?");
				}
			}}
			break;
		default:
			break;
		}
	}
	
	private boolean isClickHf=false;
	private boolean isFirst=true;
	private String hfResult;
	/**
	 * 订单支付具体实现
	 * */
	private void toPay(String account,final String payType,String bankType){
		if(order!=null){
			Map<String,String> map=new HashMap<String, String>();
			map.put("account",account);
			map.put("password","");
			map.put("payType",payType);
			map.put("phoneNumber", MethodUtil.getNumber(spUtil));
			map.put("orderId", order.getOrderId());
			
			String pwd=spUtil.getString("pwd", "");
			// Signed like registration: current milliseconds followed by the stored password,
			// passed to MethodUtil.encryptByPk.
			String pkStr=System.currentTimeMillis() + pwd;
			
			String sign = MethodUtil.encryptByPk(pkStr, this);
			map.put("sign", sign);
			map.put("channel", "01");
			map.put("urlType","2");
			// Both callers in onClick pass a non-null bankType, so the field is sent even when
			// empty.
			if(bankType!=null)
				map.put("bankType", bankType);
			String url="http://203.0.113.10:8026/Phyexam/bodycheck/payOrder.do";	
			new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {	
				@Override
				public void returnObj(JSONObject obj) {
					JSONObject jo2=obj.optJSONObject("response");
					String url=jo2.optString("payUrl");
					// optString yields an empty string when payUrl is absent, so a missing URL
					// shows the failure toast.
					if(url!=null&&url.length()>0){
						if("34".equals(payType)){
							url.split("||");
						}else{
							MethodUtil.openUrl(SelectPay.this, url, "预约支付");
						}
					}else{
						MethodUtil.toast(SelectPay.this, "请求在线支付失败！");
					}
				}
			}).execute();
		}else{
			MethodUtil.toast(this, "订单为空");
		}
	}
	
	/**
	 * 查询订单状态
	 * */
	private void queryOrder(String orderId) {
		// Builds the status request from the order id and the stored phone and password.
		Map<String,String> map=RequestDao.queryPayOrderUnified(orderId,MethodUtil.getNumber(spUtil),MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		String url="http://203.0.113.10:8026/Phyexam/bodycheck/queryPayOrderUnified.do";
		new HttpUtil(this, map, url, true, new HttpUtil.CallBack() {
			@Override
			public void returnObj(JSONObject obj) {
				JSONObject jo2=obj.optJSONObject("response");
				if(jo2!=null){
					// Only status "0" counts as paid; any other status leaves the screen and
					// isPayClick unchanged, so the next resume queries again.
					if("0".equals(jo2.optString("status"))){
						MethodUtil.toast(SelectPay.this,"支付成功!");
						isPayClick=false;
						MethodUtil.startActivity(SelectPay.this,MyOrderActivity.class);
						finish();
					}
				}
			}
		},2000).execute();
	}
	
	
	@Override
	public String setTitle() {
		return "订单支付";
	}			
	
	protected void toConfirmRefresh() {
		// Shows at most one confirmation dialog at a time; a call while it is showing does
		// nothing.
		if(createAlertDialogWithBtn==null||!createAlertDialogWithBtn.isShowing()){
			createAlertDialogWithBtn = UIFactory.createAlertDialogWithBtn("支付确认中,如果您已经支付成功,建议10秒后再次刷新!", "取消", "刷新", this, new UIFactory.DialogCallback() {
				
				@Override
				public void onConfirmClick() {
					if(order!=null)
					queryOrder(order.getOrderId());
				}
				
				@Override
				public void onCancelClick() {
				}
			});
			// Closing the dialog stops the countdown so it no longer updates a dismissed dialog.
			createAlertDialogWithBtn.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(thread!=null){
						thread.cancel();
						thread=null;
					}
					
					}
			});
			createAlertDialogWithBtn.show();
			toTimerBtn(10000);
		}
	}
	/**
	 * Counts 10 seconds on a background thread and updates the dialog's right button on the UI
	 * thread after each second.
	 */
	class MyThread extends Thread{
		private boolean canStop;
		private int count=10;
		public void cancel(){
			canStop=true;
			MethodUtil.log("取消了线程...", getClass());
		}
		@Override
		public void run() {
			super.run();
			while(true){
				// cancel only sets a flag read here, so a cancelled thread may still finish its
				// current sleep and post one more update.
				if(canStop||count<=0){
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				count--;
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(createAlertDialogWithBtn!=null&createAlertDialogWithBtn.isShowing()){
							// After ten ticks count reaches 0, the button shows the refresh label
							// again and is enabled, and the loop ends.
							if(count==0){
								createAlertDialogWithBtn.getBtnRight().setText("刷新");
								createAlertDialogWithBtn.getBtnRight().setEnabled(true);
							}else{
								createAlertDialogWithBtn.getBtnRight().setText("还剩"+count+"秒");
							}
						}else{
							MethodUtil.log("对话框已经消失...", getClass());
						}
					}
				});
			}
		}
	}
	private void toTimerBtn(int time){
		// Disables refresh for the countdown and replaces any running timer so only one thread
		// updates the button.
		if(createAlertDialogWithBtn!=null){
			Button btnRight = createAlertDialogWithBtn.getBtnRight();
			btnRight.setEnabled(false);
			btnRight.setText("还剩10秒");
			if(thread!=null){
				thread.cancel();
				thread=null;
			}
			thread=new MyThread();
			thread.start();
	}}}
