/*
 * Shared helpers for the media tests built on AppTestSupport. They cover a login that walks from
 * the start page to the home frame and waits until the chat client is online, account lookup,
 * bitmap builders with PNG encoding and decoding, and a per-channel colour tolerance check. They
 * also provide a second chat client that sends messages as another user. Tests combine these:
 * build a bitmap, put its PNG bytes into servers.store or a file, open a screen, then read back
 * and compare pixels. Native graphics mode is needed so that Bitmap, Canvas and compress work on
 * real pixels.
 */
package com.selmelia.wpchat.nbrrt.android.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.EditText;

import com.selmelia.base.wpcf.WpcfClient;
import com.selmelia.base.wpcf.WpcfClientHandler;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.wpchat.nbrrt.android.AppTestSupport;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.standin.Store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.quatenex.weixinserver.message.ReadyMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;

import org.apache.mina.core.session.IoSession;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * 图片、涂鸦、应用中心和调试页测试的公共部分：从启动页登录到首页(首页连上聊天服务器)，测试自己做的图片
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class MediaTestSupport extends AppTestSupport {

    /** 从启动页登录(用户名或只对应一个账号的手机号)，等到聊天客户端登录 */
    static FrameActivity login(String username) {
        // next() takes the activity that startMain() launched, so the start page must lead
        // straight to the login page.
        LoginActivity login = next(startMain(), LoginActivity.class);
        ((EditText) login.findViewById(R.id.phoneText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordText)).setText("123456");
        login.findViewById(R.id.login).performClick();
        FrameActivity frame = next(login, FrameActivity.class);
        // Returning only once the logged-in account is online lets callers rely on server pushes
        // reaching the app.
        waitOnline(frame.getLoginedUser().getAccountId());
        return frame;
    }

    static Store.Account account(String username) {
        // Takes the first of the accounts with this name; if there is none, get(0) throws
        // IndexOutOfBoundsException.
        return servers.store.accountsByName(username).get(0);
    }

    /** 左半left色、右半right色的图片 */
    static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        // Integer division puts the split at width/2, and drawRect's right edge is exclusive: for
        // width 50 the left colour covers x 0–24 and the right colour x 25–49.
        canvas.drawRect(0, 0, width / 2, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2, 0, width, height, paint);
        return bitmap;
    }

    /** 随机像素的图片：PNG有几十KB，通讯时分成几个包 */
    static Bitmap noise(int width, int height) {
        int[] pixels = new int[width * height];
        // The fixed seed makes the pixels, and with them the PNG size and packet split, the same
        // on every run.
        Random random = new Random(7);
        for (int i = 0; i < pixels.length; i++) {
            // Setting the top byte makes every pixel fully opaque, so the colour survives PNG
            // encoding unchanged.
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality argument, which is why exact pixel comparisons
        // work on data made here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void write(String path, Bitmap bitmap) throws IOException {
        // Creates any missing parent folders; a bare filename has no parent, so getParentFile()
        // returns null and this throws NullPointerException.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(png(bitmap));
        }
    }

    static Bitmap read(String path) {
        // BitmapFactory.decodeFile returns null for a missing or undecodable file.
        return BitmapFactory.decodeFile(path);
    }

    /** 两个颜色各通道相差不超过40(JPEG有损) */
    static boolean near(int expected, int actual) {
        // Alpha is ignored. Example: 0xFFFF0000 against 0xFFE01A10 differs by 31, 26 and 16, all
        // within 40, so the colours count as near.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 40 && Math.abs(Color.green(expected) - Color.green(actual)) <= 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 40;
    }

    /** 另一位用户的聊天客户端：以密码作令牌登录并就绪，收到的推送放进inbox */
    static WpcfClient connect(Store.Account account, final List<AbstractMessage> inbox) throws Exception {
        // chatAddress must have the form host:port; with no port, address[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] address = servers.store.chatAddress.split(":");
        WpcfClient client = new WpcfClient("weixinserver", address[0], Integer.parseInt(address[1]), account.id, "", new WpcfClientHandler() {
            public void receivedMessage(IoSession session, String serverName, String messageId, int command, byte[] messageBody) {
                // Each push is decoded by its command number and appended to the caller's list as
                // it arrives.
                inbox.add(AbstractMessage.fromBytes(command, messageBody));
            }

            public void messageResponsed(String serverName, String messageId, int command, byte[] messageBody) {
            }

            public void kickedOutByServer() {
            }
        }, 30, 20);
        // The token is set before connect() so that the login uses the account's password.
        client.setToken(account.password);
        assertTrue(client.connect());
        send(client, new ReadyMessage());
        return client;
    }

    /** 发一条消息(大的分包发) */
    static void send(WpcfClient client, AbstractMessage message) throws InterruptedException {
        // All parts of one message share this single id.
        String messageId = UUIDUtils.createId();
        for (AbstractMessage part : AbstractMessage.splitBigMessage(message)) {
            // await() waits for each part's write to finish before the next part is sent, so the
            // parts go out in order.
            client.sendMessage(messageId, part.getCommand(), part.getBytes()).await();
        }
    }

    /** 等到app发出action广播，返回其中idExtra的值 */
    static String received(String action, String idExtra) {
        final String[] id = new String[1];
        waitUntil(() -> {
            // The broadcast list is copied before the loop, so a broadcast added during iteration
            // cannot disturb it.
            for (Intent intent : new ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
                if (action.equals(intent.getAction())) {
                    // When several broadcasts match, the last one wins; if that one lacks the
                    // extra, id stays null and the wait continues.
                    id[0] = intent.getStringExtra(idExtra);
                }
            }
            return id[0] != null;
        });
        return id[0];
    }

    /** 等from打开的页面(任何类)，返回其intent */
    static Intent nextIntent(Activity from) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity() removes the intent it returns, so each started activity is
        // handed back only once.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }
}
