/*
 * Reads and replaces the logged-in account's chosen Q&A subjects by posting to the web server's
 * dyapi endpoints and turning the JSON reply into a Result. Both methods send accountId and build
 * the URL from the user's website config. A reply counts as success only when its "success" value
 * reads as "1". Exceptions raised by the request or the parsing become a failed Result with fixed
 * text rather than propagating. Neither method keeps state, so calls may come in any order.
 */
package com.selmelia.wpchat.nbrrt.android.model.https;

import android.util.Log;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.SubjectDy;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubjectHttpsModel {

    /**
     * 获取用户所选答疑课程
     *
     * @param loginedUser
     * @return
     */
    public static Result<ArrayList<SubjectDy>> getSelectedSubjects(LoginedUser loginedUser) {

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        Result<ArrayList<SubjectDy>> result;
        try {
            String retStr = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getWebServerUrl() + "/dyapi/getSelectedSubjects.htm", paramsMap,
                    loginedUser.getAccountId());
            Log.d("wpchat", retStr);
            // An empty body is read as "no subjects chosen": success with a null list, not an
            // empty one, so callers must check the value before iterating.
            if ("".equals(retStr)) {
                result = new Result<ArrayList<SubjectDy>>(true, "未选择学科", null);
            } else {
                JSONObject retObj = new JSONObject(retStr);
                // org.json getString also turns a numeric 1 into "1", so either form counts as
                // success; a reply with no "success" key throws and falls into the catch.
                if (!"1".equals(retObj.getString("success"))) {
                    result = new Result<ArrayList<SubjectDy>>(false, retObj.getString("message"));
                } else {
                    JSONArray qaTeacherSubjetObjs = retObj.getJSONArray("qaTeacherSubjets");
                    ArrayList<SubjectDy> qaTeacherSubjetList = new ArrayList<SubjectDy>();
                    int n = qaTeacherSubjetObjs.length();
                    // Only subjectId is copied from each element; a reply with three elements
                    // yields three SubjectDy objects in reply order.
                    for (int i = 0; i < n; i++) {
                        JSONObject qaTeacherSubjetObj = qaTeacherSubjetObjs.getJSONObject(i);
                        SubjectDy subjectDy = new SubjectDy();
                        subjectDy.setSubjectId(qaTeacherSubjetObj.getString("subjectId"));
                        qaTeacherSubjetList.add(subjectDy);
                    }
                    result = new Result<ArrayList<SubjectDy>>(true, retObj.getString("message"), qaTeacherSubjetList);
                }
            }
        } catch (Exception e) {
            Log.e("wpchat", "请求获取教师科目getSelectedSubjects异常");
            result = new Result<ArrayList<SubjectDy>>(false, "请求异常");
        }

        return result;
    }


    /**
     * 选择答疑课程
     *
     * @param loginedUser
     * @param selCoursesList
     * @return
     */
    public static Result<Object> insertSubjects(LoginedUser loginedUser, ArrayList<SubjectDy> selCoursesList) {
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        StringBuilder sb = new StringBuilder();
        for (SubjectDy sd : selCoursesList) {
            sb.append(sd.getSubjectId()).append(",");
        }
        // Removes the trailing comma, giving "a,b,c" for three ids; an empty list sends empty
        // subjectIds, which clears the selection.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        String subjectIds = sb.toString();
        paramsMap.put("subjectIds", subjectIds);

        Result<Object> result;
        try {
            // 发送请求
            String retStr = HttpUtils.requestURLPost(
                    loginedUser.getWebsiteConfig().getWebServerUrl() + "/dyapi/insertSelectedSubjects.htm", paramsMap,
                    loginedUser.getAccountId());
            Log.d("wpchat", retStr);
            // 解析返回结果
            JSONObject retObj = new JSONObject(retStr);
            if (!"1".equals(retObj.getString("success"))) {
                result = new Result<Object>(false, retObj.getString("message"));
            } else {
                result = new Result<Object>(true, retObj.getString("message"));
            }
        } catch (Exception e) {
            Log.e("wpchat",  " 插入答疑课程insertSubjects异常");
            result = new Result<Object>(false, "插入答疑课程异常");
        }
        return result;
    }


}
