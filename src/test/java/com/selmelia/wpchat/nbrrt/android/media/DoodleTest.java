/*
 * Tests the doodle editor: a picture received in a chat is rotated and undone, drawn on with a
 * line, labelled with text, cropped, and sent back to the sender, whose own WpcfClient collects
 * what arrives; a second test opens the editor in ask mode and checks the output file. Each
 * editing screen is built by hand from the intent the main screen asked for, and confirm hands its
 * result back. The working image is read from EDIT_PIC_TEMP after each step, and pixel checks rely
 * on pictures made of two colour halves.
 */
package com.selmelia.wpchat.nbrrt.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.chat.ChatActivity;
import com.selmelia.wpchat.nbrrt.android.common.Constants;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleCropActivity;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleLineActivity;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleMainActivity;
import com.selmelia.wpchat.nbrrt.android.doodle.DoodleTextActivity;
import com.selmelia.wpchat.nbrrt.android.doodle.view.CropImageView;
import com.selmelia.wpchat.standin.Store;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.ToClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DoodleTest extends MediaTestSupport {

    /**
     * The colour the fourth swatch is expected to paint.
     */
    private static final int PEN_BLUE = 0xFF1E88E5;

    @Test
    public void chatPictureIsRotatedUndoneLinedTextedCroppedAndSentBackToTheChat() throws Exception {
        // 张老师发来一张图片，学生在聊天页点它：取到大图后进入涂鸦(类型3)
        login("zhaoxh");
        Store.Account student = account("zhaoxh"), teacher = account("zhangls");
        List<AbstractMessage> teacherInbox = new CopyOnWriteArrayList<AbstractMessage>();
        WpcfClient client = connect(teacher, teacherInbox);
        // The teacher sends a picture 200 wide and 100 high, as the width checks below show.
        send(client, new FromClientMsgMessage(ToType.USER, student.id, MsgType.IMAGE, png(halves(200, 100, Color.WHITE, Color.YELLOW)), "jpg", 0));
        // The chat screen is opened only after the new-message broadcast, so the picture is
        // already listed.
        received("action.new.weixin.message", "id");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class)
                .putExtra(ChatActivity.PARAM_TO_TYPE, ToType.USER.getValue()).putExtra(ChatActivity.PARAM_TO_ID, teacher.id)).setup().get();
        ListView messages = chat.findViewById(R.id.listView);
        // The last row is the newest message; clicking r1 opens the picture in the editor.
        messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages).findViewById(R.id.r1).performClick();
        DoodleMainActivity main = next(chat, DoodleMainActivity.class);

        // tab1 rotates, so the width becomes the old height of 100 and the shown height 200; tab0
        // undoes it back to 200 wide.
        main.findViewById(R.id.tab1Layout).performClick();
        assertEquals(100, read(Constants.EDIT_PIC_TEMP).getWidth());
        assertEquals(200, shown(main).getHeight());
        main.findViewById(R.id.tab0Layout).performClick();
        assertEquals(200, read(Constants.EDIT_PIC_TEMP).getWidth());

        // 划线：蓝色、最粗的笔，横穿图片中间
        main.findViewById(R.id.tab3Layout).performClick();
        Intent lineIntent = nextIntent(main);
        DoodleLineActivity line = Robolectric.buildActivity(DoodleLineActivity.class, lineIntent).setup().get();
        line.findViewById(R.id.penBtn).performClick();
        line.findViewById(R.id.color4Layout).performClick();
        line.findViewById(R.id.penSize1).performClick();
        ViewGroup doodleLayout = line.findViewById(R.id.doodleLayout);
        // The last child of doodleLayout is the drawing surface.
        View lineView = doodleLayout.getChildAt(doodleLayout.getChildCount() - 1);
        // A drag at half height draws a horizontal line through the middle of the picture.
        drag(lineView, 0, lineView.getHeight() / 2f, lineView.getWidth(), lineView.getHeight() / 2f);
        confirm(main, lineIntent, line);
        Bitmap lined = read(Constants.EDIT_PIC_TEMP);
        // At height 100 the line passes y=50, while y=10 is still white.
        assertTrue(near(PEN_BLUE, lined.getPixel(50, 50)) && near(Color.WHITE, lined.getPixel(50, 10)));

        // 文字：最大的字，点在图片右半上部，输入AB
        main.findViewById(R.id.tab4Layout).performClick();
        Intent textIntent = nextIntent(main);
        DoodleTextActivity text = Robolectric.buildActivity(DoodleTextActivity.class, textIntent).setup().get();
        text.findViewById(R.id.penBtn).performClick();
        text.findViewById(R.id.penSize1).performClick();
        doodleLayout = text.findViewById(R.id.doodleLayout);
        View textView = doodleLayout.getChildAt(doodleLayout.getChildCount() - 1);
        // 40 above the centre lands in the region counted below; equal start and end make the drag
        // a tap.
        float x = textView.getWidth() / 2f, y = textView.getHeight() / 2f - 40;
        drag(textView, x, y, x, y);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(input).getView()).setText("AB");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the entered text be drawn before confirming.
        shadowOf(Looper.getMainLooper()).idle();
        confirm(main, textIntent, text);
        // The region has dark pixels now but had none in the lined picture, so they come from the
        // text.
        assertTrue(countDark(read(Constants.EDIT_PIC_TEMP), 100, 5, 150, 35) > 10);
        assertEquals(0, countDark(lined, 100, 5, 150, 35));

        // 裁剪：中间的方框(短边的五分之四)
        main.findViewById(R.id.tab2Layout).performClick();
        Intent cropIntent = nextIntent(main);
        assertEquals(DoodleCropActivity.class.getName(), cropIntent.getComponent().getClassName());
        DoodleCropActivity crop = Robolectric.buildActivity(DoodleCropActivity.class, cropIntent).setup().get();
        CropImageView cropView = crop.findViewById(R.id.image);
        // Waits until the crop frame exists before confirming.
        waitUntil(() -> cropView.mHighlightViews.size() == 1);
        confirm(main, cropIntent, crop);
        // Four fifths of the short side of 100 gives 80.
        assertEquals(80, shown(main).getWidth());

        // 发送：结果写到输出路径并广播，聊天页收到后把它发给老师
        main.findViewById(R.id.rightBtn).performClick();
        // The right button sends and finishes the editor.
        assertTrue(main.isFinishing());
        final byte[][] sent = new byte[1][];
        // Polls the teacher's inbox and keeps the content of the last image message seen.
        waitUntil(() -> {
            for (AbstractMessage message : teacherInbox) {
                if (message instanceof ToClientMsgMessage && ((ToClientMsgMessage) message).getMsgType() == MsgType.IMAGE.getValue()) {
                    sent[0] = ((ToClientMsgMessage) message).getContent();
                }
            }
            return sent[0] != null;
        });
        client.dispose();
        Bitmap doodled = BitmapFactory.decodeByteArray(sent[0], 0, sent[0].length);
        assertEquals(80, doodled.getWidth());
        // A centred 80x80 crop of 200x100 starts at (60, 10), so (20, 40) is (80, 50) of the
        // original, on the blue line.
        assertTrue(near(PEN_BLUE, doodled.getPixel(20, 40)));
    }

    @Test
    public void askConfirmReturnsTheEditInTheOutputFile() throws Exception {
        // 提问页：涂鸦确定后图片写回CUR_EDIT_PIC_PATH，以结果返回
        write(Constants.CUR_EDIT_PIC_PATH, halves(60, 30, Color.RED, Color.BLUE));
        write(Constants.EDIT_PIC_TEMP, halves(60, 30, Color.RED, Color.BLUE));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoodleMainActivity.class)
                .putExtra(DoodleMainActivity.DOODLE_IMAGE_INPUT_PATH, Constants.EDIT_PIC_TEMP)
                .putExtra(DoodleMainActivity.DOODLE_IMAGE_OUTPUT_PATH, Constants.CUR_EDIT_PIC_PATH)
                .putExtra(DoodleMainActivity.TYPE, DoodleMainActivity.ASK);
        DoodleMainActivity main = Robolectric.buildActivity(DoodleMainActivity.class, intent).setup().get();
        main.findViewById(R.id.tab1Layout).performClick();
        main.findViewById(R.id.rightBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // Rotated once, the 60x30 picture is 30 wide in the output file.
        assertEquals(30, read(Constants.CUR_EDIT_PIC_PATH).getWidth());
    }

    private static Bitmap shown(DoodleMainActivity main) {
        // The bitmap the main screen currently shows.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.image)).getDrawable()).getBitmap();
    }

    /** 点编辑页标题栏右边的按钮，把它的结果交回涂鸦主页 */
    private static void confirm(DoodleMainActivity main, Intent started, Activity editor) {
        editor.findViewById(R.id.rightBtn).performClick();
        assertTrue(editor.isFinishing());
        // The result is handed back with the intent main asked for, so it arrives under the right
        // request.
        shadowOf(main).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time; the move and up follow 10 and 30 ms later.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** 区域[left,right)x[top,bottom)中的深色(黑字)像素数 */
    private static int countDark(Bitmap bitmap, int left, int top, int right, int bottom) {
        int count = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                // Counts pixels with green below 128: white and yellow have green 255 and PEN_BLUE
                // has 0x88, 136, so only dark text counts.
                count += Color.green(bitmap.getPixel(x, y)) < 128 ? 1 : 0;
            }
        }
        return count;
    }
}
