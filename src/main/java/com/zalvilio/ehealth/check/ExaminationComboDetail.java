/*
 * Shows the checkup packages of one hospital, which arrives in the intent under "data", as pages
 * of a ViewPager with a row of radio-button dots. initBody sets up the inflater and views, then
 * getCombos loads the package list. On a non-empty result, initViews inflates one page and adds
 * one dot per package, and initViewPager attaches the adapter and fills the first page. Pages are
 * filled by refreshData when selected; each page's buy button opens ExaminationComboBuy with that
 * package, and its contact row opens ContactDetailActivity with the phone number.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvilio.domain.Hospital;
import com.zalvilio.domain.SetMeal;
import com.zalvilio.http.HttpUtil;
import com.zalvilio.http.HttpUtil.CallBack;
import com.zalvilio.http.RequestDao;
import com.zalvilio.utils.MethodUtil;
import com.zalvilio.utils.MyJsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 体检套餐详情
 * 
 * 
 */
public class ExaminationComboDetail extends SuperActivity {

	private ViewPager viewPager = null;
	private RadioGroup groupPoint = null;

	private List<SetMeal> data;
	private Hospital hospital;

	// layout
	private List<View> listViews = null;
	private LayoutInflater inflater = null;
	private View view = null;

	@Override
	public String setTitle() {
		return hospital.gethName();
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.combo_detail;
	}

	private DisplayImageOptions options;
	/**
	 * Shared builder. Each refreshData call builds options from it with the stub image and with
	 * memory and disk caching.
	 */
	private DisplayImageOptions.Builder builder;

	@Override
	public void initBody() {
		hospital = (Hospital) getIntent().getSerializableExtra("data");
		builder = new DisplayImageOptions.Builder();

		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		viewPager = (ViewPager) this.findViewById(R.id.viewPager);
		groupPoint = (RadioGroup) this.findViewById(R.id.groupPoint);
		// Pages are built only after the request returns, inside its callback.
		getCombos(hospital.gethId());
	}

