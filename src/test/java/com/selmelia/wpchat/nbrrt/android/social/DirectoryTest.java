/*
 * Drives the school directory screens through the UI against the test servers. Helpers open the
 * directory from the chat tab's sort button, step into a named row, wait until each level has
 * loaded, and read back the row names. The tests log in as different seeded accounts and check
 * three things: each level lists what the server store holds, select-all plus confirm creates a
 * group chat whose members and name land in the store, and the read-only entry under the address
 * book opens a person's detail page instead.
 */
package com.selmelia.wpchat.nbrrt.android.social;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.chat.SelectUserTypeActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.standin.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import net.quatenex.weixinserver.entity.ToType;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DirectoryTest extends SocialTestSupport {

    /** 聊天tab的"通讯录"进入学校通讯录 */
    static SelectUserTypeActivity directory(FrameActivity frame) {
        // The sort button starts a SelectUserTypeActivity. next picks it up, and loaded blocks
        // until its list is filled, so callers can read rows straight away.
        frame.findViewById(R.id.toChatSortBtn).performClick();
        return loaded(next(frame, SelectUserTypeActivity.class));
    }

    /** 点名为name的行进入下一级 */
    static SelectUserTypeActivity open(SelectUserTypeActivity from, String name) {
        // Uses the shared open helper, which matches by substring. A name that is part of an
        // earlier row's text would therefore pick that earlier row.
        return loaded(open(from, R.id.sendUserTypeListView, name, SelectUserTypeActivity.class));
    }

    /**
     * Requires that the activity has shown a progress dialog, because the wait condition
     * dereferences the latest dialog. Rows and dismissal are both awaited, since a filled adapter
     * alone does not mean loading has finished.
     */
    static SelectUserTypeActivity loaded(SelectUserTypeActivity activity) {
        ListView list = activity.findViewById(R.id.sendUserTypeListView);
        // 后台线程加载完时关闭进度框
        waitUntil(() -> list.getAdapter().getCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** 各行的名字 */
    static List<String> names(SelectUserTypeActivity activity) {
        List<String> names = new ArrayList<String>();
        for (String row : rows(activity.findViewById(R.id.sendUserTypeListView))) {
            // rows ends every visible text with '|', so the part before the first '|' is the row's
            // first label; for example "A|B|" yields "A". Every row must show some text, or
            // indexOf returns -1 and substring throws.
            names.add(row.substring(0, row.indexOf('|')));
        }
        return names;
    }

    @Test
    public void teacherPicksClassmatesForAGroupChat() {
        String a = account(PHONE_A).id;
        SelectUserTypeActivity entry = directory(login(PHONE_A));
        // A teacher's entry level offers all three user types.
        assertEquals(Arrays.asList("教师", "学生", "家长"), names(entry));
        SelectUserTypeActivity classes = open(entry, "学生");
        assertEquals(Arrays.asList("一年级1班"), names(classes));
        SelectUserTypeActivity students = open(classes, "一年级1班");
        assertEquals(Arrays.asList("王小明", "赵小红"), names(students));
        // Select-all followed by confirm on the class's student list is expected to open a chat
        // with everyone listed.
        students.findViewById(R.id.selectAll).performClick();
        students.findViewById(R.id.confirmBtn).performClick();
        ChatActivity chat = next(students, ChatActivity.class);
        // Each test starts with fresh servers, so the store holds exactly this one group.
        Store.Group group = servers.store.groups.values().iterator().next();
        // The members are the two students plus the teacher who created the group, even though the
        // teacher was never selected.
        assertEquals(new HashSet<String>(Arrays.asList(a, account(PHONE_B).id, servers.store.accountsByName("wangxm").get(0).id)),
                new HashSet<String>(group.members));
        // A missing extra reads as 0 here.
        assertEquals(ToType.GROUP.getValue(), chat.getIntent().getIntExtra(ChatActivity.PARAM_TO_TYPE, 0));
        // The expected name is the first two selected names joined by 、 and followed by 等.
        assertEquals("王小明、赵小红等", group.name);
    }

    @Test
    public void eachListShowsWhatTheServerStores() {
        SelectUserTypeActivity entry = directory(login(PHONE_A));
        SelectUserTypeActivity depts = open(entry, "教师");
        assertEquals(Arrays.asList("校办", "教务处"), names(depts));
        assertEquals(Arrays.asList("语文组", "陈主任"), names(open(depts, "校办")));
        assertEquals(Arrays.asList("王爸爸"), names(open(open(entry, "家长"), "一年级1班")));
        ((EditText) entry.findViewById(R.id.inputSearch)).setText("王");
        entry.findViewById(R.id.btnSearch).performClick();
        assertEquals(Arrays.asList("王小明", "王爸爸"), names(loaded(next(entry, SelectUserTypeActivity.class))));

        // A student account gets a different, smaller entry level, and its own lists of teachers
        // and classmates.
        entry = directory(login(PHONE_B));
        assertEquals(Arrays.asList("教师", "同班同学"), names(entry));
        assertEquals(Arrays.asList("张老师", "李老师"), names(open(entry, "教师")));
        assertEquals(Arrays.asList("王小明"), names(open(entry, "同班同学")));

        // This login uses an account name rather than a phone number.
        entry = directory(login("wangbb"));
        assertEquals(Arrays.asList("张老师", "李老师"), names(open(entry, "教师")));

        // 通讯录中的学校通讯录：只查看，人员行打开详细信息
        entry = loaded(open(openAddress(login("13800000006")), R.id.addrListView, "学校通讯录", SelectUserTypeActivity.class));
        assertEquals(Arrays.asList("校办", "教务处"), names(entry));
        assertEquals(Arrays.asList("李老师"), names(open(entry, "教务处")));
        SelectUserTypeActivity staff = open(open(entry, "校办"), "语文组");
        assertEquals(Arrays.asList("张老师"), names(staff));
        // A person row in this mode opens UserDetailActivity, and the accountId extra must name
        // the matching store account.
        assertEquals(account(PHONE_A).id, open(staff, R.id.sendUserTypeListView, "张老师", UserDetailActivity.class).getIntent()
                .getStringExtra("accountId"));
    }
}
