/*
 * Leaves view building to subclasses and reports each position as both item and id.
 */
package com.selmelia.wpchat.nbrrt.android.adapter;

import android.widget.BaseAdapter;

public abstract class MBaseAdapter extends BaseAdapter {

	public long getItemId(int i) {
		return i;
	}

	@Override
	public Object getItem(int i) {
		return i;
	}
}
