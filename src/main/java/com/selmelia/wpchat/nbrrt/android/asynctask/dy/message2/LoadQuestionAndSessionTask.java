/*
 * Loads the logged-in account's question-and-answer sessions and questions from the server,
 * replaces the locally stored copies through MsgListDyDao and QuestionDao, and returns the ids of
 * other accounts and agencies that the loaded data refers to. The account id is posted to
 * loadSessionAndQuestions. Entries in "qaSessions" become MsgListDy rows, and a question nested in
 * a session becomes a Question. Local rows are then cleared, and the standalone entries in
 * "qaQuestions" join the same question list. A second clear follows, then both batch inserts. No
 * failure escapes as an exception: each one comes back as a failed Result carrying a short
 * message.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取问答内容
 */
public class LoadQuestionAndSessionTask extends MAbstractTask<Map<String, Set<String>>> {

    /**
     * Key in the returned map for the ids of accounts named as sender or receiver in the parsed
     * sessions and questions; the logged-in account's own id is never added to this set.
     */
    public static final String ACCOUNT_SET = "accountSet";
    /**
     * Key in the returned map for the non-empty toAgencyId values found in any parsed question,
     * whether nested in a session or standalone.
     */
    public static final String AGENCY_SET = "agencySet";

    /**
     * Both constructors hand their arguments straight to MAbstractTask; this one leaves the
     * display flag to the parent's default.
     */
    public LoadQuestionAndSessionTask(Context context) {
        super(context);
    }

