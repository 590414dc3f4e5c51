/*
 * Fetches the logged-in account's question-and-answer sessions and questions from the server,
 * stores them locally, and returns the ids of the other accounts and agencies they mention. The
 * response has two arrays. "qaSessions" becomes conversation rows, each of which may carry an
 * embedded question. "qaQuestions" holds standalone questions. Conversation rows are batch-saved
 * before the second array is read, and all questions are batch-saved at the end. The returned map,
 * keyed by the two public constants, lets the caller fetch details for those ids in a later step.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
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
 * 加载会话记录及提问信息
 *
 */
public class FirstLoadSessionAndQuestionsTask extends MAbstractTask<Map<String, Set<String>>> {

    /**
     * Result-map key for the set of account ids other than the logged-in user that appear as a
     * session participant or question sender/receiver.
     */
    public static final String ACCOUNT_SET = "accountSet";
    /**
     * Result-map key for the set of non-empty agency ids taken from questions.
     */
    public static final String AGENCY_SET = "agencySet";

    public FirstLoadSessionAndQuestionsTask(Context context) {
        super(context);
    }

    /**
     * The progress-dialog flag is only passed to the base task, which decides how it is used.
     */
    public FirstLoadSessionAndQuestionsTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<Map<String, Set<String>>> onHttpRequest(Object... params) {
        // The first parameter must be the LoginedUser. The cast happens before the try block, so a
        // missing or wrong argument throws instead of producing a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/loadSessionAndQuestions.htm", paramsMap,
                    loginedUser.getAccountId());
            // A null or empty body returns a failure without trying to parse it.
            if (StringUtils.isEmpty(ret)) {
                return new Result<Map<String, Set<String>>>(false, "请求错误");
            }
            LogUtils.debug(ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                // "success" is compared as the string "1", and any other value takes the
                // server-message branch. If the key is missing, getString throws and the request
                // ends as "返回消息错误".
                if ("1".equals(retObj.getString("success"))) {
                    QuestionDao questionDao = new QuestionDao();
                    MsgListDyDao msgListDyDao = new MsgListDyDao();

                    List<Question> questionList = new ArrayList<Question>();
                    List<MsgListDy> msgListDyList = new ArrayList<MsgListDy>();

                    // Sets drop repeated ids across all sessions and questions. The logged-in
                    // user's own id is excluded each time an id is added.
                    Set<String> accountIdSet = new HashSet<String>();
                    Set<String> agencyIdSet = new HashSet<String>();
                    Map<String, Set<String>> resultMap = new HashMap<String, Set<String>>();

                    // 会话列表
                    JSONArray qaSessionsArr = retObj.getJSONArray("qaSessions");
                    // Each session entry may hold its own fields and a nested "question" object,
                    // and each part is read only if its id key is present.
                    for (int i = 0; i < qaSessionsArr.length(); i++) {
                        JSONObject qaSession = qaSessionsArr.getJSONObject(i);
                        MsgListDy msgListDy = new MsgListDy();
                        // An entry without "sessionId" produces no conversation row and adds no
                        // account ids, but its nested question is still parsed.
                        if (qaSession.has("sessionId")) {
                            msgListDy.setAccountId(loginedUser.getAccountId());
                            msgListDy.setSeesionId(JsonUtils.getString(qaSession, "sessionId"));
                            String fromAccountId = JsonUtils.getString(qaSession, "fromAccountId");
                            String toId = JsonUtils.getString(qaSession, "toAccountId");
                            // The stored peer is whichever side is not the logged-in user. For
                            // user A, a session from A to B stores B, and a session from C to A
                            // stores C.
                            if (fromAccountId.equals(loginedUser.getAccountId())) {
                                msgListDy.setToId(toId);
                            } else {
                                msgListDy.setToId(fromAccountId);
                            }
                            msgListDy.setFromAccountId(fromAccountId);
                            msgListDy.setModifyTime(DateUtils.string2DateTime(JsonUtils.getString(qaSession, "startTime")));
                            msgListDy.setTitle(JsonUtils.getString(qaSession, "content"));
                            msgListDy.setState(JsonUtils.getInt(qaSession, "isEnd"));
                            msgListDy.setToType(ToType.USER.getValue());
                            // The contains check relies on MsgListDy.equals, so when two entries
                            // compare equal only the first is kept.
                            if (!msgListDyList.contains(msgListDy)) {
                                msgListDyList.add(msgListDy);
                            }

                            // Both participants are checked, so the result set gets the peer
                            // whichever direction the session ran.
                            if (!Validators.isEmpty(fromAccountId) && !fromAccountId.equals(loginedUser.getAccountId())) {
                                accountIdSet.add(fromAccountId);
                            }
                            if (!Validators.isEmpty(toId) && !toId.equals(loginedUser.getAccountId())) {
                                accountIdSet.add(toId);
                            }
                        }
                        // 会话关联的用户提问信息
                        JSONObject questionObj = qaSession.getJSONObject("question");
                        Question question = new Question();
                        if (questionObj.has("id")) {
                            // The row was already added to the list by reference, so this question
                            // id is still written by the batch save below. When the entry had no
                            // sessionId, the row was never added and the id is discarded.
                            msgListDy.setQuestionId(JsonUtils.getString(questionObj, "id"));
                            question.setAccountId(loginedUser.getAccountId());
                            question.setId(JsonUtils.getString(questionObj, "id"));
                            question.setFromAccountId(JsonUtils.getString(questionObj, "fromAccountId"));
                            question.setToAccountId(JsonUtils.getString(questionObj, "toAccountId"));
                            question.setText(JsonUtils.getString(questionObj, "content"));
                            question.setPicUrl(JsonUtils.getString(questionObj, "picUrl"));
                            question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(questionObj, "creationTime")));
                            question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(questionObj, "expiredTime")));
                            question.setTypeId(JsonUtils.getString(questionObj, "typeId"));
                            question.setState(JsonUtils.getInt(questionObj, "state"));
                            question.setPicCount(JsonUtils.getInt(questionObj, "picCount"));
                            question.setAmount(JsonUtils.getInt(questionObj, "amount"));
                            question.setAccountCode(JsonUtils.getString(questionObj, "accountCode"));
                            question.setType(JsonUtils.getInt(questionObj, "type"));
                            // agencyId
                            String toAgencyId = JsonUtils.getString(questionObj, "toAgencyId");
                            question.setToAgencyId(toAgencyId);

