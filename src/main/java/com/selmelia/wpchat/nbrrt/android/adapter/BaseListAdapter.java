/*
 * Base for menu-style list adapters that share one row layout. getView inflates a new
 * listview_item for every position without reusing convertView, and wraps the row's views in a
 * ViewItem. It then hands the ViewItem to the subclass's setupViewItem and finally picks the
 * button background from the row's position. getItem and getItemId are fixed placeholders, so
 * callers must take row data from the subclass, not from the adapter.
 */
package com.selmelia.wpchat.nbrrt.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;

public abstract class BaseListAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, and by subclasses to start activities from row clicks.
	 */
	protected final Context context;

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public abstract int getCount();

	/**
	 * Called once per getView with a freshly inflated row, so subclasses need not reset state left
	 * by earlier positions.
	 */
	public abstract void setupViewItem(int position, ViewItem viewItem);

	/**
	 * Always returns null, so getItem gives no data for any position.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every position reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root) {
		// Ignores convertView and inflates with a null root, so each call builds a new row and the
		// parent's layout params are not applied while inflating.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_item, null);

		Button btn = (Button) view.findViewById(R.id.btn);
		ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		TextView t1 = (TextView) view.findViewById(R.id.t1);
		TextView unReadNum = (TextView) view.findViewById(R.id.unReadNum);
		TextView t2 = (TextView) view.findViewById(R.id.t2);
		ImageView rightIcon = (ImageView) view.findViewById(R.id.rightIcon);
		ImageView rightIcon2 = (ImageView) view.findViewById(R.id.rightIcon2);
		CheckBox checkbox = (CheckBox) view.findViewById(R.id.checkbox);

		setupViewItem(position, new ViewItem(btn, leftIcon, t1, unReadNum, t2, rightIcon, rightIcon2, checkbox));

		// With one row it gets btn_l_body1. With three rows, position 0 gets btn_l_head, position
		// 2 gets btn_l_bottom and position 1 keeps the layout's default background.
		int listSize = getCount();
		if (listSize == 1) {
			btn.setBackgroundResource(R.drawable.btn_l_body1);
		} else {
			if (position == 0) {
				btn.setBackgroundResource(R.drawable.btn_l_head);
			} else if (position == listSize - 1) {
				btn.setBackgroundResource(R.drawable.btn_l_bottom);
			}
		}
		return view;
	}

	/**
	 * Gives subclasses the row's views by role, not by resource id. The fields are final and set
	 * once per inflated row.
	 */
	public static class ViewItem {
		private final Button button;
		private final ImageView leftIcon;
		private final TextView leftTextView;
		private final TextView unReadNumTextView;
		private final TextView rightTextView;
		private final ImageView rightIcon;
		private final ImageView rightIcon2;
		private final CheckBox checkbox;

		protected ViewItem(Button button, ImageView leftIcon, TextView leftTextView, TextView unReadNumTextView, TextView rightTextView,
				ImageView rightIcon, ImageView rightIcon2, CheckBox checkbox) {
			this.button = button;
			this.leftIcon = leftIcon;
			this.leftTextView = leftTextView;
			this.unReadNumTextView = unReadNumTextView;
			this.rightTextView = rightTextView;
			this.rightIcon = rightIcon;
			this.rightIcon2 = rightIcon2;
			this.checkbox = checkbox;
		}

		public Button getButton() {
			return button;
		}

		public CheckBox getCheckbox() {
			return checkbox;
		}

		public ImageView getLeftIcon() {
			return leftIcon;
		}

		public TextView getLeftTextView() {
			return leftTextView;
		}

		public TextView getUnReadNumTextView() {
			return unReadNumTextView;
		}

		public TextView getRightTextView() {
			return rightTextView;
		}

		public ImageView getRightIcon() {
			return rightIcon;
		}

		public ImageView getRightIcon2() {
			return rightIcon2;
		}
	}

}
