/*
 * Lets the user buy a chosen number of units of one checkup package, which arrives in the
 * launching intent under "data". initBody fills the form from the package and from values read
 * through SharedPreferencesUtil, wires the buttons, and shows the running total. The count field
 * drives the screen: each edit calls toRefreshTotal, and the minus and plus buttons only rewrite
 * that field, kept between 1 and the package's getLeft(). toBuy validates the form and posts the
 * order; on a "0000" result it opens SelectPay with a RegisterOrder, then sends the purchase-count
 * request and, for type "1" packages with the box checked, the protocol request.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvilio.domain.City;
import com.zalvilio.domain.RegisterOrder;
import com.zalvilio.domain.SetMeal;
import com.zalvilio.domain.User;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.HttpUtil.CallBack;
import com.zalvilio.http.RequestDao;
import com.zalvilio.ui.UIFactory;
import com.zalvilio.ui.UIFactory.DialogCallback;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.SharedPreferencesUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * 购买套餐
 * 
 * 
 */
public class ExaminationComboBuy extends SuperActivity {
	private TextView tv_name;
	private TextView tv_fee;
	private TextView tv_price;
	private TextView disclaimer;
	private EditText et_number;
	private EditText et_name;
	private EditText et_sex;
	private EditText et_age;
	private EditText et_city;
	private EditText et_count;
	private Button btn_pay;
	private Button btn_dele;
	private Button btn_add;
	/**
	 * Package being bought, read from the intent extra "data". Price, remaining stock and type all
	 * come from it.
	 */
	private SetMeal setmeal;
	/**
	 * Row holding the checkbox. It is shown only for packages whose type is "1".
	 */
	private View layout_cb;
	/**
	 * These request codes let onActivityResult tell the city picker's result apart from the gender
	 * picker's.
	 */
	private static final int requestCode_selectCity = 292;
	private static final int requestCode_selectGender = 291;
	private SharedPreferencesUtil spUtil;
	private CheckBox cb;

	@Override
	public String setTitle() {
		return "购买套餐";
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.combo_buy;
	}

