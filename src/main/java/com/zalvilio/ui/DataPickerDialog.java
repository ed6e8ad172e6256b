/*
 * Dialog with a date picker. OK writes the chosen date into the EditText given to the constructor
 * as year-month-day, and Cancel clears that field.
 */
package com.zalvilio.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.zalvilio.ehealth.check.R;

public class DataPickerDialog extends Dialog{
	private Button ok;
	private DatePicker datep;
	private EditText et;
	public DataPickerDialog(Context context,EditText editText) {
		super(context);
		this.et=editText;
		this.setTitle("日期选择");
		

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The findViewById lookups below need this layout to be set first. onCreate runs when the
		// dialog is first shown.
		setContentView(R.layout.datapickerdialog);
		datep=(DatePicker)findViewById(R.id.datePicker1);
		ok=(Button)findViewById(R.id.sure);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getMonth is zero-based, hence the +1. Month and day are padded to two digits, so
				// month index 2 and day 5 give "-03-05". The year is not padded.
				et.setText(
						 new StringBuilder().append(datep.getYear()).append("-")
				           .append(datep.getMonth() + 1<10?"0"+(datep.getMonth() + 1):datep.getMonth() + 1).append("-")
				           .append((datep.getDayOfMonth() < 10) ? "0" + datep.getDayOfMonth() : datep.getDayOfMonth()).toString());
				DataPickerDialog.this.dismiss();
			}
			           
		});
		Button cancel=(Button)findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel empties the field instead of keeping its earlier text.
				et.setText(null);
				DataPickerDialog.this.dismiss();
				
			}
		});
	}
}
