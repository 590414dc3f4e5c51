/*
 * Routes one incoming server message to the handler for its concrete type and runs it. The caller
 * wraps the message in an invoker, sets the context, the logged-in user and the messageId, then
 * calls dealMessage(). That method picks an AbstractMessageDeal subclass by instanceof tests,
 * copies the three shared values into it and hands the message over. The chosen handler can still
 * be read through getDealMessage afterwards. A message whose type is not listed is ignored.
 */
package com.selmelia.wpchat.nbrrt.android.socket.msgdeal;

import android.content.Context;

import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy.WpdyToClientMsgMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToClientCreateSessionMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToClientForceEndSessionMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToClientMessageExtMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToStudentQuestionGaveUpMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToStudentQuestionIgnoredMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToTeacherQuestionFromStudentMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToTeacherSessionEndedMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.dy2.ToTeacherSessionMarkedMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin.PushMessage4InfoNewsDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin.PushMessage4NewFriendDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin.ToClientDeletedFriendMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin.ToClientGroupNameModifiedMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin.ToClientMsgMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin.ToClientRequestHandledMessageDeal;
import com.selmelia.wpchat.nbrrt.android.socket.msgdeal.weixin.ToRequestFriendMessageDeal;

import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientMessageExtMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherQuestionFromStudentMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;

/**
 * 消息处理
 */

public class MessageDealInvoker {
    private Context context;
    private LoginedUser loginedUser;
    private AbstractMessage message;
    /**
     * Holds the handler chosen by the last dealMessage() call; it starts as null, and a value set
     * through setDealMessage is kept when no branch below matches.
     */
    private AbstractMessageDeal dealMessage;
    /**
     * Passed unchanged to the handler, which uses it when sending replies.
     */
    private String messageId;

    /**
     * Only the message is taken here; the context, the user and messageId stay null until their
     * setters are called.
     */
    public MessageDealInvoker(final AbstractMessage message) {
        this.message = message;
    }

    public void dealMessage(){
        // Branches are tested from top to bottom and the first instanceof that holds wins, so a
        // message matching two listed types would go to the earlier one.
        if(message instanceof ToClientMsgMessage){
            dealMessage = new ToClientMsgMessageDeal();
        }else if(message instanceof ToRequestFriendMessage){
            dealMessage = new ToRequestFriendMessageDeal();
        }else if(message instanceof PushMessage){
            PushMessage pushMessage = (PushMessage)message;
            // For example, a PushMessage with type 3 falls to default, so no handler is created
            // and that push goes unhandled.
            switch(pushMessage.getType()){
                case 1://新好友推送
                    dealMessage = new PushMessage4NewFriendDeal();
                    break;
                case 2://推送信息动态
                    dealMessage = new PushMessage4InfoNewsDeal();
                    break;
                default:
                    break;
            }
        }else if(message instanceof WpdyToClientMsgMessage){
            dealMessage = new WpdyToClientMsgMessageDeal();
        }else if(message instanceof ToClientDeletedFriendMessage){
            dealMessage = new ToClientDeletedFriendMessageDeal();
        }else if(message instanceof ToClientRequestHandledMessage){
            dealMessage = new ToClientRequestHandledMessageDeal();
        }else if(message instanceof ToTeacherQuestionFromStudentMessage){
            dealMessage = new ToTeacherQuestionFromStudentMessageDeal();
        }else if(message instanceof ToTeacherSessionEndedMessage){
            dealMessage = new ToTeacherSessionEndedMessageDeal();
        }else if(message instanceof ToStudentQuestionGaveUpMessage){
            dealMessage = new ToStudentQuestionGaveUpMessageDeal();
        }else if(message instanceof ToTeacherSessionMarkedMessage){
            dealMessage = new ToTeacherSessionMarkedMessageDeal();
        }else if(message instanceof ToClientCreateSessionMessage){
            dealMessage = new ToClientCreateSessionMessageDeal();
        }else if(message instanceof ToStudentQuestionIgnoredMessage){
            dealMessage = new ToStudentQuestionIgnoredMessageDeal();
        }else if(message instanceof ToClientForceEndSessionMessage){
            dealMessage = new ToClientForceEndSessionMessageDeal();
        }else if(message instanceof ToClientGroupNameModifiedMessage){
            dealMessage = new ToClientGroupNameModifiedMessageDeal();
        }else if(message instanceof ToClientMessageExtMessage){
            dealMessage = new ToClientMessageExtMessageDeal();
        }
        // This is null when no branch matched, including an unknown push type; the message is then
        // dropped with no error and no log.
        if(dealMessage != null){
            // The shared values are copied at this point, so setters called on the invoker after
            // dealMessage() do not reach this handler and must be called beforehand.
            dealMessage.setContext(context);
            dealMessage.setLoginedUser(loginedUser);
            dealMessage.setMessageId(messageId);
            // doDealMessage is called directly from here, so everything the handler does runs on
            // the caller's thread before dealMessage() returns.
            dealMessage.dealMessage(message);
        }

    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public LoginedUser getLoginedUser() {
        return loginedUser;
    }

    public void setLoginedUser(LoginedUser loginedUser) {
        this.loginedUser = loginedUser;
    }

    public AbstractMessage getMessage() {
        return message;
    }

    /**
     * Replacing the message affects only the next dealMessage() call; the previously chosen
     * handler is not cleared.
     */
    public void setMessage(AbstractMessage message) {
        this.message = message;
    }

    public AbstractMessageDeal getDealMessage() {
        return dealMessage;
    }

    /**
     * A handler set here is run by dealMessage() only when none of the type branches assigns a new
     * one.
     */
    public void setDealMessage(AbstractMessageDeal dealMessage) {
        this.dealMessage = dealMessage;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
}
