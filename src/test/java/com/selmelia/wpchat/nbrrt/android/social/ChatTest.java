/*
 * Tests one-to-one chat, groups, news pushes, voice messages and resending between fixed accounts
 * A, B and C, reusing login, open, clickRow and indexOf from SocialTestSupport. Each test adds
 * friendships in the server Store, logs in as one account, acts through ChatActivity and its
 * grids, then logs in as another account to check the local DAOs. chatWithFriend, messages,
 * unread, find and send are static and package-visible. field reads private fields by reflection
 * to reach the recorder and player inside ChatActivity.
 */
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
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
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
import java.util.stream.Stream;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.GroupNameModifyMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

public class ChatTest extends SocialTestSupport {

    /** 从通讯录的好友行进入与他的聊天 */
    static ChatActivity chatWithFriend(FrameActivity frame, String name) {
        // Goes from the address book to the friend's detail page, whose message button starts the
        // chat.
        UserDetailActivity detail = open(openAddress(frame), R.id.addrListView, name, UserDetailActivity.class);
        detail.findViewById(R.id.msgBtn).performClick();
        return next(detail, ChatActivity.class);
    }

    static List<MsgDetail> messages(String accountId, ToType toType, String toId) {
        // Messages stored for accountId with the given target type and target id.
        return new MsgDetailDaoAdapter().getMsgDetails(accountId, toType.getValue(), toId);
    }

    static int unread(String accountId, String toId) {
        // Scans accountId's conversation list for toId. -1 means no conversation exists, which is
        // distinct from 0 unread.
        for (MsgList msgList : new MsgListDaoAdapter().getMsgLists(accountId)) {
            if (msgList.getToId().equals(toId)) {
                return msgList.getUnreadedNum();
            }
        }
        return -1;
    }

