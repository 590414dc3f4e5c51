/*
 * Shows a list of grades, each row holding the grade name above a grid of that grade's subjects,
 * and lets the user pick one subject across all grades. Every row builds its own
 * SubjectGridViewAdapter and passes it the single shared selectedSubjectId. A tap inside any grid
 * comes back through that adapter's callback. The callback stores the new id and redraws every row
 * so the highlight moves. It then reports the id and the combined grade-and-subject name to the
 * outer listener.
 */
package com.selmelia.wpchat.nbrrt.android.adapter.dy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.adapter.MBaseAdapter;
import com.selmelia.wpchat.nbrrt.android.entity.dy.QuestionType;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback2;
import com.selmelia.wpchat.nbrrt.android.view.MyGridView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuestionTypeAdapter extends MBaseAdapter {

    private Context context;
    private List<QuestionType> gradeList;
    /**
     * One id shared by all rows, so at most one subject in the whole list can match it and be
     * highlighted.
     */
    private String selectedSubjectId;
    /**
     * Looked up with each row's grade object; a grade that is missing from the map, or maps to an
     * empty list, gets an empty grid.
     */
    private Map<QuestionType, List<QuestionType>> grade2SubjectMap;
    private Callback2 changeQuestionTypeListener;

    /**
     * @param gradeList
     * @param grade2SubjectMap
     * @param changeQuestionTypeListener callback args: String类型的年级和学科字符串
     */
    public QuestionTypeAdapter(Context context, List<QuestionType> gradeList, String selectedSubjectId,
                               Map<QuestionType, List<QuestionType>> grade2SubjectMap, Callback2 changeQuestionTypeListener) {
        this.context = context;
        this.gradeList = gradeList;
        this.selectedSubjectId = selectedSubjectId;
        this.grade2SubjectMap = grade2SubjectMap;
        this.changeQuestionTypeListener = changeQuestionTypeListener;
    }

    @Override
    public int getCount() {
        return gradeList.size();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Inflates a new row on every call and ignores contentView, so each bind also creates a
        // new nested grid adapter carrying the current selectedSubjectId.
        View view = LayoutInflater.from(context).inflate(R.layout.listview_question_type_item, null);

        TextView gradeText = (TextView) view.findViewById(R.id.gradeText);
        MyGridView subjectSelectGridView = (MyGridView) view.findViewById(R.id.subjectSelectGridView);

        final QuestionType selectGrade = gradeList.get(position);

        gradeText.setText(selectGrade.getName());

        subjectSelectGridView.setAdapter(new SubjectGridViewAdapter(context,
                Validators.isEmpty(grade2SubjectMap.get(selectGrade)) ? new ArrayList<QuestionType>() : grade2SubjectMap.get(selectGrade),
                selectedSubjectId, new Callback2() {

            @Override
            public void callback(Object... objects) {
                // SubjectGridViewAdapter passes the tapped QuestionType as the only argument.
                if (objects[0] != null) {
                    QuestionType selectSubject = (QuestionType) objects[0];

                    // Storing the id before notifyDataSetChanged lets the rebuilt grids clear the
                    // highlight in every other grade and mark only this subject.
                    selectedSubjectId = selectSubject.getId();
                    notifyDataSetChanged();
                    if (null != changeQuestionTypeListener) {
                        // The second argument joins the names with no separator, e.g. grade "G3"
                        // and subject "Math" give "G3Math".
                        changeQuestionTypeListener.callback(selectSubject.getId(), selectGrade.getName() + selectSubject.getName());
                    }
                }
            }

        }));

        return view;
    }

    /**
     * Replaces all three inputs before a single redraw, so rows never pair a new grade list with
     * an old map.
     */
    public void notifyDataSetChanged(List<QuestionType> gradeList, String selectedSubjectId,
                                     Map<QuestionType, List<QuestionType>> grade2SubjectMap) {
        this.gradeList = gradeList;
        this.selectedSubjectId = selectedSubjectId;
        this.grade2SubjectMap = grade2SubjectMap;

        notifyDataSetChanged();
    }

}
