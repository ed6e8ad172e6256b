/*
 * Binds a list of CheckInfo items to rows inflated from check_info_item, reusing recycled rows
 * through a Holder stored in the view tag. Each bind fills the title, preview, time, read count
 * and image, and sets a click that opens CheckInfoDetailActivity with that row's item.
 * notifyDataSetChanged(List) swaps the backing list and redraws.
 */
package com.zalvilio.ehealth.check;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvilio.domain.CheckInfo;
import com.zalvilio.utils.MethodUtil;

import java.util.List;

/**
 * 体检常识列表, 点击进入详情
 */
public class CheckInfoAdapter extends BaseAdapter {

	private Activity context;
	/**
	 * Must not be null, because getCount and getItem call it directly. It is not copied, so
	 * outside changes show on the next redraw.
	 */
	private List<CheckInfo> list;

	public CheckInfoAdapter(Activity context, List<CheckInfo> list) {
		this.context = context;
		this.list = list;
	}

	/** 替换数据并刷新 */
	public void notifyDataSetChanged(List<CheckInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// The child views are looked up only once per new row; later binds read them back from the
		// tag.
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(R.layout.check_info_item, parent, false);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.info_title);
			holder.pre = (TextView) convertView.findViewById(R.id.info_content);
			holder.time = (TextView) convertView.findViewById(R.id.info_time);
			holder.count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.img = (ImageView) convertView.findViewById(R.id.info_pic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final CheckInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.pre.setText(info.getPreContent());
		holder.time.setText(info.getTime());
		holder.count.setText("阅读 " + info.getReadCount());
		MethodUtil.showImage(holder.img, info.getImgUrl());
		// Set again on every bind, because a recycled row would otherwise still open the item it
		// showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MethodUtil.startActivityWithData(context, CheckInfoDetailActivity.class, info);
			}
		});
		return convertView;
	}

	private static class Holder {
		TextView title, pre, time, count;
		ImageView img;
	}
}
