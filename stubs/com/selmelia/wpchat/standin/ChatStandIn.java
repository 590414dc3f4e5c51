// Stands in for the app's chat server (weixinserver, wpcf protocol): token login, chat, groups, friends and the Q&A flow, routed and stored in Store.
package com.selmelia.wpchat.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromQueryFriendMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.GroupCreateMessage;
import net.quatenex.weixinserver.message.GroupDetailMessage;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;
import net.quatenex.weixinserver.message.ImageMessage;
import net.quatenex.weixinserver.message.PushMessage;
import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.ToClientDeletedFriendMessage;
import net.quatenex.weixinserver.message.ToClientGroupNameModifiedMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientRequestHandledMessage;
import net.quatenex.weixinserver.message.ToRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.common.SplitedMessage;
import net.quatenex.weixinserver.message.resp.FromClientDeleteFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromQueryFriendRespMessage;
import net.quatenex.weixinserver.message.resp.FromRequestFriendRespMessage;
import net.quatenex.weixinserver.message.resp.GroupCreateRespMessage;
import net.quatenex.weixinserver.message.resp.GroupDetailRespMessage;
import net.quatenex.weixinserver.message.resp.GroupNameModifyRespMessage;
import net.quatenex.weixinserver.message.resp.ImageRespMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyImageMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyToClientMsgMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyFromClientMsgRespMessage;
import net.quatenex.weixinserver.message.wpdy.resp.WpdyImageRespMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentAskMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentCancelQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentMarkSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentReQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromStudentRefreshQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherDealQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGetQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherGiveUpQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.FromTeacherIgnoreQuestionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientCreateSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToClientForceEndSessionMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionGaveUpMessage;
import net.quatenex.weixinserver.message.wpdy2.ToStudentQuestionIgnoredMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherQuestionFromStudentMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionEndedMessage;
import net.quatenex.weixinserver.message.wpdy2.ToTeacherSessionMarkedMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentAskRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentCancelQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentEndSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentMarkSessionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentReQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromStudentRefreshQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherDealQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGetQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherGiveUpQuestionRespMessage;
import net.quatenex.weixinserver.message.wpdy2.resp.FromTeacherIgnoreQuestionRespMessage;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.selmelia.base.wpcf.WpcfServer;
import com.selmelia.base.wpcf.WpcfServerHandler;
import com.selmelia.base.wpcf.util.SecurityUtils;

/**
 * 聊天服务器替身：令牌登录，按消息类分派请求，回复沿用请求的messageId；
 * 推送在客户端确认前保留，用户就绪(ReadyMessage)时补发；资讯与通讯录推荐有变化时推送
 */
public class ChatStandIn implements WpcfServerHandler {
    private static final Logger log = LoggerFactory.getLogger(ChatStandIn.class);
    private static final String ZERO_ID = "00000000000000000000000000000000";
    /** 老师同时进行中的答疑会话上限 */
    private static final int MAX_OPEN_SESSIONS = 5;
    /** 一次取问题的条数 */
    private static final int PAGE_SIZE = 10;
    /** 问题有效期与会话时长 */
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private final Store store;
    private final int port;
    private WpcfServer server;
    private ScheduledExecutorService timer;

    // 以下只在synchronized(store)中读写
    /** 已就绪的在线用户 */
    private final Set<String> readyUsers = new LinkedHashSet<String>();
    /** 未确认的推送：用户 → messageId → 推送 */
    private final Map<String, Map<String, AbstractMessage>> unconfirmed = new HashMap<String, Map<String, AbstractMessage>>();
    /** 未收齐的分包：用户/messageId → 序号 → 分包 */
    private final Map<String, Map<Integer, SplitedMessage>> parts = new HashMap<String, Map<Integer, SplitedMessage>>();
    /** 聊天与答疑中的图片：msgId → 图片 */
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** 已推送给用户的资讯的最新时间、通讯录推荐内容 */
    private final Map<String, Date> newsPushed = new HashMap<String, Date>();
    private final Map<String, String> recommendPushed = new HashMap<String, String>();

    public ChatStandIn(Store store, int port) {
        this.store = store;
        this.port = port;
    }

