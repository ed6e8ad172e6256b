/*
 * Feeds a Gallery with image views decoded from a list of file paths, decoding one bitmap per
 * getView call.
 */
package com.zalvilio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.zalvilio.utils.ImageCompress;

import java.util.ArrayList;

public class MyGalleryAdapter extends BaseAdapter
{
	private Context context;
	ArrayList<String> photos;

	/**
	 * Replaces the list without notifying observers, so callers must call notifyDataSetChanged.
	 */
	public void setPhotos(ArrayList<String> photos)
	{
		this.photos = photos;
	}

	public MyGalleryAdapter(Context context, ArrayList<String> photos)
	{
		this.context = context;
		this.photos = photos;
	}

	@Override
	public int getCount()
	{
		return photos.size();
	}

	@Override
	public Object getItem(int index)
	{
		return null;
	}

	@Override
	public long getItemId(int index)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Bitmap bmp = null;
		MyImageView im = null;
		try
		{
			// If decoding with 1500 and 900 throws, or returns null so that getWidth throws, the
			// catch returns an empty 0-by-0 view, so the Gallery never receives null.
			bmp = ImageCompress.readBitmapAutoSize(photos.get(position), 1500,
					900);
			im = new MyImageView(context, bmp.getWidth(), bmp.getHeight());
			im.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));// 定义显示视图对象的显示风格
			im.setImageBitmap(bmp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			im = new MyImageView(context, 0, 0);// 图片读不出时显示空白页, 不返回null
		}
		return im;
	}
}
