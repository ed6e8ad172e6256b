/*
 * Offers two tappable rows and returns the chosen gender as the "data" string extra with
 * RESULT_OK, closing right after the tap.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;
import android.view.View;

/**
 * 选择性别界面
 * */
public class SelectGender extends SuperActivity {
	private View layout_male;
	private View layout_female;
	
	@Override
	public String setTitle() {
		return "选择性别";
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.select_sex;
	}

	@Override
	public void initBody() {
		
		layout_male=findViewById(R.id.layout_male);
		layout_female=findViewById(R.id.layout_female);
		
		layout_male.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each row returns a fixed string, so the caller reads the choice from "data"
				// alone.
				Intent data=new Intent();
				data.putExtra("data", "男");
				setResult(RESULT_OK, data);
				finish();
			}
		});
		layout_female.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data=new Intent();
				data.putExtra("data", "女");
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
