/*
 * Lays out one grade's subjects as buttons in a grid, four per row, highlighting the button whose
 * id equals the selected id. A tap on an unselected button moves the highlight here and passes the
 * tapped QuestionType to the listener. The parent QuestionTypeAdapter then rebuilds all grids with
 * the new id.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.dy.QuestionType;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.util.ContextUtils;

import java.util.List;

public class SubjectGridViewAdapter extends MBaseAdapter {

    private Context context;
    private List<QuestionType> subjectList;
    private String selectedSubjectId;
    private final Callback2 changeSubjectListener;

    /**
     * The list and listener passed here are stored as subjectList and changeSubjectListener.
     */
    public SubjectGridViewAdapter(Context context, List<QuestionType> gradeList, String selectedSubjectId, Callback2 changeGradeListener) {
        this.context = context;
        this.subjectList = gradeList;
        this.selectedSubjectId = selectedSubjectId;
        this.changeSubjectListener = changeGradeListener;
    }

    @Override
    public int getCount() {
        return subjectList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.grade_and_subject_item, null);

        final Button subjectBtn = (Button) view.findViewById(R.id.subjectBtn);

        final QuestionType subject = subjectList.get(position);

        subjectBtn.setText(subject.getName());

        // Compares ids with equals on the subject's id, so every subject must have a non-null id;
        // a null selectedSubjectId simply leaves every button unhighlighted.
        if (subject.getId().equals(selectedSubjectId)) {
            subjectBtn.setBackgroundResource(R.drawable.btn_list_xk_sel);
            subjectBtn.setTextColor(context.getResources().getColor(R.color.color_white));
        } else {
            subjectBtn.setBackgroundResource(R.drawable.btn_list_xk);
            subjectBtn.setTextColor(context.getResources().getColor(R.color.color_black_gray));
        }

        subjectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the button that is already selected does nothing and does not notify the
                // listener.
                if (!subject.getId().equals(selectedSubjectId)) {
                    selectedSubjectId = subject.getId();
                    notifyDataSetChanged();

                    if (null != changeSubjectListener) {
                        // The listener receives the whole QuestionType object as its single
                        // argument.
                        changeSubjectListener.callback(subject);
                    }
                }
            }
        });

        // The context must be an Activity, because it is cast here to read the display width.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Splits the screen width over four columns after removing three 12dp and two 10dp gaps.
        // For example, if 12dp is 36px and 10dp is 30px on a 1080px screen, the width is (1080 -
        // 168) / 4 = 228px, with a height of 30dp.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams((width - (ContextUtils.dip2px(12, context) * 3 + ContextUtils.dip2px(10, context) * 2)) / 4,
                ContextUtils.dip2px(30, context));
        view.setLayoutParams(param);

        return view;
    }

}