	private void initViewPager() {
		final TipsPagerAdapter adapter = new TipsPagerAdapter(listViews, data);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Position modulo the page count picks both the dot and the page view. With N
				// pages and position p, dot p % N is checked and that view is refilled with data
				// item p. The refill happens only when that child is a RadioButton.
				int selectedItem = position % listViews.size();
				View v = groupPoint.getChildAt(selectedItem);
				if (v instanceof RadioButton) {
					((RadioButton) v).setChecked(true);
					Log.v("TipsPagerAdapter", String.valueOf(position));
					View itemView = listViews.get(selectedItem);
					SetMeal set = adapter.getData().get(position);
					refreshData(itemView, set);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// The first page is filled explicitly here; other pages are filled in onPageSelected.
		viewPager.setCurrentItem(0);
		refreshData(listViews.get(0), data.get(0));

	}

	/**
	 * Inflates one view per package from the same layout. The dots are added before the adapter is
	 * attached.
	 */
	protected void initViews(int size) {
		listViews = new ArrayList<View>();
		for (int i = 0; i < size; i++) {
			view = inflater.inflate(R.layout.combo_detail_layout, null);
			listViews.add(view);
		}
		initRadioGroup(size);
		initViewPager();
	}

	/**
	 * Binds one package to a page view: its texts, its image and two click handlers. The package
	 * is final so the handlers can capture it.
	 */
	protected void refreshData(View v, final SetMeal set) {
		TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_name.setText(set.getProductName());

		TextView tv_newprice = (TextView) v.findViewById(R.id.tv_newprice);
		tv_newprice.setText("¥" + set.getNewPrice() + "元");
		TextView tv_oldprice = (TextView) v.findViewById(R.id.tv_oldprice);
		tv_oldprice.setText("原价" + set.getOldPrice() + "元");
		// setFlags replaces the paint flags with strike-through alone.
		tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		TextView tv_count = (TextView) v.findViewById(R.id.tv_count);
		tv_count.setText("此套餐已经有" + set.getCount() + "个购买");
		TextView tv_obj = (TextView) v.findViewById(R.id.tv_obj);
		tv_obj.setText("适合对象: ");
		tv_obj.append(set.getProductObject());
		TextView tv_content = (TextView) v.findViewById(R.id.tv_content);
		tv_content.setText("套餐特点: ");
		tv_content.append(set.getProductContent());
		TextView tv_tel = (TextView) v.findViewById(R.id.tv_tel);
		tv_tel.setText("咨询电话: ");
		tv_tel.append(set.getTelephone());
		TextView tv_item = (TextView) v.findViewById(R.id.tv_item);
		tv_item.setText("体检项目:");
		tv_item.append(set.getProductItem());
		ImageView iv_img = (ImageView) v.findViewById(R.id.iv_img);
		options = builder.showStubImage(R.drawable.bg_photo).cacheInMemory().cacheOnDisc().build();
		ImageLoader.getInstance().displayImage(set.getProductImg(), iv_img, options);

		Button btn_buy = (Button) v.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hospital name is stored on the package before it is passed on, because the
				// buy screen sends getHospitalName with the order.
				set.setHospitalName(hospital.gethName());
				MethodUtil.startActivityWithData(ExaminationComboDetail.this, ExaminationComboBuy.class, set);
			}
		});
		View layout_contact = v.findViewById(R.id.layout_contact);
		layout_contact.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the contact screen only when a non-empty phone number exists.
				if (set.getTelephone() != null && set.getTelephone().length() > 0) {
					Intent in = new Intent(ExaminationComboDetail.this, ContactDetailActivity.class);
					in.putExtra("data", set.getTelephone());
					startActivity(in);
				}
			}
		});
	}

	/**
	 * Builds five local sample packages and builds the pages from them without sending a request.
	 */
	private void initDemoData() {
		data = new ArrayList<SetMeal>();
		for (int i = 0; i < 5; i++) {
			SetMeal set = new SetMeal();
			set.setCount(i + 100 + "");
			set.setProductImg("http://203.0.113.20:8010/mdpic/D_1988.jpg");
			set.setNewPrice("300");
			set.setOldPrice("400");
			set.setProductContent("套餐特点");
			set.setProductItem("体检项目");
			set.setProductName("白领体检套餐" + i);
			set.setProductObject("适合对象");
			set.setTelephone("020-88888888\n\n\n\n\n\n\njdfdfdndkfdk\n\ndjf\n\ndjfiefkjkdjk\na");
			data.add(set);
		}
		initViews(data.size());
	}

	/**
	 * Adds pointSize unclickable dots, each 28 px wide with a 10 px left margin, and checks the
	 * first one. A size of zero or less adds nothing.
	 */
	private void initRadioGroup(int pointSize) {
		if (pointSize <= 0) {
			return;
		} else {
			for (int i = 0; i < pointSize; i++) {
				RadioButton radBtn = new RadioButton(this);
				radBtn.setClickable(false);
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(28, RadioGroup.LayoutParams.WRAP_CONTENT);
				radBtn.setButtonDrawable(R.drawable.page_control_sel);
				params.setMargins(10, 0, 0, 0);
				groupPoint.addView(radBtn, params);
			}
			View v = groupPoint.getChildAt(0);
			((RadioButton) v).setChecked(true);
		}
	}

	private void getCombos(String hospitalId) {
		Map<String, String> map = RequestDao.getProductInfo(hospitalId);
		String url = "http://203.0.113.10:8026/Phyexam/bodycheck/getProductInfo.do";
		new HttpUtil(this, map, url, true, new CallBack() {

			@Override
			public void returnObj(JSONObject obj) {
				// The response is converted into the package list. A null or empty list builds no
				// pages.
				data = MyJsonObject.toJaveList(obj, SetMeal.class);
				if (MethodUtil.isListNotNull(data)) {
					initViews(data.size());
				}
			}
		}).execute();
	}

}
