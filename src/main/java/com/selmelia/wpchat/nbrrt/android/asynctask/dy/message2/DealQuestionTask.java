/*
 * Lets a teacher claim a question by sending its id over the socket and interpreting the reply
 * type. Success returns data 1. Any other reply type is returned as data with success false, and a
 * null reply, an unexpected reply class or an exception returns -1, so the caller can tell the
 * cases apart by the integer. When the reply type is TYPE_ALREADY_DEAL_BYSELF, the reply's JSON is
 * used to add a conversation entry through MsgListDyDao. The question is then moved from
 * QuestionTempDao to QuestionDao before returning.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.dy.message2;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionTempDao;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.socket.MsgSendUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherDealQuestionRespMessage;

import org.json.JSONObject;

public class DealQuestionTask extends MAbstractTask<Integer> {

    public DealQuestionTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Integer> onHttpRequest(Object... params) {

        // params[0] must be the LoginedUser and params[1] the question id; both are needed for the
        // local records written below.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String qustionId = (String) params[1];

        try {
            AbstractMessage message = MsgSendUtils.sendMessage2WaitResponse(UUIDUtils.createId(), new FromTeacherDealQuestionMessage(
                qustionId));

            if (message != null) {
                if (message instanceof FromTeacherDealQuestionRespMessage) {
                    FromTeacherDealQuestionRespMessage retMessage = (FromTeacherDealQuestionRespMessage) message;
                    if (FromTeacherDealQuestionRespMessage.TYPE_SUCCESS == retMessage.getType()) {
                        // On success nothing is written locally; only the already-held branch
                        // touches the database.
                        return new Result<Integer>(true, null, 1);
                    } else {
                        // 返回类型为6时，根据返回的答复信息在本地新增一条答复记录
                        if (retMessage.getType() == FromTeacherDealQuestionRespMessage.TYPE_ALREADY_DEAL_BYSELF) {

                            MsgListDy msgListDy = new MsgListDy();
                            try {
                                // In this branch the reply message is JSON that describes the
                                // existing conversation: its id, the asking student's account, the
                                // content, isEnd and questionId.
                                JSONObject retObj = new JSONObject(retMessage.getMessage());
                                msgListDy.setSeesionId(retObj.getString("id"));
                                // 抢答的是老师，会话的对方是提问的学生
                                msgListDy.setToId(retObj.getString("fromAccountId"));

                                // The conversation is one-to-one with the asking student, hence
                                // the USER target type.
                                msgListDy.setToType(ToType.USER.getValue());
                                msgListDy.setFromAccountId(retObj.getString("fromAccountId"));
                                msgListDy.setAccountId(loginedUser.getAccountId());
                                msgListDy.setTitle(retObj.getString("content"));
                                // isEnd from the reply becomes the entry's state.
                                msgListDy.setState(retObj.getInt("isEnd"));
                                msgListDy.setQuestionId(retObj.getString("questionId"));
                            } catch (Exception e) {
                                LogUtils.error(e);
                            }
                            new MsgListDyDao().addMsgListDyIfNotExists(msgListDy);

                            // 将问题从临时表移入问题表
                            QuestionTempDao questionTempDao = new QuestionTempDao();
                            // The lookup is scoped to the logged-in account; if no temporary copy
                            // exists, nothing is moved.
                            Question tempQ = questionTempDao.getQuestionById(qustionId, loginedUser.getAccountId());
                            if (tempQ != null) {
                                // Before it is saved, the moved question gets state 11 and the
                                // teacher as its target account.
                                tempQ.setState(11);
                                tempQ.setToAccountId(loginedUser.getAccountId());
                                QuestionDao questionDao = new QuestionDao();
                                questionDao.addOrModifyQuestion(tempQ, loginedUser.getAccountId());

                                // Removal comes after the save, so if the save throws, the
                                // temporary copy is kept and the generic catch returns -1.
                                questionTempDao.removeQuestionById(tempQ.getId(), loginedUser.getAccountId());
                            }
                        }

                        // The raw reply type, including TYPE_ALREADY_DEAL_BYSELF, is returned as
                        // data with a null message.
                        return new Result<Integer>(false, null, retMessage.getType());
                    }
                } else {
                    // -1 marks the failures that produced no usable reply type.
                    return new Result<Integer>(false, "返回消息错误", -1);
                }
            } else {
                return new Result<Integer>(false, "请求错误", -1);
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            return new Result<Integer>(false, "请求超时", -1);
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Integer>(false, "请求异常", -1);
        }
    }
}
