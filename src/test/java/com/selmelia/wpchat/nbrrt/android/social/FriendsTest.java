package com.selmelia.wpchat.nbrrt.android.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.UserDetailActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddFriendSearchActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddFriendSearchResultActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddFriendTypeActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddrListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.AddressActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.FriendRequestListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.NewFriendListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.address.RecommendTeacherListActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.db.FriendDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.FriendRequestDaoAdapter;
import com.selmelia.wpchat.nbrrt.android.db.NewFriendDao;
import com.selmelia.wpchat.nbrrt.android.entity.friend.FriendRequest;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.standin.Store;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class FriendsTest extends SocialTestSupport {

    /** 测试登记的设备通讯录 */
    public static class Contacts extends ContentProvider {
        /**
         * The assertions in deviceContactsAreMatchedAndRecommended expect 小红 to match a non-friend
         * account, 李老师 an existing friend, and 王阿姨 no account. They list the rows in an order
         * different from this array.
         */
        static final String[][] ROWS = { { "小红", "138-0000-0004" }, { "李老师", "13800000002" }, { "王阿姨", "13900000000" } };

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores the uri, projection, selection and sort order, and returns all rows with
            // only the display-name and number columns.
            MatrixCursor cursor = new MatrixCursor(new String[] { Phone.DISPLAY_NAME, Phone.NUMBER });
            for (String[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static boolean friends(String a, String b) {
        return new FriendDaoAdapter().isFriendByAccoutIdAndFriendAccountId(a, b);
    }

    /** 通讯录的"添加" */
    static AddFriendTypeActivity addFriend(FrameActivity frame) {
        AddressActivity address = openAddress(frame);
        // The right-hand button of the address screen leads to the screen for choosing how to add
        // a friend.
        address.findViewById(R.id.rightBtn).performClick();
        return next(address, AddFriendTypeActivity.class);
    }

    /** 收到好友请求后从通讯录的"我的新朋友"打开请求列表 */
    static FriendRequestListActivity openRequests(FrameActivity frame, String accountId) {
        // The pushed request has to be stored locally first. Only then does the first row of the
        // address list, "我的新朋友", lead to a non-empty request list.
        waitUntil(() -> !new FriendRequestDaoAdapter().getFriendRequestListByAccountId(accountId).isEmpty());
        AddressActivity address = openAddress(frame);
        assertTrue(rows(address.findViewById(R.id.addrListView)).get(0).contains("我的新朋友"));
        clickRow(address, R.id.addrListView, 0);
        return next(address, FriendRequestListActivity.class);
    }

    @Test
    public void aFindsBAndBAcceptsTheRequest() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        AddFriendSearchActivity search = open(addFriend(login(PHONE_A)), R.id.listView, "搜账号", AddFriendSearchActivity.class);
        ((EditText) search.findViewById(R.id.searchEdit)).setText("赵小");
        search.findViewById(R.id.rightBtn).performClick();
        AddFriendSearchResultActivity result = next(search, AddFriendSearchResultActivity.class);
        assertEquals(1, ((ListView) result.findViewById(R.id.resultListView)).getAdapter().getCount());
        UserDetailActivity detail = open(result, R.id.resultListView, "zhaoxh", UserDetailActivity.class);
        detail.findViewById(R.id.friendRequestBtn).performClick();
        // The answered dialog text becomes the request's verify message, which is shown again in
        // B's request row.
        answerDialog("我是张老师");
        waitUntil(() -> servers.store.friendRequests.size() == 1);

        FriendRequestListActivity requests = openRequests(login(PHONE_B), b);
        // A request row reads "<sender name>|<verify message>|添加". Here 张老师 is A's display name.
        assertTrue(rows(requests.findViewById(R.id.listView)).get(0).contains("张老师|我是张老师|添加"));
        detail = open(requests, R.id.listView, "张老师", UserDetailActivity.class);
        detail.findViewById(R.id.friendAgreeBtn).performClick();
        // Waiting on the store first makes sure the server has recorded the friendship before B's
        // local database is checked.
        waitUntil(() -> servers.store.friendsOf(b).contains(a));
        assertTrue(friends(b, a));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.msgBtn).getVisibility());

        // A logs in again. The new friend has to reach A's address list through the server before
        // A's local database is checked.
        ListView list = openAddress(login(PHONE_A)).findViewById(R.id.addrListView);
        waitUntil(() -> indexOf(list, "赵小红") >= 0);
        assertTrue(friends(a, b));
    }

    @Test
    public void deletingARequestDropsEveryStoredRequestOfThatSender() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id;
        FrameActivity frame = login(PHONE_B);
        // 同一人的两条请求并行推送时，两条都可能存下
        for (String id : new String[] { "r1", "r2" }) {
            FriendRequest request = new FriendRequest();
            request.setId(id);
            request.setAccountId(b);
            request.setFromAccountId(a);
            request.setVerifyMessage("我是张老师");
            request.setCreationTime(new Date());
            new FriendRequestDaoAdapter().addFriendRequest(request);
        }
        ListView list = openRequests(frame, b).findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // A long press on only the first row, then the first dialog item, must clear both stored
        // requests. Deletion therefore goes by sender, not by request id.
        list.getAdapter().getView(0, null, list).findViewById(R.id.friend_request_item).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(new FriendRequestDaoAdapter().getFriendRequestListByAccountId(b).isEmpty());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void addressBookIndexFilterAndDelete() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id, c = account(PHONE_C).id;
        // The friendships are created only in the store. B's list is awaited first so that B's
        // device holds the friendship; otherwise the final check that B drops it would prove
        // nothing.
        servers.store.addFriend(a, b);
        servers.store.addFriend(a, c);
        ListView listB = openAddress(login(PHONE_B)).findViewById(R.id.addrListView);
        waitUntil(() -> indexOf(listB, "张老师") >= 0);
        AddressActivity address = openAddress(login(PHONE_A));
        ListView list = address.findViewById(R.id.addrListView);
        waitUntil(() -> indexOf(list, "赵小红") >= 0 && indexOf(list, "李老师") >= 0);
        // Each friend row is preceded by a header row with its initial letter: "L|" before 李老师 and
        // "Z|" before 赵小红.
        assertEquals(Arrays.asList("L|", "Z|"), Arrays.asList(rows(list).get(indexOf(list, "李老师") - 1), rows(list).get(indexOf(list, "赵小红") - 1)));

        View bar = address.findViewById(R.id.letterSearchBar);
        // The touch lands at 25.5/27 of the bar's height, the middle of the 26th of 27 equal
        // slots. For example, a 270-pixel bar is touched at y = 255. The test expects that slot to
        // show "Z".
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 25.5f / 27, 0));
        assertEquals("Z", ((TextView) address.findViewById(R.id.letterShow)).getText().toString());

        ((EditText) address.findViewById(R.id.keyWord)).setText("李");
        // Filtering on "李" leaves a single row, so the letter header rows are dropped as well.
        assertEquals(1, list.getAdapter().getCount());
        ((EditText) address.findViewById(R.id.keyWord)).setText("");

        // Deleting 赵小红 must remove the pair in the store and in A's database while leaving the
        // friendship with c in place.
        list.getAdapter().getView(indexOf(list, "赵小红"), null, list).findViewById(R.id.btn).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitUntil(() -> indexOf(list, "赵小红") < 0);
        assertFalse(servers.store.friendsOf(a).contains(b));
        assertFalse(friends(a, b));
        assertTrue(friends(a, c));
        // B learns of the deletion only after logging in again, which is why B's local check comes
        // last.
        login(PHONE_B);
        waitUntil(() -> !friends(b, a));
    }

    @Test
    public void deviceContactsAreMatchedAndRecommended() {
        String a = account(PHONE_A).id, b = account(PHONE_B).id, c = account(PHONE_C).id;
        servers.store.addFriend(a, c);
        ProviderInfo info = new ProviderInfo();
        // Registering the provider under the authority of Phone.CONTENT_URI makes the app's
        // contact query reach Contacts.
        info.authority = Phone.CONTENT_URI.getAuthority();
        Robolectric.buildContentProvider(Contacts.class).create(info);
        AddressActivity address = openAddress(login(PHONE_A));
        ListView matched = open(address, R.id.addrListView, "手机通讯录", AddrListActivity.class).findViewById(R.id.addrListView);
        // The rows fill in asynchronously. Waiting for "添加" in the first row keeps the full-list
        // comparison from running on a half-built list.
        waitUntil(() -> rows(matched).get(0).contains("添加"));
        assertEquals(Arrays.asList("小红|添加|", "王阿姨|邀请|", "李老师|已添加|"), rows(matched));

        // 通讯录上传后替身推送朋友推荐
        waitUntil(() -> new NewFriendDao().findUnreadCount(a, 0) == 2 && AccountModel.instance(address).getAccountByAccountId(b) != null);
        ListView newFriends = open(address, R.id.addrListView, "朋友推荐", NewFriendListActivity.class).findViewById(R.id.newFriendListView);
        // Opening the recommendation list marks the entries as read.
        assertEquals(0, new NewFriendDao().findUnreadCount(a, 0));
        assertTrue(rows(newFriends).get(indexOf(newFriends, "李老师")).contains("已添加"));
        // The right-hand image on 赵小红's row sends a friend request. The row then has to switch to
        // "等待验证".
        newFriends.getAdapter().getView(indexOf(newFriends, "赵小红"), null, newFriends).findViewById(R.id.rightImage).performClick();
        answerDialog("我是张老师");
        waitUntil(() -> rows(newFriends).get(indexOf(newFriends, "赵小红")).contains("等待验证"));
        Store.FriendRequest request = servers.store.friendRequests.values().iterator().next();
        // The single stored request must run from A to B and carry the answered dialog text.
        assertEquals(Arrays.asList(a, b, "我是张老师"), Arrays.asList(request.fromAccountId, request.toAccountId, request.text));

        // B拒绝：A不加好友
        UserDetailActivity detail = open(openRequests(login(PHONE_B), b), R.id.listView, "张老师", UserDetailActivity.class);
        detail.findViewById(R.id.friendDisagreeBtn).performClick();
        // After B rejects, A logs in again, and neither the store nor A's local database may hold
        // the friendship.
        waitUntil(() -> request.state == 4);
        login(PHONE_A);
        assertFalse(servers.store.friendsOf(a).contains(b));
        assertFalse(friends(a, b));
    }

    @Test
    public void recommendedTeachersOfTheSchool() {
        RecommendTeacherListActivity teachers = open(addFriend(login(PHONE_B)), R.id.listView, "本校活跃教师推荐",
                RecommendTeacherListActivity.class);
        UserDetailActivity detail = open(teachers, R.id.resultListView, "李老师", UserDetailActivity.class);
        // The list size is read after opening 李老师's detail, so the result list still holds three
        // teachers at that point.
        assertEquals(3, ((ListView) teachers.findViewById(R.id.resultListView)).getAdapter().getCount());
        // The friend-request button must be visible on 李老师's detail page as seen by B.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.friendRequestBtn).getVisibility());
    }
}
