/*
 * Turns a list of UPloadQuoto items into rows showing a name and a logo; tapping a row opens
 * ExaminationReportQuotaUploadActivity with that item. The list is held, not copied, so clear and
 * addItems change the caller's list too.
 */
package com.zalvilio.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.domain.UPloadQuoto;
import com.zalvilio.ehealth.check.ExaminationReportQuotaUploadActivity;
import com.zalvilio.ehealth.check.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class KeyInfoAdpt extends BaseAdapter
{

	LayoutInflater inflater;

	private List<UPloadQuoto> list;

	private Activity context;
	private DisplayImageOptions.Builder builder;

	private DisplayImageOptions options;

	public KeyInfoAdpt(Activity context, List<UPloadQuoto> list)
	{
		this.context = context;
		this.list = list;
		builder = new DisplayImageOptions.Builder();
		// Missing or still-loading images show ico_add; loaded images are cached in memory and on
		// disk.
		options = builder.showStubImage(R.drawable.ico_add).cacheInMemory().cacheOnDisc().build();
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final UPloadQuoto report = list.get(position);
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.keyinfo_item, null);
		TextView itemname = (TextView) view.findViewById(R.id.tv_keyinfo);
		itemname.setText(report.getItemName());
		ImageView pic = (ImageView) view.findViewById(R.id.layoutpic);
		// A null or empty logo URL skips the loader and sets the same placeholder as the
		// background.
		if (report.getLogoImg() != null && report.getLogoImg().length() > 0)
		{
			ImageLoader.getInstance().displayImage(report.getLogoImg(), pic,
					options);
		}
		else
		{
			pic.setBackgroundResource(R.drawable.ico_add);
		}

		view.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(context, ExaminationReportQuotaUploadActivity.class);
				// putExtra accepts the item only because UPloadQuoto is Serializable or
				// Parcelable.
				intent.putExtra("quota", report);
				context.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Neither clear nor addItems notifies observers, so callers must call notifyDataSetChanged for
	 * the list to refresh.
	 */
	public void clear()
	{
		list.clear();
	}

	public void addItems(List<UPloadQuoto> list)
	{
		this.list.addAll(list);
	}

	/**
	 * Disabling every position turns off the list's own item clicks; taps reach the listener set
	 * on each row instead.
	 */
	public boolean isEnabled(int position)
	{
		return false;
	}

}
