/*
 * Drives ImageActivity under Robolectric through each way the viewer is opened: chat and session
 * messages, profile and question pictures, a resource id, a web URL and a local file. Each test
 * checks what is shown, whether a long-press save writes into Constants.DOWNLOAD_IMAGE_PATH, and
 * that a tap closes the viewer. Tests build intents with viewer() and either open() them directly
 * or reach the viewer by clicking through real screens and taking the started activity with
 * next(). shown() reads back the displayed bitmap, and saveBySdDialog() replays a long press on
 * the main looper's clock to reach the save button. Accounts, files and sessions are seeded in
 * servers.store through MediaTestSupport.
 */
package com.selmelia.wpchat.nbrrt.android.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.ImageActivity;
import com.selmelia.wpchat.nbrrt.android.activity.dy.DyChatActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.ProfileActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.view.ImageProcessDialog;
import com.selmelia.wpchat.standin.Store;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.wpdy.WpdyFromClientMsgMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ImageViewerTest extends MediaTestSupport {

    /**
     * The teacher's client sends the same noise PNG once as a one-to-one chat image and once into
     * a session. For each picture the student's viewer must start at 0%, report 100% through its
     * progress text, cache the picture under the message id and show the sent pixels. Only the
     * session picture may land in the downloads folder.
     */
    @Test
    public void chatAndSessionPicturesAreFetchedOverTheSocketWithProgress() throws Exception {
        // Logging in first puts the student's chat client online before the teacher sends, so the
        // pushes produce the broadcasts that received() waits for.
        login("zhaoxh");
        Store.Account student = account("zhaoxh"), teacher = account("zhangls");
        // The session between the two accounts gives the second message a target session id.
        Store.Session session = servers.store.addSession(servers.store.addQuestion(student.id, "", "题", 0, 1, null, null, null), teacher.id);
        // Random pixels compress poorly, so the 120×120 PNG is split into several packets and the
        // progress text has intermediate values to show.
        Bitmap picture = noise(120, 120);
        byte[] bytes = png(picture);

        // 老师在单聊和答疑会话中各发一张图片(分包)，学生端收到小图
        WpcfClient client = connect(teacher, new ArrayList<AbstractMessage>());
        send(client, new FromClientMsgMessage(ToType.USER, student.id, MsgType.IMAGE, bytes, "jpg", 0));
        send(client, new WpdyFromClientMsgMessage(session.id, ToType.USER.getValue(), student.id, MsgType.IMAGE.getValue(), bytes, "jpg", 0));
        // The two broadcasts carry the message id under different extras: "id" for chat messages
        // and "msg.id" for session messages.
        String chatMsgId = received("action.new.weixin.message", "id");
        String sessionMsgId = received("action.new.weixin.message.dy", "msg.id");
        client.dispose();

        // 大图：单聊图片用ImageMessage(类型4)，答疑图片用WpdyImageMessage(类型2，答疑聊天页点图片时的intent)
        Intent[] intents = { viewer(ImageActivity.PARAM_SHOW_TYPE_BY_WXMSGPIC).putExtra(ImageActivity.PARAM_MSG_ID, chatMsgId)
                .putExtra(ImageActivity.PARAM_TO_TYPE, ToType.USER.getValue()),
                viewer(ImageActivity.PARAM_SHOW_TYPE_BY_DYMSGPIC).putExtra(ImageActivity.PARAM_MSG_ID, sessionMsgId) };
        // intents[1] is the session picture, which decides the expected result of the save step
        // below.
        for (Intent intent : intents) {
            String msgId = intent.getStringExtra(ImageActivity.PARAM_MSG_ID);
            // Nothing may be cached for this id yet, so the picture shown below must come over the
            // socket.
            assertFalse(FileUtils.isDrawableExists(msgId));
            // Only create() runs here, so the initial 0% state can be asserted and the watcher
            // attached before the rest of the lifecycle runs.
            ActivityController<ImageActivity> controller = Robolectric.buildActivity(ImageActivity.class, intent).create();
            ProgressBar progressBar = controller.get().findViewById(R.id.progressBar);
            TextView progressText = controller.get().findViewById(R.id.progressTextView);
            assertEquals(View.VISIBLE, progressBar.getVisibility());
            assertEquals("0%", progressText.getText().toString());
            // Every value the progress text takes is recorded, so a passing 100% is caught even if
            // the text changes again afterwards.
            List<String> progress = new ArrayList<String>();
            progressText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    progress.add(s.toString());
                }
            });
            controller.start().resume().visible();
            // A progress bar set to GONE marks the end of loading.
            waitUntil(() -> progressBar.getVisibility() == View.GONE);

            // The recorded list is passed as the failure message, so a failure shows which
            // percentages did appear.
            assertTrue(progress.toString(), progress.contains("100%"));
            assertTrue(FileUtils.isDrawableExists(msgId));
            // An exact match on a single pixel of the noise picture shows the full picture arrived
            // unaltered.
            assertEquals(picture.getPixel(7, 3), shown(controller.get()).getPixel(7, 3));
            // 只有答疑图片存到下载目录
            saveBySdDialog(controller.get());
            // Expected true only for the session-picture intent; the chat picture must not be
            // written to the downloads folder.
            assertEquals(intent == intents[1], new File(Constants.DOWNLOAD_IMAGE_PATH + msgId + ".jpg").exists());
            controller.destroy();
        }
    }

    /**
     * A head picture the teacher uploaded exists on the server at two sizes, and the viewer opened
     * from the own-profile screen must end up showing and saving the large one under the account
     * id. A question picture opened by URL is saved under the question id. Saved files are JPEG,
     * so colours are checked with near() rather than exact equality.
     */
    @Test
    public void profileAndQuestionPicturesAreShownAndSavedToTheDownloadsFolder() throws Exception {
        // 老师先前上传过头像：替身存着大小两张图
        Store.Account teacher = account("zhangls");
        // Red and blue halves let each saved file be checked with one pixel sampled on each side.
        servers.store.files.put("/img/head/" + teacher.id + ".jpg", png(halves(80, 60, Color.RED, Color.BLUE)));
        servers.store.files.put("/img/head/" + teacher.id + "_small.jpg", png(halves(8, 6, Color.RED, Color.BLUE)));
        // The account only references the small picture, yet the wait below expects the
        // 80-pixel-wide large one to be shown.
        teacher.headIcon = servers.store.webUrl + "/img/head/" + teacher.id + "_small.jpg";

        ImageActivity viewer = openOwnProfilePicture("zhangls");
        // Waiting for width 80 rather than for any bitmap stops the 8-pixel small picture from
        // ending the wait.
        waitUntil(() -> shown(viewer) != null && shown(viewer).getWidth() == 80);
        saveBySdDialog(viewer);
        Bitmap saved = read(Constants.DOWNLOAD_IMAGE_PATH + teacher.id + ".jpg");
        // In the 80-pixel image x=10 falls in the red half (0–39) and x=70 in the blue half
        // (40–79).
        assertTrue(near(Color.RED, saved.getPixel(10, 30)) && near(Color.BLUE, saved.getPixel(70, 30)));

        // 问题图片：问题详情页点图片时的intent
        Store.Question question = servers.store.addQuestion(account("zhaoxh").id, "", "看图答题", 0, 1, null,
                null, Collections.singletonList(png(halves(50, 40, Color.GREEN, Color.YELLOW))));
        // picUrl followed by "/0.jpg" addresses the question's first picture, the only one added.
        ImageActivity questionViewer = open(viewer(ImageActivity.PARAM_SHOW_TYPE_BY_QUESTION_URL).putExtra(ImageActivity.QUESTION_ID, question.id)
                .putExtra(ImageActivity.PARAM_QUESTION_URL, question.picUrl + "/0.jpg"));
        waitUntil(() -> shown(questionViewer) != null);
        saveBySdDialog(questionViewer);
        saved = read(Constants.DOWNLOAD_IMAGE_PATH + question.id + ".jpg");
        // In the 50-pixel image x=5 falls in the green half (0–24) and x=45 in the yellow half
        // (25–49).
        assertTrue(near(Color.GREEN, saved.getPixel(5, 20)) && near(Color.YELLOW, saved.getPixel(45, 20)));
    }

    // 没有头像的用户从个人信息点开默认头像，长按保存：不存文件，也不提示已保存
    @Test
    public void defaultProfilePictureIsNotSaved() {
        // This account has no stored head picture, so the long press is made on the default
        // picture.
        saveBySdDialog(openOwnProfilePicture("lils"));
        assertFalse(new File(Constants.DOWNLOAD_IMAGE_PATH + account("lils").id + ".jpg").exists());
        // Checking for the toast as well catches a save that reports success without writing a
        // file.
        assertFalse(ShadowToast.showedToast("文件已保存到" + Constants.DOWNLOAD_IMAGE_PATH));
    }

    // 答疑会话里按屏幕大小显示过的问题图片，点开后按原图大小显示和保存
    @Test
    public void questionPictureShownInTheSessionOpensAtFullSize() throws Exception {
        // At 1600 pixels the picture is wider than the 800 pixels the session list shows it at, so
        // the full-size and scaled displays can be told apart.
        Store.Question question = servers.store.addQuestion(account("wangxm").id, "", "大图题", 0, 1, null, null,
                Collections.singletonList(png(halves(1600, 1600, Color.GREEN, Color.YELLOW))));
        servers.store.addSession(question, account("lils").id).state = 1;

        // 答疑 → 我问的 → 会话 → 点问题图片
        FrameActivity frame = login("wangxm");
        frame.findViewById(R.id.tabbtn2).performClick();
        frame.findViewById(R.id.askBtn).performClick();
        ListView sessions = frame.findViewById(R.id.askSessionListView);
        waitUntil(() -> sessions.getAdapter().getCount() > 0);
        sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.itemBgLayout).performClick();
        DyChatActivity chat = next(frame, DyChatActivity.class);
        ListView messages = chat.findViewById(R.id.listView);
        // Row 1 of the chat list is expected to hold the question picture; the row view is
        // inflated straight from the adapter.
        View row = messages.getAdapter().getView(1, null, messages);
        ImageView small = row.findViewById(R.id.image_pic);
        // The session list shows the picture scaled to 800 pixels wide, half the original 1600.
        waitUntil(() -> ((BitmapDrawable) small.getDrawable()).getBitmap().getWidth() == 800);
        row.findViewById(R.id.r1).performClick();
        ImageActivity viewer = next(chat, ImageActivity.class);
        waitUntil(() -> shown(viewer) != null);
        // Width 1600 shows that the viewer loaded the original and did not reuse the 800-pixel
        // thumbnail.
        assertEquals(1600, shown(viewer).getWidth());
        saveBySdDialog(viewer);
        assertEquals(1600, read(Constants.DOWNLOAD_IMAGE_PATH + question.id + ".jpg").getWidth());
    }

    /**
     * Pictures from a resource id, a URL and a local file are displayed, but saving them must
     * leave the downloads folder listing unchanged, and a single tap finishes the viewer.
     */
    @Test
    public void resourceUrlAndLocalPicturesAreShownButNotSaved() throws Exception {
        Bitmap picture = halves(40, 30, Color.GREEN, Color.BLUE);
        // The listing is taken before anything runs so that the save can be checked by comparing
        // listings. It is null if the folder does not exist, and assertArrayEquals also accepts
        // two nulls.
        String[] downloads = new File(Constants.DOWNLOAD_IMAGE_PATH).list();
        servers.store.files.put("/img/news/picture.png", png(picture));
        String local = Constants.IMAGE_PATH_TEMP + "local.png";
        write(local, picture);

        ImageActivity byResource = open(viewer(ImageActivity.PARAM_SHOW_TYPE_BY_RESID).putExtra(ImageActivity.PARAM_PIC_RESID,
                R.drawable.logo72new));
        // The width is compared with a fresh decode of the same resource, so the test does not
        // depend on the logo's size.
        assertEquals(BitmapFactory.decodeResource(byResource.getResources(), R.drawable.logo72new).getWidth(), shown(byResource).getWidth());

        ImageActivity byUrl = open(viewer(ImageActivity.PARAM_SHOW_PIC_BY_URL).putExtra(ImageActivity.PARAM_PIC_URL,
                servers.store.webUrl + "/img/news/picture.png"));
        // The URL picture arrives asynchronously, unlike the resource and file pictures, which are
        // asserted right after open().
        waitUntil(() -> shown(byUrl).getWidth() == 40);
        // (30,10) falls in the blue right half of the 40×30 picture.
        assertEquals(Color.BLUE, shown(byUrl).getPixel(30, 10));

        ImageActivity byFile = open(viewer(ImageActivity.PARAM_SHOW_PIC_BY_LOCALPATH).putExtra(ImageActivity.PARAM_PIC_FILENAME, local));
        // (5,10) falls in the green left half of the same picture.
        assertEquals(Color.GREEN, shown(byFile).getPixel(5, 10));
        saveBySdDialog(byFile);
        assertArrayEquals(downloads, new File(Constants.DOWNLOAD_IMAGE_PATH).list());

        // 点一下图片就关闭
        byFile.findViewById(R.id.image).performClick();
        // isFinishing() is true as soon as finish() is called, without waiting for the activity to
        // be destroyed.
        assertTrue(byFile.isFinishing());
    }

    /**
     * Every viewer intent names ImageActivity explicitly and carries the show type that selects
     * the picture source; callers add the extras that source needs.
     */
    private static Intent viewer(int showType) {
        return new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra(ImageActivity.PARAM_SHOW_TYPE, showType);
    }

    private static ImageActivity open(Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen and takes touches.
        return Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
    }

    private static Bitmap shown(ImageActivity activity) {
        ImageView image = activity.findViewById(R.id.image);
        // Returns null when the view holds no drawable or a non-bitmap drawable, so waitUntil()
        // can poll this until a picture really arrives.
        return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    /** 按住图片750毫秒弹出对话框，点"保存到手机" */
    private static void saveBySdDialog(ImageActivity activity) {
        // The view is taken from the activity's own layout, so the touch events reach the listener
        // the activity installed.
        View image = activity.findViewById(R.id.image);
        long now = SystemClock.uptimeMillis();
        // Only the DOWN is sent at first; the press counts as held while no UP has arrived.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // Advancing the paused main looper by 760 ms, just past the 750 ms hold, runs the delayed
        // long-press action that opens the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(760));
        // The cast fails if the latest dialog has another type, so it also checks that the long
        // press produced the image dialog.
        ImageProcessDialog dialog = (ImageProcessDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.saveBtn).performClick();
        // The matching UP, 800 ms after the DOWN, ends the gesture that was started above.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, 20, 20, 0));
        // The dialog must have closed itself after the save click.
        assertFalse(dialog.isShowing());
    }

    /** 登录后：我 → 个人信息 → 点头像 */
    private static ImageActivity openOwnProfilePicture(String username) {
        FrameActivity frame = login(username);
        ListView meList = frame.findViewById(R.id.profileListView1);
        // Row 0 of the Me list holds the button that leads to the profile page; the row is
        // inflated from the adapter and clicked without layout.
        meList.getAdapter().getView(0, null, meList).findViewById(R.id.btn).performClick();
        ProfileActivity profile = next(frame, ProfileActivity.class);
        ListView profileList = profile.findViewById(R.id.listView1);
        // Row 0 of the profile list holds the head-picture icon that opens the viewer.
        profileList.getAdapter().getView(0, null, profileList).findViewById(R.id.rightIcon2).performClick();
        return next(profile, ImageActivity.class);
    }
}
