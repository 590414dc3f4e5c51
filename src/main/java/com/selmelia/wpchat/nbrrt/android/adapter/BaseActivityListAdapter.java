/*
 * Fills the rows built by BaseListAdapter from a list of menu entries, choosing the behaviour by
 * each entry's runtime type. ActivityMenuDto rows show a name and start an activity when tapped,
 * passing the entry's optional Bundle. SelectionMenuDto rows show an account's real name with a
 * checkbox, and tapping the row toggles it. SelectionAndActivityMenuDto rows show the name and a
 * checkbox but start an activity when tapped. For both checkbox types, the checkbox state is
 * written back into the entry, so the list itself holds the current selection.
 */
package com.selmelia.wpchat.nbrrt.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selmelia.wpchat.nbrrt.android.entity.basemenu.ActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.BaseMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionAndActivityMenuDto;
import com.selmelia.wpchat.nbrrt.android.entity.basemenu.SelectionMenuDto;

import java.util.List;

public class BaseActivityListAdapter extends BaseListAdapter {
	
	/**
	 * Kept by reference, so getCount follows later changes to the caller's list once the adapter
	 * is told to refresh.
	 */
	private final List<BaseMenuDto> menuList;
	
	public BaseActivityListAdapter(final Context context, List<BaseMenuDto> menuList) {
		super(context);
		// A null list is rejected up front so getCount and setupViewItem never meet it.
		if (menuList == null)
			throw new NullPointerException("menuList is null");
		this.menuList = menuList;
	}

	@Override
	public int getCount() {
		return menuList.size();
	}
	
	@Override
	public void setupViewItem(int position, ViewItem viewItem) {
		// Entries of any other type leave the inflated row as it is, with no text and no
		// listeners.
		final BaseMenuDto temp = menuList.get(position);
		
		if(temp instanceof ActivityMenuDto){
			final ActivityMenuDto dto = (ActivityMenuDto) temp;
			viewItem.getLeftTextView().setText(dto.getName());

			viewItem.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, dto.getActivityClass());
					// Extras are added only when the entry carries a Bundle.
					if(dto.getBundle() != null){
						intent.putExtras(dto.getBundle());
					}
					context.startActivity(intent);
				}
			});
		}else if(temp instanceof SelectionMenuDto){
			final SelectionMenuDto dto = (SelectionMenuDto) temp;
			viewItem.getLeftTextView().setText(dto.getAccount().getRealName());
			viewItem.getRightIcon().setVisibility(View.INVISIBLE);
			
			final CheckBox checkbox = viewItem.getCheckbox();
			checkbox.setVisibility(View.VISIBLE);
			// The row is freshly inflated, so the checkbox has no listener yet and setting its
			// state here does not write back to the entry.
			checkbox.setChecked(dto.isChecked());
			viewItem.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Delegates the row tap to the checkbox, which flips its state and triggers
					// the listener below.
					checkbox.performClick();
				}
			});
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					dto.setChecked(isChecked);
				}
			});
		}else if(temp instanceof SelectionAndActivityMenuDto){
			final SelectionAndActivityMenuDto dto = (SelectionAndActivityMenuDto) temp;
			viewItem.getLeftTextView().setText(dto.getAccount().getRealName());
			viewItem.getRightIcon().setVisibility(View.INVISIBLE);
			
			final CheckBox checkbox = viewItem.getCheckbox();
			checkbox.setVisibility(View.VISIBLE);
			viewItem.getButton().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, dto.getActivityClass());
					if(dto.getBundle() != null){
						intent.putExtras(dto.getBundle());
					}
					context.startActivity(intent);
				}
			});
			checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					dto.setChecked(isChecked);
				}
			});
			// Set after the listener is attached, so a checked entry causes the listener to write
			// the same value back into it.
			checkbox.setChecked(dto.isChecked());
		}
	}

}
