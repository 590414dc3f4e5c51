/*
 * Shows an array of drawable resource ids as images, creating a new ImageView for each position
 * with that id set both as its image and as its tag; items and ids are reported as the position.
 */
package com.selmelia.wpchat.nbrrt.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	private final Context context;

	private Integer[] currentImageIds = new Integer[]{};

	public ImageAdapter(Context context, Integer[] currentImageIds) {
		super();
		this.context = context;
		this.currentImageIds = currentImageIds;
	}

	public int getCount() {
		return currentImageIds.length;
	}

	public Object getItem(int i) {
		return i;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(currentImageIds[i]);
		imageView.setTag(currentImageIds[i]);
		return imageView;
	}

	public Integer[] getCurrentImageIds() {
		return currentImageIds;
	}

	/**
	 * Only swaps the array reference; no change notification is sent here.
	 */
	public void setCurrentImageIds(Integer[] currentImageIds) {
		this.currentImageIds = currentImageIds;
	}

}
