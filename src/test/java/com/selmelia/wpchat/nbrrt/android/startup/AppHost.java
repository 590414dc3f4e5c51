/*
 * Follows the app from its launcher through every page it opens, then dumps what is on screen. run
 * alternates two steps. await waits on the current activity for the next one it starts while
 * pumping the main looper. print writes the page's visible texts, plus those of a showing dialog.
 * When await returns no intent, the loop ends and the last page's decor view is drawn into a PNG.
 * All state lives in the screen local; the helpers only read Robolectric's shadows.
 */
package com.selmelia.wpchat.nbrrt.android.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.Main;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * 在Robolectric中启动应用(不是测试，默认测试不运行它)：用另一个终端以 mvn -q compile exec:java 启动的替身服务器
 * (127.0.0.1:8090/8091)，从Main走到登录页(有自动登录时到首页)，打印屏幕上的文字，截图存为target/app.png。
 * 运行：mvn -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // setup() runs create, start and resume, so Main's own startup work is already scheduled
        // before the first wait.
        Activity screen = Robolectric.buildActivity(Main.class).setup().get();
        // 跟随启动页打开的页面，直到8秒内不再打开新页面；每页在离开前(或最后)打印
        while (true) {
            Intent next = await(screen);
            print(screen);
            if (next == null) {
                break;
            }
            // The next class is loaded by name from the started intent and built with that same
            // intent, so extras passed by the previous page reach it; a component that is not an
            // Activity makes asSubclass throw.
            screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
        }
        View view = screen.getWindow().getDecorView();
        // Uses the decor view's laid-out size; a zero width or height would make createBitmap
        // throw. The NATIVE graphics mode on the class is what gives the canvas real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/app.png (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    private static Intent await(Activity from) throws InterruptedException {
        // The deadline is wall-clock time. Each round advances the looper's clock by 50 ms and
        // sleeps 20 ms of real time, so results posted by background threads get a chance to
        // arrive.
        long end = System.currentTimeMillis() + 8000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // One last idle runs whatever was posted just before the intent showed up or the deadline
        // passed, so print sees settled views.
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        // Only the newest recorded dialog is checked, so an older one still showing beneath it is
        // not printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint in parentheses; with no hint, concatenation gives
            // "(null)", which the next check drops.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
            if (!shown.equals("(null)")) {
                System.out.println("   " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
