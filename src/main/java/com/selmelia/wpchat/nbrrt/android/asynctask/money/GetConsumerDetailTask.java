/*
 * Fetches the logged-in user's transaction records from the web server by HTTP POST and parses the
 * JSON reply into ConsumerDetail objects. The request goes to the account's configured web server
 * URL, with the account id as the only form field. When the reply's success field is the string
 * "1", every entry of the qaConsumes array is mapped field by field into a new list, which is
 * returned in the Result. Otherwise the server's message is passed on. An empty body and any
 * exception, including a JSON or number-parsing error, end as failure Results.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.money;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.ConsumerDetail;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取流水记录
 * 
 */
public class GetConsumerDetailTask extends MAbstractTask<List<ConsumerDetail>> {

    public GetConsumerDetailTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<ConsumerDetail>> onHttpRequest(Object... params) {
        Result<List<ConsumerDetail>> result = null;
        LoginedUser loginedUser = (LoginedUser) params[0];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser
                    .getWebsiteConfig().getWebServerUrl()
                    + "/api/getQaConsumesByAccountId.htm",
                    paramsMap, loginedUser.getAccountId());

            // The raw body is logged before the emptiness check, so even an empty reply leaves a
            // log entry.
            LogUtils.debug(retStr);

            // An empty body is reported as a request error without any attempt to parse it.
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                if ("1".equals(retObj.getString("success"))) {
                    List<ConsumerDetail> consumerDetailList = new ArrayList<ConsumerDetail>();

                    JSONArray objArr = retObj.getJSONArray("qaConsumes");
                    JSONObject obj = null;
                    ConsumerDetail consumerDetail = null;
                    // Entries are parsed in order into a fresh list. If any one entry throws, the
                    // whole list is thrown away and the catch reports a generic failure.
                    for (int i = 0; i < objArr.length(); i++) {
                        obj = objArr.getJSONObject(i);
                        consumerDetail = new ConsumerDetail();

                        consumerDetail.setId(JsonUtils.getString(obj, "id"));
                        consumerDetail.setType(JsonUtils.getInt(obj, "type"));
                        // The amount is read as text and parsed with Long.parseLong, so "1500"
                        // becomes 1500L. A value it cannot parse throws NumberFormatException and
                        // fails the whole request.
                        consumerDetail.setAmount(Long.parseLong(JsonUtils
                                .getString(obj, "amount")));
                        consumerDetail.setQuestionId(JsonUtils.getString(obj,
                                "questionId"));
                        consumerDetail.setContent(JsonUtils.getString(obj,
                                "content"));
                        consumerDetail.setSessionId(JsonUtils.getString(obj,
                                "sessionId"));
                        // creationTime is parsed into a Date and then formatted back by day, so
                        // the stored value is a day-level string, not the server's raw text.
                        consumerDetail.setCreationTime(DateUtils
                                .date2StringByDay(DateUtils
                                        .string2Date(JsonUtils.getString(obj,
                                                "creationTime"))));

                        consumerDetailList.add(consumerDetail);
                    }

                    result = new Result<List<ConsumerDetail>>(true, null,
                            consumerDetailList);
                } else {
                    // If the message key is missing, getString throws, and the catch replaces this
                    // with the generic exception message.
                    result = new Result<List<ConsumerDetail>>(false,
                            retObj.getString("message"));
                }
            } else {
                result = new Result<List<ConsumerDetail>>(false, "请求错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<List<ConsumerDetail>>(false, "请求异常");
        }

        return result;
    }

}
