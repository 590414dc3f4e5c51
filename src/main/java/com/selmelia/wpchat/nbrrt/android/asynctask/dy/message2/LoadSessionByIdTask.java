/*
 * Fetches a single session by id from loadSessionById and returns the parsed sessions as a list of
 * MsgListDy without storing them. Unlike the bulk loader, each entry gets no owner account id, no
 * type and no question id, and startTime is parsed with string2Date instead of string2DateTime.
 * Every exception, malformed JSON included, is caught by one handler and returned as a failed
 * Result with the message "请求异常".
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据答疑Id拉取答疑
 */
public class LoadSessionByIdTask extends MAbstractTask<List<MsgListDy>> {

    public LoadSessionByIdTask(Context context) {
        super(context);
    }

    /**
     * Expects params[0] to be the LoginedUser and params[1] to be the session id String; a wrong
     * type throws ClassCastException, which the catch below turns into a failed Result.
     */
    @Override
    protected com.selmelia.andframe.bigapple.asynctask.helper.Result<List<MsgListDy>> onHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];
        String sessionId = (String) params[1];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("sessionId", sessionId);

        try {
            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/loadSessionById.htm", paramsMap, loginedUser.getAccountId());
            LogUtils.debug(retStr);
            // A null or empty reply fails with "请求错误" and is never parsed.
            if (!Validators.isEmpty(retStr)) {
                JSONObject retObj = new JSONObject(retStr);
                String success = retObj.getString("success");
                if ("1".equals(success)) {
                    List<MsgListDy> msgListDyList = new ArrayList<MsgListDy>();
                    // The key is read as an array even though its name is singular; if the key is
                    // absent, the exception ends in the generic catch.
                    JSONArray objArr = retObj.getJSONArray("qaSession");
                    for (int i = 0; i < objArr.length(); i++) {
                        JSONObject obj = objArr.getJSONObject(i);
                        MsgListDy msgListDy = new MsgListDy();
                        // Entries without a sessionId add nothing to the result.
                        if (obj.has("sessionId")) {
                            msgListDy.setSeesionId(JsonUtils.getString(obj, "sessionId"));
                            
                            String fromAccountId = JsonUtils.getString(obj, "fromAccountId");
                            String toId = JsonUtils.getString(obj, "toAccountId");
                            // As in the bulk loader, toId is the other party: with logged-in "A",
                            // from "B" and to "A", toId is "B".
                            if (fromAccountId.equals(loginedUser.getAccountId())) {
                                msgListDy.setToId(toId);
                            } else {
                                msgListDy.setToId(fromAccountId);
                            }
                            msgListDy.setFromAccountId(fromAccountId);
                            msgListDy.setModifyTime(DateUtils.string2Date(JsonUtils.getString(obj, "startTime")));
                            msgListDy.setTitle(JsonUtils.getString(obj, "content"));
                            msgListDy.setState(JsonUtils.getInt(obj, "isEnd"));
                            
                            // Duplicates are judged by MsgListDy.equals, and the first parsed copy
                            // is kept.
                            if(!msgListDyList.contains(msgListDy)){
                                msgListDyList.add(msgListDy);
                            }
                        }

                        new Question();
                    }

                    // The list may be empty when no entry had a sessionId.
                    return new com.selmelia.andframe.bigapple.asynctask.helper.Result<List<MsgListDy>>(true, null, msgListDyList);
                } else {
                    // The server's own message is passed on when "success" is anything other than
                    // "1".
                    return new com.selmelia.andframe.bigapple.asynctask.helper.Result<List<MsgListDy>>(false,  retObj.getString("message"));
                }
            } else {
                return new com.selmelia.andframe.bigapple.asynctask.helper.Result<List<MsgListDy>>(false, "请求错误");
            }
        } catch (Exception e) {
            // JSON errors also land here, so this task cannot tell a malformed reply apart from a
            // network failure.
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<List<MsgListDy>>(false, "请求异常");
        }
    }
}
