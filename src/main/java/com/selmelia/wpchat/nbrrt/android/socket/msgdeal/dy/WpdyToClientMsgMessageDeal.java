/*
 * Handles one incoming Q&A chat message. It acknowledges the message to the server, turns the
 * payload into stored content and makes sure the session and its question exist locally, fetching
 * them from the server when they are missing. It then saves the message row and broadcasts its
 * ids. Only a failed session lookup stops handling early.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy;

import android.content.Intent;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgDetailDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.MsgListDyDao;
import com.selmelia.wpchat.nbrrt.android.db.dy.QuestionDao;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgDetailDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.MsgListDy;
import com.selmelia.wpchat.nbrrt.android.entity.dy.Question;
import com.selmelia.wpchat.nbrrt.android.model.https.SesssionAndQuestionModel;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.AbstractMessageDeal;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.NotificationUtils;
import com.selmelia.wpchat.nbrrt.android.util.StringUtil;

import java.util.Date;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyToClientMsgRespMessage;

/**
 * 答疑消息处理
 */

public class WpdyToClientMsgMessageDeal extends AbstractMessageDeal {

    @Override
    public void doDealMessage(AbstractMessage msg) {
        WpdyToClientMsgMessage wtcmm = (WpdyToClientMsgMessage)msg;
        // The acknowledgement goes out before any processing, so it is sent even when the session
        // lookup below fails and the message is never stored.
        responseMessage(new WpdyToClientMsgRespMessage(wtcmm.getMsgId()));//回复机制

        MsgListDyDao msgListDyDao = new MsgListDyDao();
        MsgDetailDyDao msgDetailDyDao = new MsgDetailDyDao();

        // Stays null for any type other than text, image or voice; such a message is still stored,
        // with null content and no notification.
        String content = null;
        if(wtcmm.getMsgType() == MsgType.TEXT.getValue()){ //文本
            content = StringUtil.newString(wtcmm.getContent(), "UTF-8");

            // A system notification appears only while the app runs in the background; in the
            // foreground the broadcast at the end is the only signal.
            if (FrameActivity.runInBackground) {
                NotificationUtils.notifyToWindow(context, "您有一条新答疑消息", FrameActivity.TAB_2, 7);
            }
        }else if(wtcmm.getMsgType() == MsgType.IMAGE.getValue()){ //图片
            // Image and voice payloads are written to files keyed by the message id, and that id
            // becomes the stored content, so later readers find the file through it.
            FileUtils.saveDrawableSmall(wtcmm.getMsgId(), wtcmm.getContent());
            content = wtcmm.getMsgId();

            if (FrameActivity.runInBackground) {
                NotificationUtils.notifyToWindow(context, "您有一张新答疑图片", FrameActivity.TAB_2, 7);
            }
        }else if(wtcmm.getMsgType() == MsgType.VOICE.getValue()){ //语音
            FileUtils.saveVoice(wtcmm.getMsgId(), wtcmm.getContent());
            content = wtcmm.getMsgId();

            if (FrameActivity.runInBackground) {
                NotificationUtils.notifyToWindow(context, "您有一条新答疑语音", FrameActivity.TAB_2, 7);
            }
        }

        String toId = wtcmm.getFromAccountId();
        //先在本地数据库中查询该会话的相关信息，如果本地没有该会话（新的会话过来），再到服务器查询
        MsgListDy msgListDy = msgListDyDao.getMsgListDyBySessionId(wtcmm.getSessionId(), getLoginedUser().getAccountId());
        if(msgListDy == null){
            Result<MsgListDy> result = SesssionAndQuestionModel.loadSessionById(wtcmm.getSessionId(), getLoginedUser());
            // Returning here skips the question lookup, both database writes and the broadcast,
            // although the acknowledgement has already been sent.
            if(!result.isSuccess()){//查询会话失败时终止消息处理
                LogUtils.error(result.getMessage());
                return;
            }

            msgListDy = result.getValue();
            msgListDy.setToId(toId);

            //答疑列表消息，只有新增某一条，所以细粒度更新即可
            msgListDyDao.addMsgListDyIfNotExists(msgListDy);
        }

        // The returned question is not used; this call only fills the local question table, and a
        // failure there is logged without stopping the message.
        initQuestionIfNotExist(msgListDy.getQuestionId());

        //细粒度更新本地数据库
        msgListDyDao.modifyModifyTime(wtcmm.getSessionId(), loginedUser.getAccountId(), new Date());
        msgDetailDyDao.addDetailDys(new MsgDetailDy(wtcmm.getMsgId(), wtcmm.getSessionId(), loginedUser.getAccountId(), 
                toId, wtcmm.getToType(), toId, false, wtcmm.getMsgType(), content, 
                new Date(), false, true, wtcmm.getVoiceLength()));


        Intent intent = new Intent("action.new.weixin.message.dy");
        intent.putExtra("msg.id", wtcmm.getMsgId());
        intent.putExtra("session.id", wtcmm.getSessionId());
        // Sent after both writes, so a receiver that looks up the session or message by these ids
        // finds them already stored.
        context.sendBroadcast(intent);
    }

    private Question initQuestionIfNotExist(final String questionId){
        Question question = null;
        // A null or empty id returns null at once, with no lookup.
        if(Validators.isEmpty(questionId)){
            return question;
        }
        try{
            QuestionDao questionDao = new QuestionDao();
            question = questionDao.getQuestionById(questionId, loginedUser.getAccountId());
            if(question == null){
                Result<Question> result = SesssionAndQuestionModel.loadQuestionById(questionId, loginedUser);
                if(result.isSuccess()){
                    question = result.getValue();
                    questionDao.addQuestionInNotExists(question);
                }
            }
        }catch(Exception e){
            LogUtils.error(e);
        }
        return question;
    }
}
