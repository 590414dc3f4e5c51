/*
 * Loads one question-and-answer session or one question from the web server by id and maps the
 * JSON reply onto the app's MsgListDy or Question entity. Both methods post the account id with
 * the target id, treat an empty body as a request error, require success to be "1", and turn every
 * exception into a failed Result with a generic message. When the expected object lacks its id
 * field, the call still succeeds but returns an empty entity.
 */
package com.selmelia.wpchat.nbrrt.android.model.https;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.JsonUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.Date;
import java.util.HashMap;

import net.quatenex.weixinserver.entity.ToType;

import org.json.JSONObject;

public abstract class SesssionAndQuestionModel {

	public static Result<MsgListDy> loadSessionById(String sessionId, LoginedUser loginedUser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("sessionId", sessionId);

		Result<MsgListDy> result = null;
		String retStr = null;
		try {
			retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/loadSessionById.htm", paramsMap,
					loginedUser.getAccountId());
			// An empty body fails with a message distinct from the exception case.
			if (Validators.isEmpty(retStr)) {
				result = new Result<MsgListDy>(false, "请求错误");
			} else {
				JSONObject retObj = new JSONObject(retStr);

				boolean isSuccessed = "1".equals(retObj.getString("success"));

				if (isSuccessed) {
					MsgListDy msgListDy = new MsgListDy();

					JSONObject qaSessionObj = retObj.getJSONObject("qaSession");
					// A qaSession without a sessionId yields a successful Result holding a blank
					// MsgListDy.
					if (qaSessionObj.has("sessionId")) {
						msgListDy.setSeesionId(JsonUtils.getString(qaSessionObj, "sessionId"));
						String fromAccountId = JsonUtils.getString(qaSessionObj, "fromAccountId");
						String toId = JsonUtils.getString(qaSessionObj, "toAccountId");

						// The peer is whichever side of the session is not the logged-in user.
						// Example: if user A started a session with B, A sees B as the peer and B
						// sees A.
						if (fromAccountId.equals(loginedUser.getAccountId())) {
							msgListDy.setToId(toId);
						} else {
							msgListDy.setToId(fromAccountId);
						}

						// The conversation is always marked as user-to-user, and both original
						// ends of the session are stored unchanged below.
						msgListDy.setToType(ToType.USER.getValue());
						msgListDy.setAccountId(loginedUser.getAccountId());
						msgListDy.setFromAccountId(fromAccountId);
						msgListDy.setSessionFromAccountId(fromAccountId);
						msgListDy.setSessionToAccountId(toId);

						// The session's start time becomes the entry's modify time and its isEnd
						// value becomes the state.
						msgListDy.setModifyTime(DateUtils.string2Date(JsonUtils.getString(qaSessionObj, "startTime")));
						msgListDy.setTitle(JsonUtils.getString(qaSessionObj, "content"));
						msgListDy.setState(JsonUtils.getInt(qaSessionObj, "isEnd"));

						if (qaSessionObj.has("question")) {
							JSONObject questionObj = qaSessionObj.getJSONObject("question");

							// The session entry links to its question only through this id.
							msgListDy.setQuestionId(questionObj.getString("id"));

							Question question = new Question();
							{
								// Fields read directly with getString or getInt throw
								// JSONException when missing, which sends the whole call to the
								// failure branch.
								question.setId(questionObj.getString("id"));
								question.setAccountId(loginedUser.getAccountId());
								question.setFromAccountId(questionObj.getString("fromAccountId"));
								question.setToAccountId(JsonUtils.getString(questionObj, "toAccountId"));
								question.setText(JsonUtils.getString(questionObj, "content"));
								question.setPicUrl(questionObj.getString("picUrl"));
								question.setCreationTime(DateUtils.string2DateTime(questionObj.getString("creationTime")));
								question.setExpiredTime(DateUtils.string2DateTime(questionObj.getString("expiredTime")));
								question.setTypeId(questionObj.getString("typeId"));
								question.setState(questionObj.getInt("state"));
								question.setPicCount(questionObj.getInt("picCount"));
								question.setAccountCode(questionObj.getString("accountCode"));
								question.setType(questionObj.getInt("type"));
								question.setToAgencyId(questionObj.getString("toAgencyId"));

								question.setAmount(JsonUtils.getInt(questionObj, "amount"));// 赏金数量 可选
								question.setScore(JsonUtils.getInt(questionObj, "score"));// 积分数量 可选
							}
						}
					}

					// A successful Result carries a null message.
					result = new Result<MsgListDy>(true, null, msgListDy);
				} else {
					result = new Result<MsgListDy>(false, retObj.getString("message"));
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<MsgListDy>(false, "请求异常");
		}

		return result;
	}

	/**
	 * Same request and response handling as loadSessionById, but maps the qaQuestion object onto a
	 * Question.
	 */
	public static Result<Question> loadQuestionById(String questionId, LoginedUser loginedUser) {
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		paramsMap.put("questionId", questionId);

		Result<Question> result = null;
		String retStr = null;
		try {
			retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/loadQuestionById.htm", paramsMap,
					loginedUser.getAccountId());
			if (Validators.isEmpty(retStr)) {
				result = new Result<Question>(false, "请求错误");
			} else {
				JSONObject retObj = new JSONObject(retStr);

				boolean isSuccessed = "1".equals(retObj.getString("success"));

				if (isSuccessed) {
					Question question = new Question();

					JSONObject qaQuestionObj = retObj.getJSONObject("qaQuestion");
					// A qaQuestion without an id yields a successful Result holding a blank
					// Question.
					if (qaQuestionObj.has("id")) {
						question.setId(qaQuestionObj.getString("id"));
						question.setAccountId(loginedUser.getAccountId());
						question.setFromAccountId(qaQuestionObj.getString("fromAccountId"));
						question.setToAccountId(qaQuestionObj.getString("toAccountId"));
						question.setText(JsonUtils.getString(qaQuestionObj, "content"));
						question.setPicUrl(qaQuestionObj.getString("picUrl"));
						Date creationTime = DateUtils.string2DateTime(JsonUtils.getString(qaQuestionObj, "creationTime"));
						// When the creation time is missing or parses to null, the current device
						// time is used; the expired time gets no such fallback.
						if (creationTime == null) {
							creationTime = new Date();
						}
						question.setCreationTime(creationTime);
						question.setExpiredTime(DateUtils.string2DateTime(qaQuestionObj.getString("expiredTime")));
						question.setTypeId(qaQuestionObj.getString("typeId"));
						question.setState(qaQuestionObj.getInt("state"));
						question.setPicCount(qaQuestionObj.getInt("picCount"));
						question.setAccountCode(qaQuestionObj.getString("accountCode"));
						question.setType(qaQuestionObj.getInt("type"));
						question.setToAgencyId(qaQuestionObj.getString("toAgencyId"));
						question.setAmount(JsonUtils.getInt(qaQuestionObj, "amount"));// 赏金数量 可选
						question.setScore(JsonUtils.getInt(qaQuestionObj, "score"));// 积分数量 可选
					}
					// The Question built here is returned directly with a null message.
					result = new Result<Question>(true, null, question);
				} else {
					result = new Result<Question>(false, retObj.getString("message"));
				}
			}
		} catch (Exception e) {
			LogUtils.error(e);
			result = new Result<Question>(false, "请求异常");
		}

		return result;
	}

}
