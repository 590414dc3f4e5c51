package com.selmelia.wpchat.nbrrt.android.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.InfoNewsListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddressActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.FriendListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.UserListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.db.InfoNewsDao;
import com.selmelia.wpchat.nbrrt.android.db.MsgDetailDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgGroupMemberDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.MsgListDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.nbrrt.android.entity.MsgDetail;
import com.selmelia.wpchat.nbrrt.android.entity.msglist.MsgList;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.standin.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class ChatTest extends SocialTestSupport {

    /** 从通讯录的好友行进入与他的聊天 */
    static ChatActivity chatWithFriend(FrameActivity frame, String name) {
        AddressActivity address = openAddress(frame);
        ListView list = address.findViewById(R.id.addrListView);
        waitUntil(() -> indexOf(list, name) >= 0);
        clickRow(address, R.id.addrListView, indexOf(list, name));
        UserDetailActivity detail = next(address, UserDetailActivity.class);
        detail.findViewById(R.id.msgBtn).performClick();
        return next(detail, ChatActivity.class);
    }

    /** 首页聊天tab的会话行进入聊天 */
    static ChatActivity chatFromList(FrameActivity frame, String name) {
        ListView list = frame.findViewById(R.id.chatHuiHuaListView);
        waitUntil(() -> indexOf(list, name) >= 0);
        clickRow(frame, R.id.chatHuiHuaListView, indexOf(list, name));
        return next(frame, ChatActivity.class);
    }

    static List<MsgDetail> messages(String accountId, ToType toType, String toId) {
        return new MsgDetailDaoAdapter().getMsgDetails(accountId, toType.getValue(), toId);
    }

    static int unread(String accountId, String toId) {
        for (MsgList msgList : new MsgListDaoAdapter().getMsgLists(accountId)) {
            if (msgList.getToId().equals(toId)) {
                return msgList.getUnreadedNum();
            }
        }
        return -1;
    }

    static MsgDetail image(String accountId, String toId) {
        for (MsgDetail detail : messages(accountId, ToType.USER, toId)) {
            if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
                return detail;
            }
        }
        return null;
    }

    @Test
    public void aAndBExchangeTextAndAPicture() throws Exception {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        servers.store.addFriend(a, b);
        ChatActivity chat = chatWithFriend(login(PHONE_A), "赵小红");
        ((EditText) chat.findViewById(R.id.content)).setText("你好");
        ((GridView) chat.findViewById(R.id.weixinBgGridView)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.sendBtn).performClick();
        waitUntil(() -> messages(a, ToType.USER, b).get(0).isSent());

        FrameActivity frame = login(PHONE_B);
        waitUntil(() -> unread(b, a) == 1);
        chat = chatFromList(frame, "张老师");
        assertEquals("<img src='00'>你好", messages(b, ToType.USER, a).get(0).getContent());
        assertEquals(0, unread(b, a));

        File picture = new File(chat.getCacheDir(), "pick.jpg");
        Bitmap bitmap = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 600; y++) {
                bitmap.setPixel(x, y, random.nextInt());
            }
        }
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        chat.findViewById(R.id.sendBtn3).performClick();
        ((GridView) chat.findViewById(R.id.weixinToolGridView)).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> image(b, a) != null && image(b, a).isSent());
        MsgDetail sent = image(b, a);
        assertTrue(FileUtils.getDrawableBytes(sent.getContent()).length > 3 * 30720);

        frame = login(PHONE_A);
        waitUntil(() -> image(a, b) != null);
        chat = chatFromList(frame, "赵小红");
        MsgDetail received = image(a, b);
        ListView messageList = chat.findViewById(R.id.listView);
        View row = messageList.getAdapter().getView(messages(a, ToType.USER, b).get(0).getMsgType() == MsgType.IMAGE.getValue() ? 0 : 1,
                null, messageList);
        row.findViewById(R.id.r1).performClick();
        assertTrue(((TextView) chat.findViewById(R.id.progressTextView)).getText().toString().endsWith("%"));
        next(chat, DoodleMainActivity.class);
        assertArrayEquals(FileUtils.getDrawableBytes(sent.getContent()), FileUtils.getDrawableBytes(received.getContent()));
    }

    @Test
    public void aMakesAGroupWithBAndCAndRenamesIt() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id, c = account(PHONE_C).id;
        servers.store.addFriend(a, b);
        String d = servers.store.accountsByName("wangxm").get(0).id;
        servers.store.addFriend(a, c);
        servers.store.addFriend(a, d);
        FrameActivity frame = login(PHONE_A);
        ListView addressList = openAddress(frame).findViewById(R.id.addrListView);
        waitUntil(() -> indexOf(addressList, "赵小红") >= 0 && indexOf(addressList, "李老师") >= 0 && indexOf(addressList, "王小明") >= 0);
        frame.findViewById(R.id.groupBtn).performClick();
        FriendListActivity friends = next(frame, FriendListActivity.class);
        ListView list = friends.findViewById(R.id.addrListView);
        clickRow(friends, R.id.addrListView, indexOf(list, "赵小红"));
        clickRow(friends, R.id.addrListView, indexOf(list, "李老师"));
        friends.findViewById(R.id.rightBtn).performClick();
        ChatActivity chat = next(friends, ChatActivity.class);
        Store.Group group = servers.store.groups.values().iterator().next();
        assertEquals(new HashSet<String>(Arrays.asList(a, b, c)), new HashSet<String>(group.members));
        ((EditText) chat.findViewById(R.id.content)).setText("大家好");
        chat.findViewById(R.id.sendBtn).performClick();
        waitUntil(() -> messages(a, ToType.GROUP, group.id).get(0).isSent());
        chat.findViewById(R.id.toChatButton).performClick();
        UserListActivity members = next(chat, UserListActivity.class);
        GridView grid = members.findViewById(R.id.userGroup);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 0);
        friends = next(members, FriendListActivity.class);
        clickRow(friends, R.id.addrListView, indexOf(friends.findViewById(R.id.addrListView), "王小明"));
        friends.findViewById(R.id.rightBtn).performClick();
        waitUntil(() -> group.members.size() == 4);
        assertEquals(4, new MsgGroupMemberDaoAdapter().getMemberAccountIds(group.id).size());

        // B先收到群消息(取群详情得到群名和成员)，A改名后B收到改名推送
        ChatActivity chatB = chatFromList(login(PHONE_B), group.name);
        assertEquals("大家好", messages(b, ToType.GROUP, group.id).get(0).getContent());
        assertEquals(group.name, ((TextView) chatB.findViewById(R.id.title)).getText().toString());
        TextView title = chatFromList(login(PHONE_A), group.name).findViewById(R.id.title);
        title.performClick();
        answerDialog("数学组");
        waitUntil(() -> "数学组".equals(title.getText().toString()));
        assertEquals("数学组", group.name);
        FrameActivity frameB = login(PHONE_B);
        waitUntil(() -> indexOf(frameB.findViewById(R.id.chatHuiHuaListView), "数学组") >= 0);
    }

    @Test
    public void newsPushShowsInTheChatTabAndOpensInTheBrowser() throws Exception {
        FrameActivity frame = login(PHONE_B);
        ListView conversations = frame.findViewById(R.id.chatHuiHuaListView);
        waitUntil(() -> indexOf(conversations, "开学通知") >= 0);
        servers.store.addNews("放假通知", "一月二十日放假。");
        waitUntil(() -> indexOf(conversations, "放假通知") >= 0);
        clickRow(frame, R.id.chatHuiHuaListView, indexOf(conversations, "新闻资讯"));
        InfoNewsListActivity news = next(frame, InfoNewsListActivity.class);
        assertEquals(0, new InfoNewsDao().findInfoNewsCount(account(PHONE_B).id, 0));
        ListView list = news.findViewById(R.id.listView);
        clickRow(news, R.id.listView, indexOf(list, "放假通知"));
        Intent browser = nextIntent(news);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("一月二十日放假。"));
        }
        list.getAdapter().getView(0, null, list).findViewById(R.id.btn).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, new InfoNewsDao().findInfoNewsCount(account(PHONE_B).id, -1));
    }

    @Test
    public void voiceIsRecordedSentAndPlayed() throws Exception {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        servers.store.addFriend(a, b);
        ChatActivity chat = chatWithFriend(login(PHONE_A), "赵小红");
        chat.findViewById(R.id.sendBtn1).performClick();
        View voiceBtn = chat.findViewById(R.id.voiceBtn);
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 录音机的输出文件写入声音
        Files.write(Paths.get(shadowOf((MediaRecorder) field(field(chat, "mediaRecorderModel"), "mediaRecorder")).getOutputPath()),
                "#!AMR\nvoice".getBytes());
        Thread.sleep(Constants.RECORD_MIN_TIME + 100);
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitUntil(() -> !messages(a, ToType.USER, b).isEmpty() && messages(a, ToType.USER, b).get(0).isSent());

        chat = chatFromList(login(PHONE_B), "张老师");
        MsgDetail voice = messages(b, ToType.USER, a).get(0);
        assertEquals(MsgType.VOICE.getValue(), voice.getMsgType());
        assertArrayEquals("#!AMR\nvoice".getBytes(), FileUtils.getVoiceBytes(voice.getId()));
        assertFalse(voice.isReaded());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.VOICE_PATH + voice.getId() + ".amr"), new MediaInfo(1000, 0));
        ListView list = chat.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.r1).performClick();
        assertTrue(((MediaPlayer) field(chat, "mediaPlayer")).isPlaying());
        assertTrue(messages(b, ToType.USER, a).get(0).isReaded());
    }

    @Test
    public void anUnsentMessageIsResent() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        servers.store.addFriend(a, b);
        FrameActivity frame = login(PHONE_A);
        ChatActivity chat = chatWithFriend(frame, "赵小红");
        MsgClient.getInstance().close();
        ((EditText) chat.findViewById(R.id.content)).setText("在吗");
        chat.findViewById(R.id.sendBtn).performClick();
        ListView list = chat.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.resendBtn).getVisibility() == View.VISIBLE);
        assertFalse(messages(a, ToType.USER, b).get(0).isSent());

        // 重新连上(同首页登录后的连接)后重发
        Store.Account account = account(PHONE_A);
        String[] address = servers.store.chatAddress.split(":");
        new Thread(() -> MsgClient.getInstance().init(address[0], Integer.parseInt(address[1]), a, SecurityUtils.encodeBySelf(account.password),
                null)).start();
        waitUntil(() -> MsgClient.getInstance().isLogined());
        list.getAdapter().getView(0, null, list).findViewById(R.id.resendBtn).performClick();
        waitUntil(() -> messages(a, ToType.USER, b).get(0).isSent());
        login(PHONE_B);
        waitUntil(() -> !messages(b, ToType.USER, a).isEmpty());
        assertEquals("在吗", messages(b, ToType.USER, a).get(0).getContent());
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