	@Override
	public void initBody() {
		setmeal = (SetMeal) getIntent().getSerializableExtra("data");
		spUtil = new SharedPreferencesUtil(this);
		layout_cb = findViewById(R.id.layout_cb);
		cb = (CheckBox) findViewById(R.id.cb);
		disclaimer = (TextView) findViewById(R.id.disclaimer);
		disclaimer.setText(Html.fromHtml("<u>免费使用客户端查看体检报告</u>"));

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_price = (TextView) findViewById(R.id.tv_price);
		et_number = (EditText) findViewById(R.id.et_number);
		et_name = (EditText) findViewById(R.id.et_name);
		et_sex = (EditText) findViewById(R.id.et_sex);
		et_age = (EditText) findViewById(R.id.et_age);
		et_city = (EditText) findViewById(R.id.et_city);
		et_count = (EditText) findViewById(R.id.et_count);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_dele = (Button) findViewById(R.id.btn_dele);
		btn_add = (Button) findViewById(R.id.btn_add);
		// Package-dependent fields are filled only when the extra was present. Both price labels
		// start at the unit price, and toRefreshTotal overwrites tv_fee at the end of this method.
		if (setmeal != null) {
			tv_name.setText(setmeal.getProductName());
			tv_price.setText("¥" + setmeal.getNewPrice() + "元");
			tv_fee.setText("¥" + setmeal.getNewPrice() + "元");
			if ("1".equals(setmeal.getType())) {
				layout_cb.setVisibility(View.VISIBLE);
			} else {
				layout_cb.setVisibility(View.GONE);
			}
			City cityInfo = MethodUtil.getCityInfo(spUtil);
			if (cityInfo != null) {
				et_city.setText(cityInfo.getcName());
			}
			if (MethodUtil.getUserInfo(spUtil) != null) {
				et_name.setText(MethodUtil.getUserInfo(spUtil).getUserName());
			}
		}
		// Runs whether or not setmeal is set, so the stored user name is written here even when
		// the block above already wrote it.
		et_number.setText(MethodUtil.getNumber(spUtil));
		User userInfo = MethodUtil.getUserInfo(spUtil);
		if (userInfo != null) {
			et_name.setText(userInfo.getUserName());
		}
		btn_pay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toBuy();
			}
		});
		btn_dele.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toMinute();
			}
		});
		btn_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toAdd();
			}
		});
		et_sex.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MethodUtil.startActivity(mContext, SelectGender.class, requestCode_selectGender);

			}
		});
		et_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MethodUtil.startActivity(mContext, SelectCity.class, requestCode_selectCity);
			}
		});

		disclaimer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, RegDisclaimerActivity.class);
				intent.putExtra("isBuy", true);
				startActivity(intent);
			}
		});

		// Any edit to the count, whether typed or made by the plus and minus buttons, recomputes
		// the total and the button states.
		et_count.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				toRefreshTotal();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Initial refresh, so the fee and button backgrounds match the count the layout starts
		// with.
		toRefreshTotal();
	}

	/**
	 * Unit price times count: price "300" with count 3 gives 900.0. The price string is parsed as
	 * a float, so a bad price or a bad count throws NumberFormatException.
	 */
	private double getTotal() {
		return Float.parseFloat(setmeal.getNewPrice()) * getCount();
	}

	/**
	 * A count that can't be parsed, such as an empty field while the user is typing, is caught
	 * here and leaves the previous fee and backgrounds on screen.
	 */
	protected void toRefreshTotal() {
		try {
			int count = getCount();
			tv_fee.setText(MethodUtil.getDoubleTwoPoint(getTotal(), true));
			// The minus button gets its first background at exactly 1, and the plus button at
			// exactly the remaining stock, marking the limits that toMinute and toAdd enforce.
			if (count == 1) {
				btn_dele.setBackgroundResource(R.drawable.btn_dele_1);
			} else {
				btn_dele.setBackgroundResource(R.drawable.btn_dele_2);
			}
			if (count == setmeal.getLeft()) {
				btn_add.setBackgroundResource(R.drawable.btn_add_1);
			} else {
				btn_add.setBackgroundResource(R.drawable.btn_add_2);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws NumberFormatException when the field is empty or not an integer.
	 */
	private int getCount() {
		return Integer.parseInt(et_count.getText().toString());
	}

	/**
	 * The lower limit is 1. At 1 or below only a toast is shown; otherwise the field is
	 * decremented, which triggers the text watcher.
	 */
	protected void toMinute() {
		int count = getCount();
		if (count <= 1) {
			MethodUtil.toast(mContext, "数量不能小于1");
		} else {
			et_count.setText(String.valueOf(count - 1));
		}
	}

	/**
	 * The upper limit is the remaining stock, tested with equality. At getLeft() a toast reports
	 * what remains; otherwise the count goes up by one.
	 */
	protected void toAdd() {
		int count = getCount();
		if (count == setmeal.getLeft()) {
			MethodUtil.toast(mContext, "当前套餐剩余数量" + setmeal.getLeft());
		} else {
			et_count.setText(String.valueOf(count + 1));
		}
	}

	/**
	 * Gender text is mapped to the codes the request uses: "女" becomes "0" and "男" becomes "1".
	 * Anything else stays empty and fails validation below.
	 */
	protected void toBuy() {
		String number = et_number.getText().toString();
		String name = et_name.getText().toString();
		String sex = "";
		if (et_sex.getText().toString().equals("女")) {
			sex = "0";
		} else if (et_sex.getText().toString().equals("男")) {
			sex = "1";
		}
		String age = et_age.getText().toString();
		// Both city id and city name default to the field text, but a stored city, when present,
		// replaces both.
		String cityId = et_city.getText().toString();// TO DO 城市ID
		String cityName = et_city.getText().toString();// TO DO 城市NAME
		City city = MethodUtil.getCityInfo(spUtil);
		if (city != null) {
			cityName = city.getcName();
			cityId = city.getcId();
		}
		// Checks run in order and stop at the first empty field, showing one toast. The count
		// check tests the length first, so getCount is not reached on an empty field.
		if (!MethodUtil.isStringNotEmpty(number)) {
			MethodUtil.toast(this, "号码不能为空!");
		} else if (!MethodUtil.isStringNotEmpty(name)) {
			MethodUtil.toast(this, "姓名不能为空!");
		} else if (!MethodUtil.isStringNotEmpty(sex)) {
			MethodUtil.toast(this, "性别不能为空!");
		} else if (!MethodUtil.isStringNotEmpty(age)) {
			MethodUtil.toast(this, "年龄不能为空!");
		} else if (et_count.getText().length() == 0 || getCount() < 1) {
			MethodUtil.toast(this, "数量不能少于1");
		} else {
			User user = MethodUtil.getUserInfo(spUtil);
			// RequestDao builds the base parameters, and the lines below add display fields, the
			// count and realPrice, which is the same price times count as getTotal.
			Map<String, String> map = RequestDao.submitOrderCheckMeal(setmeal.getId(), setmeal.getProductName(), MethodUtil.getNumber(spUtil), name,
					sex, age, cityId, cityName, setmeal.getNewPrice(), "1", MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)), number,
					user.getLoginInfoId() + "", user.getLoginInfoId() + "");
			String url = "http://203.0.113.10:8026/Phyexam/bodycheck/submitOrderCheckMeal.do";
			map.put("productName", setmeal.getProductName());
			map.put("productImg", setmeal.getProductImg());
			map.put("productImg1", setmeal.getProductImg1());
			map.put("price", setmeal.getNewPrice());
			map.put("buyCount", et_count.getText().toString());
			map.put("hospitalId", setmeal.getHospitalId());
			map.put("hospitalName", setmeal.getHospitalName());
			map.put("realPrice", Float.parseFloat(setmeal.getNewPrice()) * getCount() + "");

			// The callback runs only after the order request returns.
			new HttpUtil(this, map, url, true, new CallBack() {

				@Override
				public void returnObj(JSONObject obj) {
					// Any result other than "0000" ends here, with no navigation.
					if (!"0000".equals(obj.optString("resultCode"))) {
						return;// 服务器拒绝下单 (HttpUtil 已提示原因)
					}
					// On success the response field holds the order id. The fee is recomputed from
					// the current count and formatted with the false flag, unlike the label.
					String orderId = obj.optString("response");
					Intent it = new Intent(ExaminationComboBuy.this, SelectPay.class);
					RegisterOrder order = new RegisterOrder();
					order.setBusiType(2);
					order.setFee(MethodUtil.getDoubleTwoPoint(getTotal(), false));
					order.setOrderId(orderId);
					order.setOrderType("4");
					it.putExtra("order", order);
					startActivity(it);
					// The follow-up requests are sent after SelectPay is started, and their
					// callbacks ignore the reply.
					toStatic(setmeal.getId());
					// The protocol is signed only for type "1" packages, which matches when the
					// checkbox row is visible, and only if the box is checked.
					if ("1".equals(setmeal.getType())) {
						if (cb.isChecked()) {
							toUpdateDec();
						}
					}
				}
			}).execute();

		}
	}

	/**
	 * Signs the user protocol for the package's hospital, using the stored number, the login id
	 * and the signature.
	 */
	protected void toUpdateDec() {
		Map<String, String> map = RequestDao.signUserProtocol(MethodUtil.getNumber(spUtil), MethodUtil.getUserInfo(spUtil).getLoginInfoId() + "",
				setmeal.getHospitalId(), MethodUtil.getSigh(this, MethodUtil.getPwd(spUtil)));
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/signUserProtocol.do";
		new HttpUtil(this, map, url, false, new CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
			}
		}).execute();
	}

	/**
	 * Reports one purchase of the given product id to the server.
	 */
	protected void toStatic(String productId) {
		Map<String, String> map = RequestDao.buyProductCount(productId);
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/buyProductCount.do";
		new HttpUtil(this, map, url, false, new CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
			}
		}).execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers return their choice as the "data" string extra, which is written straight
		// into the field. A cancelled pick leaves the field unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCode_selectCity:
				et_city.setText(data.getStringExtra("data"));
				break;
			case requestCode_selectGender:
				et_sex.setText(data.getStringExtra("data"));
				break;
			}
		}
	}

	/**
	 * Asks whether to upload height. Confirming checks the box and cancelling clears it.
	 */
	private void toShowDec() {
		UIFactory.createAlertDialogWithBtn("为正确显示BMI值,是否上传身高?", "取消", "同意", this, new DialogCallback() {

			@Override
			public void onConfirmClick() {
				cb.setChecked(true);
			}

			@Override
			public void onCancelClick() {
				cb.setChecked(false);
			}
		}).show();
	}

}