    /** 与toId的第一条msgType消息的位置，没有时为-1 */
    static int find(String accountId, String toId, MsgType msgType) {
        // Searches only the USER conversation with toId.
        List<MsgDetail> list = messages(accountId, ToType.USER, toId);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgType() == msgType.getValue()) {
                return i;
            }
        }
        return -1;
    }

    static void send(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.content)).setText(text);
        chat.findViewById(R.id.sendBtn).performClick();
    }

    @Test
    public void aAndBExchangeTextAndAPicture() throws Exception {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        servers.store.addFriend(a, b);
        ChatActivity chat = chatWithFriend(login(PHONE_A), "赵小红");
        ((EditText) chat.findViewById(R.id.content)).setText("你好");
        ((GridView) chat.findViewById(R.id.weixinBgGridView)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.sendBtn).performClick();
        // Waits until A's first message to B is marked sent.
        waitUntil(() -> messages(a, ToType.USER, b).get(0).isSent());

        // B的好友在登录后同步：从会话列表打开的单聊有输入栏
        FrameActivity frame = login(PHONE_B);
        // B must show one unread message from A, and the friendship must have synced.
        waitUntil(() -> unread(b, a) == 1 && FriendsTest.friends(b, a));
        chat = open(frame, R.id.chatHuiHuaListView, "张老师", ChatActivity.class);
        // r2, the input bar, is visible.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.r2).getVisibility());
        // The emoji picked after typing is stored as an image code in front of the text.
        assertEquals("<img src='00'>你好", messages(b, ToType.USER, a).get(0).getContent());
        // Opening the conversation clears the unread count.
        assertEquals(0, unread(b, a));

        // 选一张大图(噪点)：分包发出
        File picture = new File(chat.getCacheDir(), "pick.jpg");
        // Seed 1 fills 360000 pixels with noise, so the JPEG stays large even at quality 95.
        int[] pixels = new Random(1).ints(600 * 600).toArray();
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(pixels, 600, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ((GridView) chat.findViewById(R.id.weixinToolGridView)).performItemClick(null, 0, 0);
        // Tool position 0 starts a pick for result. The test answers it with the file's URI.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        waitUntil(() -> find(b, a, MsgType.IMAGE) >= 0 && messages(b, ToType.USER, a).get(find(b, a, MsgType.IMAGE)).isSent());
        byte[] sent = FileUtils.getDrawableBytes(messages(b, ToType.USER, a).get(find(b, a, MsgType.IMAGE)).getContent());
        // 3 * 30720 = 92160 bytes is the lower bound checked.
        assertTrue(sent.length > 3 * 30720);

        // A收到小图，点开时以ImageMessage取大图，显示进度后进入涂鸦
        frame = login(PHONE_A);
        waitUntil(() -> find(a, b, MsgType.IMAGE) >= 0);
        chat = open(frame, R.id.chatHuiHuaListView, "赵小红", ChatActivity.class);
        int index = find(a, b, MsgType.IMAGE);
        ListView list = chat.findViewById(R.id.listView);
        // Tapping the thumbnail requests the full image, and the progress text must end with a
        // percent sign.
        list.getAdapter().getView(index, null, list).findViewById(R.id.r1).performClick();
        assertTrue(((TextView) chat.findViewById(R.id.progressTextView)).getText().toString().endsWith("%"));
        next(chat, DoodleMainActivity.class);
        // The image A downloads must match B's bytes exactly.
        assertArrayEquals(sent, FileUtils.getDrawableBytes(messages(a, ToType.USER, b).get(index).getContent()));
    }

    /** 含非表情图片代码的文字照常显示 */
    @Test
    public void aTextWithAnUnknownImageCodeShows() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        servers.store.addFriend(a, b);
        // Sends text that starts with an image code the emoji set does not contain.
        send(chatWithFriend(login(PHONE_A), "赵小红"), "<img src='99'>hi");
        waitUntil(() -> messages(a, ToType.USER, b).get(0).isSent());
        ListView list = open(login(PHONE_B), R.id.chatHuiHuaListView, "张老师", ChatActivity.class).findViewById(R.id.listView);
        TextView content = list.getAdapter().getView(0, null, list).findViewById(R.id.content);
        // Only the trailing text is checked; how the unknown code renders is not asserted.
        assertTrue(content.getText().toString().endsWith("hi"));
    }

    @Test
    public void aMakesAGroupWithBAndCAndRenamesIt() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id, c = account(PHONE_C).id;
        // D is looked up by username and is not one of the phone accounts.
        String d = servers.store.accountsByName("wangxm").get(0).id;
        servers.store.addFriend(a, b);
        servers.store.addFriend(a, c);
        servers.store.addFriend(a, d);
        // 好友在登录后同步，不必先打开通讯录
        FrameActivity frame = login(PHONE_A);
        // Waits for the friend sync and for local account rows of all three friends.
        waitUntil(() -> Stream.of(b, c, d).allMatch(id -> FriendsTest.friends(a, id) && AccountModel.instance(frame).getAccountByAccountId(id) != null));
        frame.findViewById(R.id.groupBtn).performClick();
        FriendListActivity friends = next(frame, FriendListActivity.class);
        ListView list = friends.findViewById(R.id.addrListView);
        // Selects B and C. The created group holds those two plus A.
        clickRow(friends, R.id.addrListView, indexOf(list, "赵小红"));
        clickRow(friends, R.id.addrListView, indexOf(list, "李老师"));
        friends.findViewById(R.id.rightBtn).performClick();
        ChatActivity chat = next(friends, ChatActivity.class);
        // Takes the first group in the Store.
        Store.Group group = servers.store.groups.values().iterator().next();
        assertEquals(new HashSet<String>(Arrays.asList(a, b, c)), new HashSet<String>(group.members));
        send(chat, "大家好");
        waitUntil(() -> messages(a, ToType.GROUP, group.id).get(0).isSent());
        // 群成员页的"添加用户"：加王小明
        chat.findViewById(R.id.toChatButton).performClick();
        GridView members = next(chat, UserListActivity.class).findViewById(R.id.userGroup);
        // Three member cells plus the add entry at position 3, which opens the friend picker.
        assertEquals(4, members.getAdapter().getCount());
        members.performItemClick(null, 3, 0);
        friends = next((UserListActivity) members.getContext(), FriendListActivity.class);
        clickRow(friends, R.id.addrListView, indexOf(friends.findViewById(R.id.addrListView), "王小明"));
        friends.findViewById(R.id.rightBtn).performClick();
        // Four members locally once D is added.
        waitUntil(() -> new MsgGroupMemberDaoAdapter().getMemberAccountIds(group.id).size() == 4);
        assertTrue(group.members.contains(d));

        // B收到群消息(取群详情得到群名)；A改名后B收到改名推送
        ChatActivity chatB = open(login(PHONE_B), R.id.chatHuiHuaListView, group.name, ChatActivity.class);
        assertEquals("大家好", messages(b, ToType.GROUP, group.id).get(0).getContent());
        assertEquals(group.name, ((TextView) chatB.findViewById(R.id.title)).getText().toString());
        TextView title = open(login(PHONE_A), R.id.chatHuiHuaListView, group.name, ChatActivity.class).findViewById(R.id.title);
        title.performClick();
        // Answers the rename dialog with the new name.
        answerDialog("数学组");
        waitUntil(() -> "数学组".equals(title.getText().toString()));
        assertEquals("数学组", group.name);
        FrameActivity frameB = login(PHONE_B);
        // The renamed group must appear in B's conversation list.
        waitUntil(() -> indexOf(frameB.findViewById(R.id.chatHuiHuaListView), "数学组") >= 0);
        // 已确认的群消息不再重发
        assertEquals(1, messages(b, ToType.GROUP, group.id).size());
    }

    /** 别的群改名时，开着的单聊标题不变 */
    @Test
    public void aGroupRenameLeavesTheOpenChatWithBTitled() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id, c = account(PHONE_C).id;
        servers.store.addFriend(a, b);
        servers.store.addFriend(a, c);
        FrameActivity frame = login(PHONE_A);
        waitUntil(() -> Stream.of(b, c).allMatch(id -> FriendsTest.friends(a, id) && AccountModel.instance(frame).getAccountByAccountId(id) != null));
        frame.findViewById(R.id.groupBtn).performClick();
        FriendListActivity friends = next(frame, FriendListActivity.class);
        clickRow(friends, R.id.addrListView, indexOf(friends.findViewById(R.id.addrListView), "赵小红"));
        clickRow(friends, R.id.addrListView, indexOf(friends.findViewById(R.id.addrListView), "李老师"));
        friends.findViewById(R.id.rightBtn).performClick();
        // Keeps the title view of the group chat opened first.
        TextView groupTitle = next(friends, ChatActivity.class).findViewById(R.id.title);
        TextView title = chatWithFriend(frame, "赵小红").findViewById(R.id.title);
        // C把群改名，A收到改名推送
        GroupNameModifyMessage rename = new GroupNameModifyMessage(servers.store.groups.keySet().iterator().next(), "数学组");
        servers.chat.receivedMessage(null, c, "rename", rename.getCommand(), rename.getBytes());
        waitUntil(() -> "数学组".equals(groupTitle.getText().toString()));
        // The one-to-one chat keeps the friend's display name.
        assertEquals("赵小红", title.getText().toString());
    }

    @Test
    public void newsPushShowsInTheChatTabAndOpensInTheBrowser() throws Exception {
        FrameActivity frame = login(PHONE_B);
        ListView conversations = frame.findViewById(R.id.chatHuiHuaListView);
        // Waits for the existing news conversation after login.
        waitUntil(() -> indexOf(conversations, "开学通知") >= 0);
        // Adds a news item while B is online.
        servers.store.addNews("放假通知", "一月二十日放假。");
        InfoNewsListActivity news = open(frame, R.id.chatHuiHuaListView, "放假通知", InfoNewsListActivity.class);
        // The DAO count queried with 0 is zero once the list is opened.
        assertEquals(0, new InfoNewsDao().findInfoNewsCount(account(PHONE_B).id, 0));
        ListView list = news.findViewById(R.id.listView);
        clickRow(news, R.id.listView, indexOf(list, "放假通知"));
        // The row tap starts an ACTION_VIEW intent. Its URL is actually fetched and must contain
        // the news body.
        Intent browser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        try (InputStream in = new URL(browser.getDataString()).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("一月二十日放假。"));
        }
        // Long-presses row 0 and picks menu item 0, leaving one row.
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
        // ACTION_DOWN on voiceBtn starts recording, and the test then writes bytes to the
        // recorder's output path.
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 麦克风的声音写进录音机的输出文件
        Files.write(Paths.get(shadowOf((MediaRecorder) field(field(chat, "mediaRecorderModel"), "mediaRecorder")).getOutputPath()),
                "#!AMR\nvoice".getBytes());
        // The extra 100 ms makes the press longer than RECORD_MIN_TIME.
        Thread.sleep(Constants.RECORD_MIN_TIME + 100);
        voiceBtn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Waits for the voice message to be stored and marked sent.
        waitUntil(() -> !messages(a, ToType.USER, b).isEmpty() && messages(a, ToType.USER, b).get(0).isSent());

        chat = open(login(PHONE_B), R.id.chatHuiHuaListView, "张老师", ChatActivity.class);
        MsgDetail voice = messages(b, ToType.USER, a).get(0);
        assertEquals(MsgType.VOICE.getValue(), voice.getMsgType());
        // Voice bytes are stored under the message id, and B must receive the same bytes.
        assertArrayEquals("#!AMR\nvoice".getBytes(), FileUtils.getVoiceBytes(voice.getId()));
        assertFalse(voice.isReaded());
        // The shadow player needs media info for that path: 1000 ms long, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.VOICE_PATH + voice.getId() + ".amr"), new MediaInfo(1000, 0));
        ListView list = chat.findViewById(R.id.listView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.r1).performClick();
        // Tapping the bubble starts playback and marks the message read.
        assertTrue(((MediaPlayer) field(chat, "mediaPlayer")).isPlaying());
        assertTrue(messages(b, ToType.USER, a).get(0).isReaded());
    }

    @Test
    public void anUnsentMessageIsResent() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        servers.store.addFriend(a, b);
        ChatActivity chat = chatWithFriend(login(PHONE_A), "赵小红");
        // Closing the shared client makes the send fail, so the message stays unsent and row 0
        // shows its resend button.
        MsgClient.getInstance().close();
        send(chat, "在吗");
        ListView list = chat.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getView(0, null, list).findViewById(R.id.resendBtn).getVisibility() == View.VISIBLE);
        assertFalse(messages(a, ToType.USER, b).get(0).isSent());

        // 重新连上(同首页的连接)后重发
        String[] address = servers.store.chatAddress.split(":");
        String token = SecurityUtils.encodeBySelf(account(PHONE_A).password);
        // Reconnects on a separate thread, using the Store's host:port chat address and the
        // encoded password as token.
        new Thread(() -> MsgClient.getInstance().init(address[0], Integer.parseInt(address[1]), a, token, null)).start();
        waitOnline(a);
        // Tapping resend in row 0 sends the message again.
        list.getAdapter().getView(0, null, list).findViewById(R.id.resendBtn).performClick();
        waitUntil(() -> messages(a, ToType.USER, b).get(0).isSent());
        login(PHONE_B);
        // B logs in and must receive the text.
        waitUntil(() -> !messages(b, ToType.USER, a).isEmpty());
        assertEquals("在吗", messages(b, ToType.USER, a).get(0).getContent());
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField searches only the runtime class itself, not its superclasses, and
        // throws NoSuchFieldException when the field is absent. setAccessible opens private
        // fields.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
