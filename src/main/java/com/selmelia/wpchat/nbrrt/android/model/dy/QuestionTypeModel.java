/*
 * Builds grade-to-subject maps from the question types stored locally, grouping them by level
 * code, and keeps the last map built in a shared static field. Both getters read the database
 * first. If it is empty, they start GetQuestionTypeTask and return the current field at once, and
 * the task's success callback rebuilds the field later, so a first call may get an earlier or
 * empty map. The builders rewrite level codes in place on the objects they group, splitting each
 * code into a grade half and a subject half. getGradeAndSubjectMap instead prefixes subject names
 * with grade names and indexes every type by id.
 */
package com.selmelia.wpchat.nbrrt.android.model.dy;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskFailCallback;
import com.selmelia.andframe.bigapple.asynctask.callback.AsyncTaskSuccessCallback;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2.GetQuestionTypeTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionTypeDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.QuestionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuestionTypeModel {

    /**
     * Holds the last map built by either getter. Each getter overwrites it, so one replaces what
     * the other built, and the removal in getGrade2SubjectMapNotAll edits this shared map itself.
     */
    private static volatile Map<QuestionType, List<QuestionType>> grade2SubjectMap = new LinkedHashMap<QuestionType, List<QuestionType>>();

    /**
     * 加载所有科目列表
     * 
     * @param context
     * @param loginedUser
     * @return
     */
    public static Map<QuestionType, List<QuestionType>> getAllGrade2SubjectMap(final Context context,
            LoginedUser loginedUser) {
        QuestionTypeDao questionTypeDao = new QuestionTypeDao(context);
        List<QuestionType> questionTypeList = questionTypeDao.getAllQuestionTypes();
        if (Validators.isEmpty(questionTypeList)) {
            GetQuestionTypeTask getQuestionSubjectTask = new GetQuestionTypeTask(context, false);
            getQuestionSubjectTask
                    .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                        @Override
                        public void successCallback(Result<String> result) {
                            // Rebuilds from the database once the fetch succeeds, and may set the
                            // field to null if nothing is stored then.
                            grade2SubjectMap = getAllQuestionTypeMap(context);
                        }
                    });

            getQuestionSubjectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                @Override
                public void failCallback(Result<String> result) {
                }
            });

            getQuestionSubjectTask.execute(loginedUser);

        } else {
            grade2SubjectMap = getAllQuestionTypeMap(context);
        }

        // On the fetch path, this is the value the field held before the call, not the fetched
        // data.
        return grade2SubjectMap;
    }

    public static Map<QuestionType, List<QuestionType>> getGrade2SubjectMapNotAll(
            final Context context, LoginedUser loginedUser) {
        QuestionTypeDao questionTypeDao = new QuestionTypeDao(context);
        List<QuestionType> questionTypeList = questionTypeDao.getAllQuestionTypes();
        if (Validators.isEmpty(questionTypeList)) {
            GetQuestionTypeTask getQuestionSubjectTask = new GetQuestionTypeTask(context, false);
            getQuestionSubjectTask
                    .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback<String>() {

                        @Override
                        public void successCallback(Result<String> result) {
                            grade2SubjectMap = getQuestionTypeMapNotAll(context);
                        }
                    });

            getQuestionSubjectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback<String>() {

                @Override
                public void failCallback(Result<String> result) {
                }
            });

            getQuestionSubjectTask.execute(loginedUser);

        } else {
            grade2SubjectMap = getQuestionTypeMapNotAll(context);
        }

        // A loader may have stored null (no question types); callers take null as still loading.
        if (grade2SubjectMap == null) {
            return null;
        }

        // 移除第一个级别码以000000结尾的年级
        for (Iterator<Map.Entry<QuestionType, List<QuestionType>>> ite = grade2SubjectMap.entrySet()
                .iterator(); ite.hasNext();) {
            Map.Entry<QuestionType, List<QuestionType>> questionTypeEntry = ite.next();
            QuestionType questionType = questionTypeEntry.getKey();
            // After a builder runs, grade keys hold only the first half of their code, so this
            // matches a grade whose first half itself ends in 000000. The break removes at most
            // one entry.
            if (questionType.getLevelCode().endsWith("000000")) {
                ite.remove();
                break;
            }
        }

        return grade2SubjectMap;

    }

    /**
     * 获取所有年级和所有科目的map
     * 
     * @param context
     * @return
     */
    public static Map<QuestionType, List<QuestionType>> getAllQuestionTypeMap(Context context) {
        QuestionTypeDao questionTypeDao = new QuestionTypeDao(context);
        List<QuestionType> questionTypeList = questionTypeDao.getAllQuestionTypes();

        if (Validators.isEmpty(questionTypeList)) {
            return null;
        }

        List<QuestionType> gradeList = new ArrayList<QuestionType>();
        Map<QuestionType, List<QuestionType>> grade2SubjectMap = new LinkedHashMap<QuestionType, List<QuestionType>>();
        for (QuestionType questionType : questionTypeList) {
            // A grade is any type whose code ends in 000000. For 000001000000, the first half is
            // 000001, and its last digit 1 is the grade's list position. List.add throws
            // IndexOutOfBoundsException when that digit exceeds the number of grades already
            // placed, so grades must arrive in an order such as 0 then 1.
            if (questionType.getLevelCode().endsWith("000000")) {
                String startStr = questionType.getLevelCode().substring(0,
                        questionType.getLevelCode().length() / 2);
                char c = startStr.charAt(startStr.length() - 1);
                int index = Integer.parseInt(String.valueOf(c));
                gradeList.add(index, questionType);
            }
        }

        for (QuestionType grade : gradeList) {
            String startStr = grade.getLevelCode().substring(0, grade.getLevelCode().length() / 2);
            List<QuestionType> subjectList = new ArrayList<QuestionType>();
            for (QuestionType subject : questionTypeList) {
                // A subject is any other type whose code starts with the grade's first half. Its
                // code is cut to the second half in place, so 000001000003 under grade 000001
                // becomes 000003.
                if (subject.getLevelCode().startsWith(startStr) && !subject.equals(grade)) {
                    subject.setLevelCode(subject.getLevelCode().substring(
                            subject.getLevelCode().length() / 2, subject.getLevelCode().length()));
                    subjectList.add(subject);
                }
            }
            // A grade with no subjects gets one subject entry that copies its id and name and
            // takes the second half of its code, such as 000000.
            if (Validators.isEmpty(subjectList)) {
                QuestionType subject = new QuestionType();
                subject.setId(grade.getId());
                subject.setLevelCode(grade.getLevelCode().substring(
                        grade.getLevelCode().length() / 2, grade.getLevelCode().length()));
                subject.setName(grade.getName());
                subjectList.add(subject);
            }
            // Done after the subject steps, so the substring above still saw the full grade code.
            // The key ends up as, for example, 000001.
            grade.setLevelCode(startStr);

            // LinkedHashMap keeps the keys in gradeList order, which is the order of the position
            // digit.
            grade2SubjectMap.put(grade, subjectList);
        }
        return grade2SubjectMap;
    }

    public static Map<QuestionType, List<QuestionType>> getQuestionTypeMapNotAll(Context context) {
        QuestionTypeDao questionTypeDao = new QuestionTypeDao(context);
        // Same grouping as getAllQuestionTypeMap, applied to the list from
        // getQuestionTypesNotIncludeAll.
        List<QuestionType> questionTypeList = questionTypeDao.getQuestionTypesNotIncludeAll();

        if (Validators.isEmpty(questionTypeList)) {
            return null;
        }

        List<QuestionType> gradeList = new ArrayList<QuestionType>();
        Map<QuestionType, List<QuestionType>> grade2SubjectMap = new LinkedHashMap<QuestionType, List<QuestionType>>();
        for (QuestionType questionType : questionTypeList) {
            if (questionType.getLevelCode().endsWith("000000")) {
                String startStr = questionType.getLevelCode().substring(0,
                        questionType.getLevelCode().length() / 2);
                char c = startStr.charAt(startStr.length() - 1);
                int index = Integer.parseInt(String.valueOf(c));
                gradeList.add(index, questionType);
            }
        }

        for (QuestionType grade : gradeList) {
            String startStr = grade.getLevelCode().substring(0, grade.getLevelCode().length() / 2);
            List<QuestionType> subjectList = new ArrayList<QuestionType>();
            for (QuestionType subject : questionTypeList) {
                if (subject.getLevelCode().startsWith(startStr) && !subject.equals(grade)) {
                    subject.setLevelCode(subject.getLevelCode().substring(
                            subject.getLevelCode().length() / 2, subject.getLevelCode().length()));
                    subjectList.add(subject);
                }
            }
            if (Validators.isEmpty(subjectList)) {
                QuestionType subject = new QuestionType();
                subject.setId(grade.getId());
                subject.setLevelCode(grade.getLevelCode().substring(
                        grade.getLevelCode().length() / 2, grade.getLevelCode().length()));
                subject.setName(grade.getName());
                subjectList.add(subject);
            }
            grade.setLevelCode(startStr);

            grade2SubjectMap.put(grade, subjectList);
        }
        return grade2SubjectMap;
    }

    /**
     * 获取id到年级科目的map，科目名前加上年级名
     * 
     * @param context
     * @return
     */
    public static Map<String, QuestionType> getGradeAndSubjectMap(Context context) {
        QuestionTypeDao questionTypeDao = new QuestionTypeDao(context);
        List<QuestionType> questionTypeList = questionTypeDao.getAllQuestionTypes();

        List<QuestionType> gradeList = new ArrayList<QuestionType>();
        // An empty list gives an empty map. The same position rule for grades applies here.
        for (QuestionType questionType : questionTypeList) {
            if (questionType.getLevelCode().endsWith("000000")) {
                String startStr = questionType.getLevelCode().substring(0,
                        questionType.getLevelCode().length() / 2);
                char c = startStr.charAt(startStr.length() - 1);
                int index = Integer.parseInt(String.valueOf(c));
                gradeList.add(index, questionType);
            }
        }

        for (QuestionType grade : gradeList) {
            String startStr = grade.getLevelCode().substring(0, grade.getLevelCode().length() / 2);
            for (QuestionType subject : questionTypeList) {
                if (subject.getLevelCode().startsWith(startStr) && !subject.equals(grade)) {
                    // Prefixes the grade name directly, so grade Grade 1 and subject Math give
                    // Grade 1Math. Level codes stay whole, and the objects are changed in place.
                    subject.setName(grade.getName() + subject.getName());
                }
            }

        }

        Map<String, QuestionType> id2QuestionTypeMap = new HashMap<String, QuestionType>();
        for (QuestionType questionType : questionTypeList) {
            // Grades are included alongside subjects. If two types share an id, the later one in
            // the list wins.
            id2QuestionTypeMap.put(questionType.getId(), questionType);
        }

        return id2QuestionTypeMap;
    }
}