                            // The contains check relies on Question.equals. A question matching
                            // one already collected is skipped, and the copy embedded in a session
                            // wins over a later standalone copy.
                            if (!questionList.contains(question)) {
                                questionList.add(question);
                            }

                            // Only agency ids are gathered from embedded questions; their account
                            // ids are not added here.
                            if (!Validators.isEmpty(toAgencyId)) {
                                agencyIdSet.add(toAgencyId);
                            }
                        }
                    }

                    // Conversation rows are written before "qaQuestions" is read. A JSON error in
                    // that array returns failure after these rows are already stored, and no
                    // questions are saved.
                    msgListDyDao.addMsgListDyBatch(msgListDyList);

                    // 用户提问关联信息
                    JSONArray qaQuestionsArr = retObj.getJSONArray("qaQuestions");
                    // Standalone questions are parsed the same way as embedded ones, but here both
                    // sender and receiver also feed the account-id set.
                    for (int i = 0; i < qaQuestionsArr.length(); i++) {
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
                            question.setCreationTime(DateUtils.string2DateTime(JsonUtils.getString(qaQuestionObj, "creationTime")));
                            question.setExpiredTime(DateUtils.string2DateTime(JsonUtils.getString(qaQuestionObj, "expiredTime")));
                            question.setTypeId(JsonUtils.getString(qaQuestionObj, "typeId"));
                            question.setState(JsonUtils.getInt(qaQuestionObj, "state"));
                            question.setPicCount(JsonUtils.getInt(qaQuestionObj, "picCount"));
                            question.setAmount(JsonUtils.getInt(qaQuestionObj, "amount"));
                            question.setAccountCode(JsonUtils.getString(qaQuestionObj, "accountCode"));
                            question.setType(JsonUtils.getInt(qaQuestionObj, "type"));

                            // agencyId
                            String toAgencyId = JsonUtils.getString(qaQuestionObj, "toAgencyId");
                            question.setToAgencyId(toAgencyId);

                            if (!questionList.contains(question)) {
                                questionList.add(question);
                            }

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
                    // Questions from both arrays are saved together in one batch call.
                    questionDao.batchAddQuestion(questionList);
                    resultMap.put(ACCOUNT_SET, accountIdSet);
                    resultMap.put(AGENCY_SET, agencyIdSet);
                    // On success the message is null and the payload is the map of both id sets,
                    // each possibly empty.
                    return new Result<Map<String, Set<String>>>(true, null, resultMap);
                } else {
                    // The failure text comes from the server's "message" field.
                    return new Result<Map<String, Set<String>>>(false, retObj.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error(e);
                return new Result<Map<String, Set<String>>>(false, "返回消息错误");
            }
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Map<String, Set<String>>>(false, "请求异常");
        }
    }

}
