/*
 * Shows the contact text from the data extra beneath a fixed heading.
 */
package com.zalvilio.ehealth.check;

import android.widget.TextView;

public class ContactDetailActivity extends SuperActivity {

	private TextView tv_contact;

	@Override
	public String setTitle() {
		return "联系方式";
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.contact_detail;
	}

	@Override
	public void initBody() {
		tv_contact = (TextView) findViewById(R.id.tv_contact);
		String content = getIntent().getStringExtra("data");
		if (content != null) {
			// Turns each carriage return into a newline, so a \r\n pair becomes two newlines, that
			// is, a blank line.
			content = content.replaceAll("\r", "\n");
			tv_contact.setText("咨询方式：\n" + content);
		}
	}
}
