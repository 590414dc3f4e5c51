/*
 * Tests for the "me" tab and the profile screen: nickname and introduction edits, head picture
 * upload from gallery or camera through a crop step, login and withdraw password changes, credit
 * with daily sign-in, and the about screen. Each test logs in, drives screens by clicking adapter
 * rows, and moves results between screens by hand with startedForResult and returnResult, since
 * Robolectric does not chain them. Checks cover both the visible rows and the account held in
 * servers.store, so a change must reach the server and come back to the UI.
 */
package com.selmelia.wpchat.nbrrt.android.frame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.AboutWpchatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.activity.money.MyCreditActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.ModifyPwdActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.SetWithdrawPswActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.SubContentActivity;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.standin.Store;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends FrameTestSupport {

    /** The stand-in keeps its state for the whole class, so tests that change an account use their own. */
    private static ProfileActivity openProfile(String username) {
        // Row 0 of the first "me" list opens the profile.
        FrameActivity frame = login(username).get();
        clickRow(frame, R.id.profileListView1, 0);
        return next(frame, ProfileActivity.class);
    }

    @Test
    public void nameAndRemarkAreEditedThroughSubContent() {
        ProfileActivity profile = openProfile("zhangls");
        // Row 1 of listView1 is the nickname; the editor opens filled with the stored realname.
        clickRow(profile, R.id.listView1, 1);
        SubContentActivity sub = startedForResult(profile, SubContentActivity.class);
        assertEquals("张老师", ((TextView) sub.findViewById(R.id.content)).getText().toString());
        ((EditText) sub.findViewById(R.id.content)).setText("一二三四五六");
        sub.findViewById(R.id.rightBtn).performClick();
        waitToast("昵称不能超过10个字符，1个汉字为2个字符");
        assertFalse(sub.isFinishing());
        ((EditText) sub.findViewById(R.id.content)).setText("王老师");
        sub.findViewById(R.id.rightBtn).performClick();
        // After the result returns, the profile saves it; both the store and the row are polled
        // because saving is asynchronous.
        returnResult(profile, sub);
        waitUntil(() -> "王老师".equals(account("zhangls").realname) && "王老师".equals(rowText(profile, R.id.listView1, 1)));

        // Row 1 of listView2 is the introduction, edited on the same SubContent screen under a
        // different title.
        clickRow(profile, R.id.listView2, 1);
        sub = startedForResult(profile, SubContentActivity.class);
        assertEquals("个人介绍", ((TextView) sub.findViewById(R.id.title)).getText().toString());
        ((EditText) sub.findViewById(R.id.content)).setText("教语文十年");
        sub.findViewById(R.id.rightBtn).performClick();
        returnResult(profile, sub);
        waitUntil(() -> "教语文十年".equals(account("zhangls").remark) && "教语文十年".equals(rowText(profile, R.id.listView2, 1)));
    }

    @Test
    public void headPictureFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProfileActivity profile = openProfile("zhangls");
        Store.Account teacher = account("zhangls");
        // Runs the whole flow twice, once per picture source; each pass reopens the chooser by
        // clicking the head row.
        for (int button : new int[] { R.id.localPicBtn, R.id.takePicBtn }) {
            clickRow(profile, R.id.listView1, 0);
            assertEquals(View.VISIBLE, profile.findViewById(R.id.editPhotoBg).getVisibility());
            profile.findViewById(button).performClick();
            ShadowActivity.IntentForResult source = requested(profile);
            // For the gallery the test picks a content Uri itself; for the camera it answers with
            // the file Uri the app put into EXTRA_OUTPUT.
            Uri picture = button == R.id.localPicBtn ? Uri.parse("content://media/external/images/media/7")
                    : (Uri) source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            shadowOf(profile).receiveResult(source.intent, Activity.RESULT_OK, new Intent().setData(picture));
            ShadowActivity.IntentForResult crop = requested(profile);
            // The crop request must be for the picture just returned.
            assertEquals(picture, crop.intent.getData());
            // 裁剪程序把结果写到要求的文件
            File big = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            // A 120x120 JPEG at quality 90 stands for what the cropper wrote to the requested
            // file.
            try (FileOutputStream out = new FileOutputStream(big)) {
                Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Clearing files and toasts keeps the second pass from passing on the first pass's
            // upload or toast.
            servers.store.files.clear();
            ShadowToast.reset();
            shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
            waitToast("头像已上传");
            // The cropped file goes up byte for byte as id.jpg, a small version as id_small.jpg,
            // and headIcon points at the small one; for id 7 that is "/img/head/7_small.jpg" under
            // webUrl.
            assertArrayEquals(Files.readAllBytes(big.toPath()), servers.store.files.get("/img/head/" + teacher.id + ".jpg"));
            assertTrue(servers.store.files.containsKey("/img/head/" + teacher.id + "_small.jpg"));
            assertEquals(servers.store.webUrl + "/img/head/" + teacher.id + "_small.jpg", teacher.headIcon);
        }
    }

    @Test
    public void loginAndWithdrawPasswordsChangeOnlyWithTheRightOldOne() {
        // A separate account, since the login password changes here.
        ProfileActivity profile = openProfile("lils");
        Store.Account teacher = account("lils");
        clickRow(profile, R.id.listView3, 0);
        ModifyPwdActivity modify = startedForResult(profile, ModifyPwdActivity.class);
        // A wrong old password gives the toast and leaves the password as it was.
        fill(modify, "654321", "abcdef", "abcdef");
        waitToast("输入的当前密码有误");
        fill(modify, "123456", "abcdef", "abcdef");
        // The login password is stored as entered, while the withdraw password below is stored as
        // an MD5 hash.
        waitUntil(() -> "abcdef".equals(teacher.password));
        returnResult(profile, modify);

        // 提现密码未设置时先设置(核对登录密码)，之后可修改
        assertEquals("未设置", rowText(profile, R.id.listView4, 0));
        // While unset, this row opens SetWithdrawPsw, which checks the login password; the
        // original one is now refused and the new one accepted.
        clickRow(profile, R.id.listView4, 0);
        SetWithdrawPswActivity set = startedForResult(profile, SetWithdrawPswActivity.class);
        fill(set, "123456", "135790", "135790");
        waitToast("请输入正确的登录密码");
        fill(set, "abcdef", "135790", "135790");
        waitUntil(() -> SecurityUtils.encodeByMD5("135790").equals(teacher.drawPassword));
        returnResult(profile, set);
        // Once set, the row text becomes empty instead of "未设置".
        assertEquals("", rowText(profile, R.id.listView4, 0));

        // With a withdraw password set, the same row opens ModifyPwd, checked against the withdraw
        // password just set.
        clickRow(profile, R.id.listView4, 0);
        modify = startedForResult(profile, ModifyPwdActivity.class);
        // Five digits are refused with the six-digit toast; six digits are accepted.
        fill(modify, "135790", "24680", "24680");
        waitToast("提现密码要求6位数字，请重新输入！");
        fill(modify, "135790", "246802", "246802");
        waitUntil(() -> SecurityUtils.encodeByMD5("246802").equals(teacher.drawPassword));
    }

    @Test
    public void creditComesFromTheCreditServerAndDailySignInAddsToIt() {
        // Set before login so the credit shown comes from the store; 40 plus the sign-in bonus of
        // 5 gives 45.
        account("zhangls").credit = 40;
        FrameActivity frame = login("zhangls").get();
        // tabbtn4 switches to the tab holding these lists; row 1 of profileListView2 shows the
        // credit.
        frame.findViewById(R.id.tabbtn4).performClick();
        waitUntil(() -> "40".equals(rowText(frame, R.id.profileListView2, 1)));
        clickRow(frame, R.id.profileListView2, 0);
        waitToast("签到成功！奖励5个积分。");
        assertEquals(45, account("zhangls").credit);
        // The row shows the new credit without reopening the tab.
        assertEquals("45", rowText(frame, R.id.profileListView2, 1));
        clickRow(frame, R.id.profileListView2, 1);
        MyCreditActivity credit = next(frame, MyCreditActivity.class);
        assertEquals("45", ((TextView) credit.findViewById(R.id.creditNum)).getText().toString());
    }

    @Test
    public void signInIsRefusedOnceSignedInToday() {
        // Marking today as signed in makes the sign-in row refuse; credit stays at 0.
        account("zhaoxh").signDates.add(Store.today());
        FrameActivity frame = login("zhaoxh").get();
        clickRow(frame, R.id.profileListView2, 0);
        waitToast("今天已经签到了，明天再来吧！");
        assertEquals(0, account("zhaoxh").credit);
    }

    @Test
    public void aboutShowsWhatTheAppOffers() {
        FrameActivity frame = login("zhangls").get();
        // Row 0 of profileListView4 opens the about screen.
        clickRow(frame, R.id.profileListView4, 0);
        AboutWpchatActivity about = next(frame, AboutWpchatActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.content)).getText().toString().startsWith("有问必答-学科答疑系统提供"));
    }

    /**
     * ModifyPwd and SetWithdrawPsw share these view ids, so one helper fills old, new and repeated
     * new, then submits.
     */
    private static void fill(Activity screen, String old, String new1, String new2) {
        ((EditText) screen.findViewById(R.id.oldPswEditText)).setText(old);
        ((EditText) screen.findViewById(R.id.newPsw1EditText)).setText(new1);
        ((EditText) screen.findViewById(R.id.newPsw2EditText)).setText(new2);
        screen.findViewById(R.id.rightBtn).performClick();
    }
}
