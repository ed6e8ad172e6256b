/*
 * Adapts a list of report items for a list view. Each row is inflated from examdetailitem and its
 * five text fields are filled from the item's getters.
 */
package com.zalvilio.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvilio.domain.ExaminationReportItemInfo;
import com.zalvilio.ehealth.check.R;

import java.util.List;

public class ReportItemInfoAdpt extends BaseAdapter {
	private Activity context;
	private List<ExaminationReportItemInfo> list;
	LayoutInflater inflater;
	
	public ReportItemInfoAdpt(Activity context,
			List<ExaminationReportItemInfo> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// The list must not be null, since its size is read directly.
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ignores convertView, so every call inflates a new row. Passing a null root to inflate means
	 * the row's root layout attributes are not applied from a parent.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ExaminationReportItemInfo report = list.get(position);
		inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.examdetailitem, null);
		TextView itemname = (TextView) view.findViewById(R.id.itemname);
		itemname.setText(report.getItemName());

		TextView checkvalue = (TextView) view.findViewById(R.id.checkvalue);
		checkvalue.setText(report.getCheckValue());

		TextView refer = (TextView) view.findViewById(R.id.refer);
		refer.setText(report.getRefer());
		TextView valueinfo = (TextView) view.findViewById(R.id.valueinfo);
		valueinfo.setText(report.getValueInfo());
		
		TextView dw=(TextView) view.findViewById(R.id.dw);
		dw.setText(report.getDw());
		
		return view;

	}
}