    /**
     * Passes isShow through to MAbstractTask unchanged.
     */
    public LoadQuestionAndSessionTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    /**
     * Expects params[0] to be the LoginedUser; its account id is the only POST field and also the
     * third argument to requestURLPost. Returns a successful Result with the id map only when the
     * reply's "success" field is the string "1".
     */
    @Override
    protected com.selmelia.andframe.bigapple.asynctask.helper.Result<Map<String, Set<String>>> onHttpRequest(
            Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl()
                    + "/api/loadSessionAndQuestions.htm", paramsMap, loginedUser.getAccountId());
            // A null or empty reply is reported as a request error ("请求错误") without any attempt to
            // parse it.
            if (StringUtils.isEmpty(ret)) {
                return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Map<String, Set<String>>>(false, "请求错误");
            } else {
                LogUtils.debug(ret);

                // This inner try separates a malformed or incomplete reply, reported as "返回消息错误",
                // from network and other failures, which reach the outer catch and are reported as
                // "请求异常".
                try {
                    JSONObject retObj = new JSONObject(ret);
                    // getString throws JSONException when "success" is absent, so such a reply
                    // ends in the inner catch.
                    String success = retObj.getString("success");
                    if ("1".equals(success)) {
                        QuestionDao questionDao = new QuestionDao();
                        MsgListDyDao msgListDyDao = new MsgListDyDao();
                        List<Question> questionList = new ArrayList<Question>();
                        List<MsgListDy> msgListDyList = new ArrayList<MsgListDy>();
                        // Sets are used so that an id named by many sessions or questions is
                        // returned only once.
                        Set<String> accountIdSet = new HashSet<String>();
                        Set<String> agencyIdSet = new HashSet<String>();
                        Map<String,Set<String>> resultMap = new HashMap<String,Set<String>>();

                        // getJSONArray throws when the key is missing, so a reply with "success" =
                        // "1" but no "qaSessions" still fails as a message error.
                        JSONArray qaSessionsArr = retObj.getJSONArray("qaSessions");
                        for (int i = 0; i < qaSessionsArr.length(); i++) {
                            JSONObject qaSession = qaSessionsArr.getJSONObject(i);
                            MsgListDy msgListDy = new MsgListDy();
                            // An entry without sessionId yields no listed session, but the
                            // question nested in it is still parsed below.
                            if (qaSession.has("sessionId")) {
                                msgListDy.setAccountId(loginedUser.getAccountId());
                                msgListDy.setSeesionId(JsonUtils.getString(qaSession, "sessionId"));
                                String fromAccountId = JsonUtils.getString(qaSession, "fromAccountId");
                                String toId = JsonUtils.getString(qaSession, "toAccountId");
                                // toId is always the other party. If the logged-in account "A"
                                // opened the session with "B", toId is the toAccountId "B". If "B"
                                // opened it toward "A", toId is the fromAccountId "B".
                                if (fromAccountId.equals(loginedUser.getAccountId())) {
                                    msgListDy.setToId(toId);
                                } else {
                                    msgListDy.setToId(fromAccountId);
                                }
                                msgListDy.setFromAccountId(fromAccountId);
                                msgListDy.setModifyTime(DateUtils.string2DateTime(JsonUtils.getString(qaSession,
                                        "startTime")));
                                msgListDy.setTitle(JsonUtils.getString(qaSession, "content"));
                                msgListDy.setState(JsonUtils.getInt(qaSession, "isEnd"));
                                msgListDy.setToType(ToType.USER.getValue());
                                // contains relies on MsgListDy.equals, so which sessions count as
                                // duplicates depends on that class.
                                if(!msgListDyList.contains(msgListDy)){
                                    msgListDyList.add(msgListDy);
                                }
                                // Only ids other than the logged-in account's own are collected,
                                // because the caller already has the local user.
                                if (!Validators.isEmpty(fromAccountId) && !fromAccountId.equals(loginedUser.getAccountId())) {
                                    accountIdSet.add(fromAccountId);
                                }
                                if (!Validators.isEmpty(toId) && !toId.equals(loginedUser.getAccountId())) {
                                    accountIdSet.add(toId);
                                }
                            }

                            // 取出question
                            JSONObject questionObj = qaSession.getJSONObject("question");
                            // The nested "question" object read just above is required: if an
                            // entry lacks it, getJSONObject throws and the whole load fails as a
                            // message error.
                            Question question = new Question();
                            if (questionObj.has("id")) {
                                // The question id is also written onto the session to link the two
                                // rows. The listed session is this same object, so it gets the id
                                // even though it was added to the list earlier.
                                msgListDy.setQuestionId(JsonUtils.getString(questionObj, "id"));

                                question.setAccountId(loginedUser.getAccountId());
                                question.setId(JsonUtils.getString(questionObj, "id"));
                                question.setFromAccountId(JsonUtils.getString(questionObj, "fromAccountId"));
                                question.setToAccountId(JsonUtils.getString(questionObj, "toAccountId"));
                                question.setText(JsonUtils.getString(questionObj, "content"));
                                question.setPicUrl(JsonUtils.getString(questionObj, "picUrl"));
                                question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(questionObj,
                                        "creationTime")));
                                question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(questionObj,
                                        "expiredTime")));
                                question.setTypeId(JsonUtils.getString(questionObj, "typeId"));
                                question.setState(JsonUtils.getInt(questionObj, "state"));
                                question.setPicCount(JsonUtils.getInt(questionObj, "picCount"));
                                question.setAmount(JsonUtils.getInt(questionObj, "amount"));
                                question.setAccountCode(JsonUtils.getString(questionObj, "accountCode"));
                                question.setType(JsonUtils.getInt(questionObj, "type"));
                                String toAgencyId = JsonUtils.getString(questionObj, "toAgencyId");
                                question.setToAgencyId(toAgencyId);
                                // Duplicates are judged by Question.equals; the first parsed copy
                                // is the one kept.
                                if(!questionList.contains(question)) {
                                    questionList.add(question);
                                }
                                if(!Validators.isEmpty(toAgencyId)) {
                                    agencyIdSet.add(toAgencyId);
                                }
                            }
                        }

                        //批量删除当前用户下所有问答,进行新数据的添加
                        if(!Validators.isEmpty(msgListDyList)){
                            // The clear runs only when at least one session was parsed, so a reply
                            // with no sessions leaves the stored sessions untouched.
                            msgListDyDao.removeMsgListDyByState(loginedUser.getAccountId());
                        }
                        if(!Validators.isEmpty(questionList)) {
                            // At this point the list holds only the questions nested in sessions,
                            // so only those ids are removed here; the questions from "qaQuestions"
                            // are added after this call.
                            questionDao.removeQuestionByIds(questionList);
                        }

                        // This second array is also required; if it is missing, the load fails
                        // after the removals above have already run.
                        JSONArray qaQuestionsArr = retObj.getJSONArray("qaQuestions");
                        for (int i = 0; i < qaQuestionsArr.length(); i++) {
                            // Each standalone question is parsed the same way as a nested one, but
                            // it is not linked to any session.
                            JSONObject qaQuestionObj = qaQuestionsArr.getJSONObject(i);
                            Question question = new Question();
                            if (qaQuestionObj.has("id")) {
                                question.setAccountId(loginedUser.getAccountId());
                                question.setId(JsonUtils.getString(qaQuestionObj, "id"));

                                String fromAccountId = JsonUtils.getString(qaQuestionObj, "fromAccountId");
                                question.setFromAccountId(fromAccountId);

                                String toAccountId = JsonUtils.getString(qaQuestionObj, "toAccountId");
                                question.setToAccountId(toAccountId);
                                question.setText(JsonUtils.getString(qaQuestionObj, "content"));
                                question.setPicUrl(JsonUtils.getString(qaQuestionObj, "picUrl"));
                                question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(qaQuestionObj,
                                        "creationTime")));
                                question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(qaQuestionObj,
                                        "expiredTime")));
                                question.setTypeId(JsonUtils.getString(qaQuestionObj, "typeId"));
                                question.setState(JsonUtils.getInt(qaQuestionObj, "state"));
                                question.setPicCount(JsonUtils.getInt(qaQuestionObj, "picCount"));
                                question.setAmount(JsonUtils.getInt(qaQuestionObj, "amount"));
                                question.setAccountCode(JsonUtils.getString(qaQuestionObj, "accountCode"));
                                question.setType(JsonUtils.getInt(qaQuestionObj, "type"));
                                String toAgencyId = JsonUtils.getString(qaQuestionObj, "toAgencyId");
                                question.setToAgencyId(toAgencyId);
                                // A question that appears both in a session and in "qaQuestions"
                                // is stored once if Question.equals treats the copies as equal,
                                // and the copy from the session wins.
                                if(!questionList.contains(question)) {
                                    questionList.add(question);
                                }

                                // Sender and receiver ids are gathered here too, with the same
                                // rule that excludes the logged-in account.
                                if (!Validators.isEmpty(fromAccountId) && !fromAccountId.equals(loginedUser.getAccountId())) {
                                    accountIdSet.add(fromAccountId);
                                }
                                if (!Validators.isEmpty(toAccountId) && !toAccountId.equals(loginedUser.getAccountId())) {
                                    accountIdSet.add(toAccountId);
                                }
                                if (!Validators.isEmpty(toAgencyId)) {
                                    agencyIdSet.add(toAgencyId);
                                }
                            }
                        }
                        if(!Validators.isEmpty(questionList)) {
                            // This second clear is keyed by account id and runs only if either
                            // source yielded at least one question.
                            questionDao.removeQuestionByState(loginedUser.getAccountId());
                        }

                        //批量添加question
                        questionDao.batchAddQuestion(questionList);
                        // Both inserts come after every removal, so the clears cannot delete the
                        // fresh rows; both batch calls run even when their lists are empty.
                        msgListDyDao.addMsgListDyBatch(msgListDyList);
                        resultMap.put(ACCOUNT_SET,accountIdSet);
                        resultMap.put(AGENCY_SET, agencyIdSet);

                        // On success the message is null and the data is the map holding both id
                        // sets, each of which may be empty.
                        return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Map<String,Set<String>>>(true, null, resultMap);
                    } else {
                        // The server's own "message" text is passed on; if that field is missing,
                        // getString throws and the inner catch reports a message error instead.
                        return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Map<String, Set<String>>>(false, retObj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Map<String,Set<String>>>(false, "返回消息错误");
                }
            }
        } catch (Exception e) {
            // This catches HTTP failures and any runtime error, such as a ClassCastException when
            // params[0] is not a LoginedUser.
            LogUtils.error(e);
            return new com.selmelia.andframe.bigapple.asynctask.helper.Result<Map<String,Set<String>>>(false, "请求异常");
        }
    }
}