    /** 开始监听，端口可连接后返回；之后每2秒检查超时会话和待推送的资讯、推荐 */
    public void start() {
        server = new WpcfServer("weixinserver", port, this, 20);
        timer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "chat-standin-timer");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleWithFixedDelay(this::tick, 2, 2, TimeUnit.SECONDS);
    }

    public void stop() {
        if (timer != null) {
            timer.shutdownNow();
        }
        if (server != null) {
            server.close();
        }
    }

    @Override
    public String getUserPassword(String userName, byte[] extendedInformation) {
        Store.Account account = store.account(userName);
        return account == null ? null : account.password;
    }

    @Override
    public boolean verifyToken(String userName, String token, byte[] extendedInformation) {
        return store.checkToken(userName, token);
    }

    @Override
    public void receivedMessage(IoSession session, String userName, String messageId, int command, byte[] messageBody) {
        synchronized (store) {
            try {
                AbstractMessage message = AbstractMessage.fromBytes(command, messageBody);
                if (message instanceof SplitedMessage) {
                    message = join(userName, messageId, (SplitedMessage) message);
                }
                AbstractMessage reply = message == null ? null : deal(userName, message);
                if (reply != null) {
                    // 只有图片回复分包：客户端只在收到分包时处理图片，其它回复需整包到达才能对上等待的请求
                    send(userName, messageId, reply, reply instanceof ImageRespMessage || reply instanceof WpdyImageRespMessage);
                }
            } catch (RuntimeException e) {
                log.error("message 0x" + Integer.toHexString(command) + " from " + userName, e);
            }
        }
    }

    @Override
    public void messageResponsed(String userName, String messageId, int command, byte[] messageBody) {
        synchronized (store) {
            Map<String, AbstractMessage> map = unconfirmed.get(userName);
            if (map != null) {
                map.remove(messageId);
            }
        }
    }

    /** 客户端尚未确认的余额推送的金额之和：客户端收到推送时才把金额加到余额上 */
    public long unconfirmedAmount(String userName) {
        synchronized (store) {
            long amount = 0;
            for (AbstractMessage m : unconfirmed.getOrDefault(userName, Collections.emptyMap()).values()) {
                if (m instanceof ToTeacherSessionEndedMessage ended) {
                    amount += ended.getAmount();
                } else if (m instanceof ToStudentQuestionGaveUpMessage gaveUp) {
                    amount += gaveUp.getAmount();
                } else if (m instanceof ToStudentQuestionIgnoredMessage ignored) {
                    amount += ignored.getAmount();
                }
            }
            return amount;
        }
    }

    /** 用户在线且已发ReadyMessage */
    public boolean isReady(String userName) {
        synchronized (store) {
            return readyUsers.contains(userName);
        }
    }

    @Override
    public void onUserSessionClosed(String userName) {
        synchronized (store) {
            readyUsers.remove(userName);
            parts.keySet().removeIf(key -> key.startsWith(userName + "/"));
        }
    }

    /** 按消息类处理一个请求，返回回复(没有回复时为null) */
    private AbstractMessage deal(String user, AbstractMessage m) {
        if (m instanceof ReadyMessage) {
            readyUsers.add(user);
            Map<String, AbstractMessage> map = unconfirmed.get(user);
            if (map != null) {
                for (Map.Entry<String, AbstractMessage> entry : map.entrySet()) {
                    send(user, entry.getKey(), entry.getValue(), true);
                }
            }
            pushChanges(user);
        } else if (m instanceof FromClientMsgMessage msg) {
            List<String> receivers = new ArrayList<String>();
            Store.Group group = null;
            if (msg.getToType() == ToType.GROUP) {
                group = store.groups.get(msg.getToId());
                if (group == null || !group.members.contains(user)) {
                    return null;
                }
                receivers.addAll(group.members);
                receivers.remove(user);
            } else if (store.account(msg.getToId()) != null) {
                receivers.add(msg.getToId());
            }
            String msgId = Store.newId();
            byte[] content = keepImage(msgId, msg.getMsgType().getValue(), msg.getContent());
            ToClientMsgMessage out = new ToClientMsgMessage(user, msg.getToType().getValue(), group == null ? null : group.id,
                    group == null ? null : group.memberHash(), msg.getMsgType().getValue(), content, msg.getFileFormat(), new Date(), msgId,
                    msg.getVoiceLength());
            for (String receiver : receivers) {
                push(receiver, out);
            }
        } else if (m instanceof ImageMessage msg) {
            return new ImageRespMessage(msg.getMsgId(), image(msg.getMsgId()));
        } else if (m instanceof WpdyImageMessage msg) {
            return new WpdyImageRespMessage(msg.getMsgId(), image(msg.getMsgId()));
        } else if (m instanceof GroupCreateMessage msg) {
            Store.Group group;
            if (msg.isNew()) {
                List<String> members = new ArrayList<String>(Collections.singletonList(user));
                members.addAll(knownAccounts(msg.getMemberAccountIds()));
                group = store.addGroup(user, msg.getGroupName(), members);
            } else {
                group = store.groups.get(msg.getGroupId());
                if (group == null || !group.members.contains(user)) {
                    return new GroupCreateRespMessage(false, null, null);
                }
                for (String member : knownAccounts(msg.getMemberAccountIds())) {
                    if (!group.members.contains(member)) {
                        group.members.add(member);
                    }
                }
            }
            return new GroupCreateRespMessage(true, group.id, group.memberHash());
        } else if (m instanceof GroupDetailMessage msg) {
            Store.Group group = store.groups.get(msg.getGroupId());
            // 未知的群也要回复，客户端会一直重试
            return group == null ? new GroupDetailRespMessage(msg.getGroupId(), "", ZERO_ID, new ArrayList<String>())
                    : new GroupDetailRespMessage(group.id, group.name, group.memberHash(), new ArrayList<String>(group.members));
        } else if (m instanceof GroupNameModifyMessage msg) {
            Store.Group group = store.groups.get(msg.getGroupId());
            if (group == null || !group.members.contains(user)) {
                return new GroupNameModifyRespMessage(GroupNameModifyRespMessage.TYPE_FAIL, "群组不存在或你不在群中");
            }
            group.name = msg.getGroupName();
            for (String member : group.members) {
                if (!member.equals(user)) {
                    push(member, new ToClientGroupNameModifiedMessage(group.id, group.name));
                }
            }
            return new GroupNameModifyRespMessage(GroupNameModifyRespMessage.TYPE_SUCCESS, "修改成功");
        } else if (m instanceof FromQueryFriendMessage msg) {
            FromQueryFriendRespMessage resp = new FromQueryFriendRespMessage();
            if (store.friendHash(user).equals(msg.getFriendHash())) {
                resp.setIsNeedUpdateFriend((short) FromQueryFriendRespMessage.ISNEEDUPDATEFRIEND_NO);
            } else {
                resp.setIsNeedUpdateFriend((short) FromQueryFriendRespMessage.ISNEEDUPDATEFRIEND_YES);
                resp.setAccountId(user);
                resp.setFriendAccountIdList(new ArrayList<String>(store.friendsOf(user)));
            }
            return resp;
        } else if (m instanceof FromRequestFriendMessage msg) {
            String to = msg.getToAccoutId();
            if (store.account(to) == null) {
                return new FromRequestFriendRespMessage(2, "用户不存在");
            }
            if (to.equals(user) || store.friendsOf(user).contains(to)) {
                return new FromRequestFriendRespMessage(2, to.equals(user) ? "不能加自己为好友" : "你们已经是好友");
            }
            // 同一人的旧请求被新请求替换
            store.friendRequests.values().removeIf(r -> r.state == 0 && r.fromAccountId.equals(user) && r.toAccountId.equals(to));
            Store.FriendRequest request = store.addFriendRequest(user, to, msg.getText());
            push(to, new ToRequestFriendMessage(request.id, user, new Date(request.creationTime), request.text));
            return new FromRequestFriendRespMessage(1, "好友请求已发送");
        } else if (m instanceof FromHandleFriendRequestMessage msg) {
            int code = msg.getHandleCode();
            for (Store.FriendRequest request : store.friendRequests.values()) {
                if ((code == ToClientRequestHandledMessage.TYPE_AGREE || code == ToClientRequestHandledMessage.TYPE_REJUECT)
                        && request.state == 0 && request.toAccountId.equals(user) && request.fromAccountId.equals(msg.getRequestAccountId())) {
                    request.state = code;
                    if (code == ToClientRequestHandledMessage.TYPE_AGREE) {
                        store.addFriend(user, request.fromAccountId);
                    }
                    push(request.fromAccountId, new ToClientRequestHandledMessage(user, code));
                }
            }
        } else if (m instanceof FromClientDeleteFriendMessage msg) {
            if (!store.friendsOf(user).contains(msg.getFriendAccountId())) {
                return new FromClientDeleteFriendRespMessage(2, "对方不是你的好友");
            }
            store.removeFriend(user, msg.getFriendAccountId());
            push(msg.getFriendAccountId(), new ToClientDeletedFriendMessage(user));
            return new FromClientDeleteFriendRespMessage(1, "删除好友成功");
        } else if (m instanceof WpdyFromClientMsgMessage msg) {
            Store.Session session = store.sessions.get(msg.getSessionId());
            if (session == null || !(user.equals(session.fromAccountId) || user.equals(session.toAccountId))) {
                return null;
            }
            String msgId = Store.newId();
            byte[] content = keepImage(msgId, msg.getMsgType(), msg.getContent());
            push(user.equals(session.fromAccountId) ? session.toAccountId : session.fromAccountId,
                    new WpdyToClientMsgMessage(session.id, user, msg.getToType(), msg.getMsgType(), content, msg.getFileFormat(), new Date(), msgId,
                            msg.getVoiceLength()));
            return new WpdyFromClientMsgRespMessage();
        } else if (m instanceof FromStudentAskMessage msg) {
            return ask(user, msg);
        } else if (m instanceof FromTeacherGetQuestionMessage msg) {
            return getQuestions(user, msg);
        } else if (m instanceof FromTeacherDealQuestionMessage msg) {
            Store.Question question = store.questions.get(msg.getQuestionId());
            int type = dealQuestion(user, question);
            // 已是本人的问题时带上会话，客户端据此补建会话
            Store.Session mine = type == 6 ? lastSession(question.id, user) : null;
            return new FromTeacherDealQuestionRespMessage(type, mine == null ? "" : sessionJson(mine));
        } else if (m instanceof FromTeacherIgnoreQuestionMessage msg) {
            return new FromTeacherIgnoreQuestionRespMessage(ignoreQuestion(user, store.questions.get(msg.getQuestionId())));
        } else if (m instanceof FromStudentCancelQuestionMessage msg) {
            Store.Question question = store.questions.get(msg.getQuestionId());
            int type = question == null ? 3 : !question.fromAccountId.equals(user) ? 2
                    : question.state == 12 ? 4 : question.state == 10 ? 5 : question.state == 11 ? 6 : 1;
            if (type != 1) {
                return new FromStudentCancelQuestionRespMessage(type);
            }
            question.state = 10;
            refund(question, null, 4, "取消提问，返还");
            // 成功时的信息是返还的金额，客户端据此加余额
            return new FromStudentCancelQuestionRespMessage(1, String.valueOf(question.amount));
        } else if (m instanceof FromStudentRefreshQuestionMessage msg) {
            Store.Question question = store.questions.get(msg.getQuestionId());
            if (question == null || !question.fromAccountId.equals(user) || question.state != 0) {
                return new FromStudentRefreshQuestionRespMessage(2);
            }
            renew(question);
            return new FromStudentRefreshQuestionRespMessage(1);
        } else if (m instanceof FromStudentReQuestionMessage msg) {
            return new FromStudentReQuestionRespMessage(reQuestion(user, store.questions.get(msg.getQuestionId())));
        } else if (m instanceof FromTeacherGiveUpQuestionMessage msg) {
            return new FromTeacherGiveUpQuestionRespMessage(giveUp(user, store.sessions.get(msg.getSessionId())));
        } else if (m instanceof FromStudentEndSessionMessage msg) {
            return new FromStudentEndSessionRespMessage(endSession(user, store.sessions.get(msg.getSessinoId())));
        } else if (m instanceof FromStudentMarkSessionMessage msg) {
            return new FromStudentMarkSessionRespMessage(markSession(user, store.sessions.get(msg.getSessionId()), msg.getStarLevel()));
        }
        return null;
    }

    private AbstractMessage ask(String user, FromStudentAskMessage msg) {
        Store.Account account = store.account(user);
        int type = msg.getType();
        if (msg.getAmount() < 0 || type == FromStudentAskMessage.TYPE_TO_SINGLETEACHER && !isTeacher(msg.getToAccountId())) {
            return new FromStudentAskRespMessage(FromStudentAskRespMessage.TYPE_RETURN_JSON_EXCEPTION, "提问内容不正确");
        }
        if (msg.getAmount() > account.balance) {
            return new FromStudentAskRespMessage(FromStudentAskRespMessage.TYPE_BALANCE_NOT_ENOUGH, "余额不足，请先充值");
        }
        Store.Order order = null;
        if (type == FromStudentAskMessage.TYPE_TO_AGENCY) {
            // 向机构提问要用本人在该机构订购的答疑次数
            for (Store.Order o : store.orders) {
                Store.FeeService fee = store.feeServices.get(o.feeServiceId);
                if (o.accountId.equals(user) && o.agencyId.equals(msg.getToAgencyId()) && fee != null && o.usedQa < fee.qaNumber) {
                    order = o;
                }
            }
            if (order == null) {
                return new FromStudentAskRespMessage(FromStudentAskRespMessage.TYPE_QUESTIONNUM_ASK_LIMIT, "没有可用的机构答疑次数");
            }
            order.usedQa++;
        }
        Store.Question question = store.addQuestion(user, msg.getTypeId(), msg.getText(), msg.getAmount(), type,
                type == FromStudentAskMessage.TYPE_TO_SINGLETEACHER ? msg.getToAccountId() : null,
                type == FromStudentAskMessage.TYPE_TO_AGENCY ? msg.getToAgencyId() : null, msg.getPicList());
        if (question.amount > 0) {
            store.changeBalance(user, -question.amount, 3, question.id, null, "提问");
        }
        notifyTeachers(question);
        return new FromStudentAskRespMessage(FromStudentAskRespMessage.TYPE_SUCCESS, json("id", question.id, "pic_url", question.picUrl,
                "creation_time", question.creationTime, "expired_time", question.expiredTime));
    }

    /** 抢答列表：发给全体老师的有效问题，新的在前；另报客户端已有问题的当前状态 */
    private AbstractMessage getQuestions(String user, FromTeacherGetQuestionMessage msg) {
        Set<String> known = new LinkedHashSet<String>();
        if (msg.getQuestionIdsStr() != null) {
            for (String id : msg.getQuestionIdsStr().split(",")) {
                if (!id.isEmpty()) {
                    known.add(id);
                }
            }
        }
        // 客户端的时间只精确到秒，所以按秒比较，已有的问题靠id排除
        long since = msg.getGetType() == FromTeacherGetQuestionMessage.GETTYPE_FIRST || msg.getGetTime() == null ? 0 : msg.getGetTime().getTime() / 1000;
        List<Store.Question> list = new ArrayList<Store.Question>();
        for (Store.Question q : store.questions.values()) {
            long second = q.creationTime.getTime() / 1000;
            if (q.state == 0 && q.type != 2 && q.type != 3 && !q.fromAccountId.equals(user) && !q.ignoredBy.contains(user)
                    && !known.contains(q.id) && q.expiredTime.after(new Date()) && store.questionConcerns(q, user)
                    && typeMatches(msg.getTypeId(), q.typeId) && (since == 0
                            || (msg.getGetType() == FromTeacherGetQuestionMessage.GETTYPE_NEW ? second >= since : second <= since))) {
                list.add(q);
            }
        }
        list.sort(Comparator.comparing((Store.Question q) -> q.creationTime).reversed());
        List<String> questionArray = new ArrayList<String>();
        for (Store.Question q : list.subList(0, Math.min(PAGE_SIZE, list.size()))) {
            questionArray.add(questionJson(q));
        }
        List<String> stateArray = new ArrayList<String>();
        for (String id : known) {
            Store.Question q = store.questions.get(id);
            if (q != null) {
                stateArray.add(json("id", id, "state", q.state == 0 && q.ignoredBy.contains(user) ? 12 : q.state));
            }
        }
        if (questionArray.isEmpty() && stateArray.isEmpty()) {
            return new FromTeacherGetQuestionRespMessage(FromTeacherGetQuestionRespMessage.TYPE_ERROR, "");
        }
        return new FromTeacherGetQuestionRespMessage(FromTeacherGetQuestionRespMessage.TYPE_RESULT,
                json("newQuestionArray", questionArray, "id2StateArray", stateArray));
    }

    /** 老师接受问题：建立会话并通知双方；返回FromTeacherDealQuestionRespMessage的类型 */
    private int dealQuestion(String user, Store.Question question) {
        if (question == null) {
            return 8;
        }
        if (question.state == 10 || question.state == 12) {
            return question.state == 10 ? 7 : 5;
        }
        if (question.state == 11) {
            return lastSession(question.id, user) != null ? 6 : 9;
        }
        if (question.fromAccountId.equals(user) || !store.questionConcerns(question, user)) {
            return 2;
        }
        int open = 0;
        for (Store.Session session : store.sessions.values()) {
            if (session.toAccountId.equals(user) && session.isEnd == 0) {
                open++;
            }
        }
        if (open >= MAX_OPEN_SESSIONS) {
            return 3;
        }
        Store.Session session = store.addSession(question, user);
        question.toAccountId = user;
        push(user, new ToClientCreateSessionMessage(ToClientCreateSessionMessage.TYPE_TEACHER, sessionJson(session)));
        push(session.fromAccountId, new ToClientCreateSessionMessage(ToClientCreateSessionMessage.TYPE_STUDENT, sessionJson(session)));
        return 1;
    }

    private int ignoreQuestion(String user, Store.Question question) {
        if (question == null) {
            return 3;
        }
        if (question.state != 0) {
            return question.state == 11 ? 4 : question.state == 10 ? 5 : 6;
        }
        if (!store.questionConcerns(question, user)) {
            return 2;
        }
        question.ignoredBy.add(user);
        // 指定给一位老师的问题被忽略后作废，返还提问者
        if (question.type == FromStudentAskMessage.TYPE_TO_SINGLETEACHER) {
            question.state = 12;
            refund(question, null, 13, "老师忽略提问，返还");
            push(question.fromAccountId, new ToStudentQuestionIgnoredMessage(question.id, question.amount));
        }
        return 1;
    }

    /** 重新提问：再次扣费，问题回到有效状态并重新发给老师 */
    private int reQuestion(String user, Store.Question question) {
        if (question == null) {
            return 3;
        }
        if (!question.fromAccountId.equals(user) || question.state == 0 || question.state == 10 || openSession(question.id) != null) {
            return 2;
        }
        if (store.account(user).balance < question.amount) {
            return 4;
        }
        if (question.amount > 0) {
            store.changeBalance(user, -question.amount, 3, question.id, null, "重新提问");
        }
        question.state = 0;
        question.ignoredBy.clear();
        if (question.type != FromStudentAskMessage.TYPE_TO_SINGLETEACHER) {
            question.toAccountId = "";
        }
        renew(question);
        return 1;
    }

    private int giveUp(String user, Store.Session session) {
        Store.Question question = session == null ? null : store.questions.get(session.questionId);
        int type = session == null ? 3 : !session.toAccountId.equals(user) ? 2 : question == null ? 4 : closedType(session, question, 5, 6, 7, 8);
        if (type == 1) {
            end(session, 3);
            question.state = 12;
            if (question.type != FromStudentAskMessage.TYPE_TO_SINGLETEACHER) {
                question.toAccountId = "";
            }
            refund(question, session.id, 12, "老师放弃答疑，返还");
            push(session.fromAccountId, new ToStudentQuestionGaveUpMessage(session.id, question.amount));
        }
        return type;
    }

    private int endSession(String user, Store.Session session) {
        Store.Question question = session == null ? null : store.questions.get(session.questionId);
        int type = session == null ? 3 : !session.fromAccountId.equals(user) ? 2 : question == null ? 4 : closedType(session, question, 5, 7, 6, 8);
        if (type == 1) {
            end(session, 1);
            // 学生结束会话即采纳答疑，悬赏付给老师
            if (question.amount > 0) {
                store.changeBalance(session.toAccountId, question.amount, 5, question.id, session.id, "回答问题入账");
            }
            push(session.toAccountId, new ToTeacherSessionEndedMessage(session.id, question.amount));
        }
        return type;
    }

    private int markSession(String user, Store.Session session, int starLevel) {
        if (session == null) {
            return 5;
        }
        Store.Account teacher = store.account(session.toAccountId);
        if (teacher == null) {
            return 3;
        }
        if (session.isEnd == 4 || session.starLevel > 0) {
            return 4;
        }
        if (!session.fromAccountId.equals(user) || session.isEnd != 1 || starLevel < 1 || starLevel > 5) {
            return 2;
        }
        session.starLevel = starLevel;
        end(session, 4);
        // 老师的星级是他所有被评会话的平均
        int sum = 0;
        int count = 0;
        for (Store.Session s : store.sessions.values()) {
            if (s.toAccountId.equals(teacher.id) && s.starLevel > 0) {
                sum += s.starLevel;
                count++;
            }
        }
        teacher.starCount = count;
        teacher.starLevel = Math.round((float) sum / count);
        push(teacher.id, new ToTeacherSessionMarkedMessage(session.id, starLevel, teacher.starLevel));
        return 1;
    }

    /** 会话已结束时的类型(依次为强制结束、正常结束、老师放弃、已评价；结束后已重新提问为9)，进行中为1 */
    private int closedType(Store.Session session, Store.Question question, int forceEnd, int finished, int gaveUp, int marked) {
        switch (session.isEnd) {
        case 0:
            return 1;
        case 2:
            return forceEnd;
        case 3:
            return gaveUp;
        default:
            return question.state == 0 ? 9 : session.isEnd == 4 ? marked : finished;
        }
    }

    private void end(Store.Session session, int state) {
        session.isEnd = state;
        session.state = state;
        session.endTime = new Date();
    }

    private void refund(Store.Question question, String sessionId, int consumeType, String content) {
        if (question.amount > 0) {
            store.changeBalance(question.fromAccountId, question.amount, consumeType, question.id, sessionId, content);
        }
    }

    /** 问题重新计时并再发给指定的老师 */
    private void renew(Store.Question question) {
        question.creationTime = new Date();
        question.expiredTime = new Date(question.creationTime.getTime() + DAY_MILLIS);
        notifyTeachers(question);
    }

    /** 指定给一位老师或机构的问题推送给相关老师；发给全体老师的问题由老师在抢答列表中获取 */
    private void notifyTeachers(Store.Question question) {
        if (question.type == FromStudentAskMessage.TYPE_TO_SINGLETEACHER || question.type == FromStudentAskMessage.TYPE_TO_AGENCY) {
            for (Store.Account account : store.accounts.values()) {
                if (!account.id.equals(question.fromAccountId) && isTeacher(account.id) && store.questionConcerns(question, account.id)) {
                    push(account.id, new ToTeacherQuestionFromStudentMessage(questionJson(question)));
                }
            }
        }
    }

    /** 超时的会话强制结束；就绪用户有新资讯或通讯录推荐变化时推送 */
    private void tick() {
        synchronized (store) {
            try {
                for (Store.Session session : store.sessions.values()) {
                    if (session.isEnd == 0 && session.startTime.getTime() + DAY_MILLIS < System.currentTimeMillis()) {
                        end(session, 2);
                        push(session.fromAccountId, new ToClientForceEndSessionMessage(session.id, 1));
                        push(session.toAccountId, new ToClientForceEndSessionMessage(session.id, 2));
                    }
                }
                for (String user : readyUsers) {
                    pushChanges(user);
                }
            } catch (RuntimeException e) {
                log.error("tick", e);
            }
        }
    }

    private void pushChanges(String user) {
        Date last = newsPushed.get(user);
        Date newest = last;
        List<String> infoArray = new ArrayList<String>();
        for (Store.NewsItem item : store.news.values()) {
            if (last == null || item.modifyTime.after(last)) {
                infoArray.add(json("id", item.id, "title", item.title, "modifyTime", item.modifyTime, "pictureUrl",
                        item.pictureUrl == null || item.pictureUrl.isEmpty() ? null : item.pictureUrl));
                newest = newest == null || item.modifyTime.after(newest) ? item.modifyTime : newest;
            }
        }
        if (!infoArray.isEmpty()) {
            push(user, new PushMessage(2, json("infoArray", infoArray)));
            newsPushed.put(user, newest);
        }

        // 通讯录里是账号的手机号："手机号,账号id"，按与本人的关系分组
        Map<String, List<String>> sets = new TreeMap<String, List<String>>();
        for (String key : new String[] { "dealFriPhoneSet", "waitVerifyPhoneSet", "addFriPhoneSet", "alreadyFriPhoneSet" }) {
            sets.put(key, new ArrayList<String>());
        }
        boolean any = false;
        Set<String> phones = store.phoneBook.get(user);
        for (String phone : phones == null ? Collections.<String>emptySet() : phones) {
            for (Store.Account account : store.accounts.values()) {
                if (phone.equals(account.phone) && !account.id.equals(user)) {
                    String key = store.friendsOf(user).contains(account.id) ? "alreadyFriPhoneSet"
                            : pendingRequest(account.id, user) ? "dealFriPhoneSet"
                                    : pendingRequest(user, account.id) ? "waitVerifyPhoneSet" : "addFriPhoneSet";
                    sets.get(key).add(quote(phone + "," + account.id));
                    any = true;
                }
            }
        }
        String recommend = json("dealFriPhoneSet", sets.get("dealFriPhoneSet"), "waitVerifyPhoneSet", sets.get("waitVerifyPhoneSet"),
                "addFriPhoneSet", sets.get("addFriPhoneSet"), "alreadyFriPhoneSet", sets.get("alreadyFriPhoneSet"));
        if (any && !recommend.equals(recommendPushed.get(user))) {
            push(user, new PushMessage(1, recommend));
            recommendPushed.put(user, recommend);
        }
    }

    /** 推送给用户：PushMessage之外的推送保留到客户端确认；用户未就绪时等就绪后发送 */
    private void push(String user, AbstractMessage message) {
        String messageId = Store.newId();
        if (!(message instanceof PushMessage)) {
            unconfirmed.computeIfAbsent(user, k -> new LinkedHashMap<String, AbstractMessage>()).put(messageId, message);
        }
        if (readyUsers.contains(user)) {
            send(user, messageId, message, true);
        }
    }

    private void send(String user, String messageId, AbstractMessage message, boolean split) {
        for (AbstractMessage part : split ? AbstractMessage.splitBigMessage(message) : new AbstractMessage[] { message }) {
            server.sendMessage(user, messageId, part.getCommand(), part.getBytes());
        }
    }

    /** 收下一个分包，收齐并校验通过后返回还原的消息 */
    private AbstractMessage join(String user, String messageId, SplitedMessage part) {
        String key = user + "/" + messageId;
        Map<Integer, SplitedMessage> map = parts.computeIfAbsent(key, k -> new TreeMap<Integer, SplitedMessage>());
        map.put(part.getSequence(), part);
        if (map.size() < part.getSplitedNum()) {
            return null;
        }
        parts.remove(key);
        byte[] bytes = new byte[part.getOriginalLength()];
        int offset = 0;
        for (SplitedMessage m : map.values()) {
            if (offset + m.getBody().length > bytes.length) {
                return null;
            }
            System.arraycopy(m.getBody(), 0, bytes, offset, m.getBody().length);
            offset += m.getBody().length;
        }
        if (offset != bytes.length || !SecurityUtils.encodeByMD5(bytes).equals(part.getMd5())) {
            log.error("splited message {} from {} is broken", messageId, user);
            return null;
        }
        return AbstractMessage.fromBytes(part.getOriginalCommand(), bytes);
    }

    private byte[] keepImage(String msgId, int msgType, byte[] content) {
        byte[] bytes = content == null ? new byte[0] : content;
        if (msgType == MsgType.IMAGE.getValue()) {
            images.put(msgId, bytes);
        }
        return bytes;
    }

    /** 未知的图片回复空内容，客户端取图时没有超时 */
    private byte[] image(String msgId) {
        byte[] bytes = images.get(msgId);
        return bytes == null ? new byte[0] : bytes;
    }

    private List<String> knownAccounts(List<String> ids) {
        List<String> list = new ArrayList<String>();
        for (String id : ids == null ? Collections.<String>emptyList() : ids) {
            if (store.account(id) != null) {
                list.add(id);
            }
        }
        return list;
    }

    private boolean isTeacher(String accountId) {
        Store.Account account = store.account(accountId);
        return account != null && account.ownertype == 2;
    }

    private boolean pendingRequest(String from, String to) {
        for (Store.FriendRequest request : store.friendRequests.values()) {
            if (request.state == 0 && request.fromAccountId.equals(from) && request.toAccountId.equals(to)) {
                return true;
            }
        }
        return false;
    }

    private Store.Session openSession(String questionId) {
        for (Store.Session session : store.sessions.values()) {
            if (session.questionId.equals(questionId) && session.isEnd == 0) {
                return session;
            }
        }
        return null;
    }

    private Store.Session lastSession(String questionId, String teacherId) {
        Store.Session last = null;
        for (Store.Session session : store.sessions.values()) {
            if (session.questionId.equals(questionId) && session.toAccountId.equals(teacherId)) {
                last = session;
            }
        }
        return last;
    }

    /** 32个0为全部类型；年级类型(级别码以000000结尾)含同一年级下的科目，"全部年级"含所有 */
    private boolean typeMatches(String requested, String typeId) {
        if (requested == null || requested.equals(ZERO_ID) || requested.equals(typeId)) {
            return true;
        }
        Store.QuestionType grade = null;
        Store.QuestionType type = null;
        for (Store.QuestionType t : store.questionTypes) {
            grade = t.id.equals(requested) ? t : grade;
            type = t.id.equals(typeId) ? t : type;
        }
        if (grade == null || type == null || !grade.levelCode.endsWith("000000")) {
            return false;
        }
        String prefix = grade.levelCode.substring(0, grade.levelCode.length() / 2);
        return prefix.equals("000000") || type.levelCode.startsWith(prefix);
    }

    private String questionJson(Store.Question q) {
        Store.Account from = store.account(q.fromAccountId);
        return json("id", q.id, "fromAccountId", q.fromAccountId, "fromAccountName", from == null || from.realname == null ? "" : from.realname, "toAccountId",
                q.toAccountId, "toAgencyId", q.toAgencyId, "content", q.content, "picUrl", q.picUrl, "creationTime", q.creationTime,
                "expiredTime", q.expiredTime, "typeId", q.typeId, "state", q.state, "picCount", q.picCount, "amount", q.amount,
                "accountCode", q.accountCode, "type", q.type);
    }

    private String sessionJson(Store.Session s) {
        return json("id", s.id, "fromAccountId", s.fromAccountId, "toAccountId", s.toAccountId, "content", s.content, "isEnd", s.isEnd,
                "questionId", s.questionId);
    }

    /** 由键值对拼JSON对象：数字原样，日期按Store.format，List为已拼好的数组元素，null跳过，其它为字符串 */
    @SuppressWarnings("unchecked")
    private static String json(Object... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value == null) {
                continue;
            }
            sb.append(sb.length() > 1 ? "," : "").append(quote((String) keyValues[i])).append(':');
            if (value instanceof Number) {
                sb.append(value);
            } else if (value instanceof List) {
                sb.append('[').append(String.join(",", (List<String>) value)).append(']');
            } else {
                sb.append(quote(value instanceof Date ? Store.format((Date) value) : value.toString()));
            }
        }
        return sb.append('}').toString();
    }

    private static String quote(String text) {
        return HttpStandIn.json(text);
    }
}
