/*
 * Fetches every question type for the logged-in account over HTTP POST and stores them locally.
 * onHttpRequest posts the account id to the web server's question-type endpoint and parses the
 * JSON reply. It builds one QuestionType per array entry and hands the whole list to
 * QuestionTypeDao in a single call. The Result carries only success or a message, never the list
 * itself.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionTypeDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.QuestionType;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetQuestionTypeTask extends MAbstractTask<String>{

    public GetQuestionTypeTask(Context context, boolean isShow){
        super(context, isShow);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params){
        LoginedUser loginedUser = (LoginedUser)params[0];
        String accountId = loginedUser.getAccountId();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", accountId);

        Result<String> result;
        try{
            // The URL is the configured web server base plus a fixed path. accountId goes both
            // into the form fields and as the third argument to requestURLPost.
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/getAllQaQuesionType.htm",
                    paramsMap, accountId);
            LogUtils.debug(retStr);
            if(!Validators.isEmpty(retStr)){
                JSONObject retObj = new JSONObject(retStr);
                // Success requires the success field to equal the string "1". A missing field
                // makes getString throw, which ends in the generic failure below.
                if("1".equals(retObj.getString("success"))){
                    List<QuestionType> questionTypeList = new ArrayList<QuestionType>();

                    JSONArray retArr = retObj.getJSONArray("qaQuestionTypeArray");
                    for(int i = 0; i < retArr.length(); i++){
                        JSONObject obj = retArr.getJSONObject(i);

                        QuestionType questionType = new QuestionType();
                        // id is required, because getString throws if it is absent, while name and
                        // levelCode are read through JsonUtils.getString.
                        questionType.setId(obj.getString("id"));
                        questionType.setName(JsonUtils.getString(obj, "name"));
                        questionType.setLevelCode(JsonUtils.getString(obj, "levelCode"));

                        questionTypeList.add(questionType);
                    }
                    // Types are saved only after the whole array has parsed, so one malformed
                    // entry leaves the database untouched.
                    new QuestionTypeDao(context).addQuestionTypes(questionTypeList);

                    result = new Result<String>(true, null, null);
                }else{
                    result = new Result<String>(false, retObj.getString("message"));
                }
            }else{
                result = new Result<String>(false, "请求错误");
            }
        }catch(Exception e){
            LogUtils.error(e);
            result = new Result<String>(false, "请求异常");
        }
        return result;
    }
}
