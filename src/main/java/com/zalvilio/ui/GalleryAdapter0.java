/*
 * Gallery adapter that shows each ExaminationReport's hospital image, or one add-button tile when
 * it starts with an empty list. showType picks the mode. The constructor sets it, and addItems
 * recomputes it: 0 draws the placeholder drawable, 1 loads URLs through ImageLoader with a stub
 * image and caching.
 */
package com.zalvilio.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zalvilio.domain.ExaminationReport;
import com.zalvilio.ehealth.check.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter0 extends BaseAdapter {
	private Context myContext;
	private Gallery mGallery;
	/**
	 * 0 means draw the add tile, 1 means load each report's image.
	 */
	private int showType;
	// 保存报告的list
	private List<ExaminationReport> imagePathList;
	private DisplayImageOptions options;
	private DisplayImageOptions.Builder builder;
	public GalleryAdapter0(Context context, Gallery gallery,
			List<ExaminationReport> imagePathList) {
		this.imagePathList = imagePathList;
		this.myContext = context;
		this.mGallery = gallery;
		
		builder=new DisplayImageOptions.Builder();
		options=builder.showStubImage(R.drawable.btn_book_add)         
				.cacheInMemory()
				.cacheOnDisc()
				.build();
		
		
		// An empty list is replaced by a private one-element list holding a blank report, so
		// getCount is 1. Items later added to the caller's list do not appear here.
		if (imagePathList.size() == 0) {

			List<ExaminationReport> placeholder = new ArrayList<ExaminationReport>();
			placeholder.add(new ExaminationReport());
			this.imagePathList = placeholder;

			showType = 0;
		} else {
			this.imagePathList = imagePathList;
			showType = 1;
		}
	}

	@Override
	public int getCount() {

		return imagePathList.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the contents in place, which also changes the caller's list when it is the same
	 * object. It does not notify, and recomputes showType.
	 */
	public void addItems(List<ExaminationReport> list) {
		if (list != null) {
			list = new ArrayList<ExaminationReport>(list);// 先复制, 传入的就是imagePathList时clear不会把它清空
			imagePathList.clear();
			imagePathList.addAll(list);
			// Because addItems recomputes showType, loading real reports after an empty start
			// switches from the add tile to images.
			showType = imagePathList.isEmpty() ? 0 : 1;

		}

	}

	/**
	 * Swaps the reference but keeps showType, so after an empty start every item still draws the
	 * add tile.
	 */
	public void notifyDataSetChanged(List<ExaminationReport> list) {
		imagePathList = list;
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String url = imagePathList.get(position).getHospitalImg();

		// A new ImageView is built on every call, and convertView is not reused.
		ImageView imageView = new ImageView(myContext);
		imageView.setTag(url);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.WRAP_CONTENT,
				Gallery.LayoutParams.WRAP_CONTENT));

		if (showType == 0) {
			imageView.setBackgroundResource(R.drawable.btn_book_add);
		} else {
			 // A null or empty URL leaves the tile blank.
			 if (url != null && url.length() > 0) {
				ImageLoader.getInstance().displayImage(url, imageView, options);
			 }
		}

		return imageView;
	}

}
