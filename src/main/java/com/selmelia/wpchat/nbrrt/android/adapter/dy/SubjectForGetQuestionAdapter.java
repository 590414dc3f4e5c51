/*
 * Shows subject items as icon-and-name cells and reports a tapped cell's id and name to a
 * callback. Views are reused when the grid offers one, and the click listener is set again on
 * every bind.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.entity.dy.SubjectItem;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;

import java.util.List;

public class SubjectForGetQuestionAdapter extends BaseAdapter {

    private final List<SubjectItem> subjectItemList;
    private final Context context;
    private final Callback2 callback2;

    public SubjectForGetQuestionAdapter(List<SubjectItem> subjectItemList, Context context, Callback2 callback2) {
        this.subjectItemList = subjectItemList;
        this.context = context;
        this.callback2 = callback2;
    }

    @Override
    public int getCount() {
        return subjectItemList.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is provided; the callback receives the id and name directly
        // from the list entry.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses the recycled cell when one is given and inflates a new one only on first use.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.gridview_subject_item, null);
        }
        final SubjectItem subjectItem = subjectItemList.get(position);
        ImageView subjectIconImageView = (ImageView) view.findViewById(R.id.subjectIconImageView);
        subjectIconImageView.setImageResource(subjectItem.getIcon());
        TextView subjectNameTextView = (TextView) view.findViewById(R.id.subjectNameTextView);
        subjectNameTextView.setText(subjectItem.getName());
        // Setting the listener on every bind replaces the one from the cell's previous position,
        // so a recycled cell reports its current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SubjectForGetQuestionAdapter.this.callback2 != null) {
                    // The callback receives two arguments in this order: the subject id, then the
                    // subject name.
                    callback2.callback(subjectItem.getId(), subjectItem.getName());
                }
            }
        });
        return view;
    }
}
