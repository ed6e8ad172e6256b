/*
 * Full-screen gallery that shows the photo paths from the photos extra through MyGalleryAdapter.
 * It starts at the position given in the index extra, or 0 when that extra is absent.
 */
package com.zalvilio.ehealth.check;

import android.content.Intent;

import com.zalvilio.ui.MyGallery;
import com.zalvilio.ui.MyGalleryAdapter;

import java.util.ArrayList;

public class BigPictureActivity extends SuperActivity {

	private ArrayList<String> photos;
	private MyGalleryAdapter galleryAdapter;
	private MyGallery gallery;

	@Override
	public String setTitle() {
		return null;
	}

	@Override
	public int setContentLayoutId() {
		return R.layout.activity_big_picture;
	}

	@Override
	public void initBody() {
		Intent intent = getIntent();
		// Any failure here, such as missing extras, is only printed; the gallery is then left
		// without an adapter.
		try {
			photos = intent.getExtras().getStringArrayList("photos");
			gallery = (MyGallery) this.findViewById(R.id.gallery);
			 gallery.setVerticalFadingEdgeEnabled(false);
			 gallery.setHorizontalFadingEdgeEnabled(false);
			galleryAdapter = new MyGalleryAdapter(this, photos);
			gallery.setAdapter(galleryAdapter);
			 gallery.setSelection(intent.getIntExtra("index", 0));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
