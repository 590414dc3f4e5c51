/*
 * Base class for Robolectric app tests. Once per class it starts StandInServers, with the HTTP
 * server on the port of the configured upgrade check URL, and it stops them afterwards. Before
 * each test it resets the app's static state; after each test it closes the chat and drains
 * AsyncTask's serial executor. The helpers run the main looper in 50 ms steps while polling a
 * condition, so work from background threads and delayed main-thread callbacks both get to run.
 */
package com.selmelia.wpchat.nbrrt.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.standin.StandInServers;

import java.net.URL;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app under Robolectric against the stand-in servers on this machine (http where
 * applicationConfig.properties points the upgrade check; chat on a free port named in the server list).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

    protected static StandInServers servers;

    @BeforeClass
    public static void startServers() throws Exception {
        // URL.getPort returns -1 when the URL names no port, so the configured upgrade check URL
        // is expected to carry an explicit one.
        servers = StandInServers.start(new URL(ApplicationConfigHelper.getUpGradeCheckUrl()).getPort(), 0);
    }

    @AfterClass
    public static void stopServers() {
        servers.stop();
    }

    /** The app's static state outlives a test: each test starts logged out, on tab 0, with no chat connection. */
    @Before
    public void resetAppState() {
        MsgClient.getInstance().close();
        BaseActivity.setLoginedUser(null);
        FrameActivity.gotoTab = FrameActivity.TAB_0;
        FrameActivity.runInBackground = false;
        FrameActivity.questionToTeacherAccountId = null;
        FrameActivity.questionToAgencyId = null;
    }

    /** Closes the chat and lets this test's background tasks finish (at most 10 s), so that no callback runs in the next test. */
    @After
    public void closeChat() {
        MsgClient.getInstance().close();
        // A no-op task queued on SERIAL_EXECUTOR finishes only after every task queued before it,
        // so its isDone marks the point where this test's serial AsyncTasks are done.
        FutureTask<Void> drained = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        runMainLooperUntil(drained::isDone, 10000);
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 60 s. */
    protected static void waitUntil(Callable<Boolean> condition) {
        if (!runMainLooperUntil(condition, 60000)) {
            fail("condition not met in time");
        }
    }

    /** Runs the main looper (and its clock) until the condition holds or the time is up; tells whether it holds. */
    private static boolean runMainLooperUntil(Callable<Boolean> condition, long millis) {
        // The deadline uses wall-clock time, because idleFor moves the looper's own clock forward
        // artificially.
        long end = System.currentTimeMillis() + millis;
        try {
            boolean holds;
            // Each round first checks the condition. It then advances the main looper 50 ms,
            // running what falls due, and sleeps 20 ms of real time so that background threads can
            // progress. After the loop, idle runs whatever is due now, and the last checked value
            // is returned.
            while (!(holds = Boolean.TRUE.equals(condition.call())) && System.currentTimeMillis() <= end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return holds;
        }
        catch (Exception e) {
            // Any exception from the condition or the sleep becomes an AssertionError, so callers
            // need no throws clauses.
            throw new AssertionError(e);
        }
    }

    /** A closed chat client still reports logged in, so this also waits until the stand-in has the user ready. */
    protected static void waitOnline(String accountId) {
        waitUntil(() -> MsgClient.getInstance().isLogined() && servers.chat.isReady(accountId));
    }

    /** Waits for the screen that {@code from} starts, checks its class and brings it up. */
    protected static <T extends Activity> T next(final Activity from, Class<T> expected) {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so repeated calls to next see
        // successive starts. The one-element array lets the lambda store that intent for use after
        // waitUntil.
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // setup drives the new activity through create, start, post-create, resume and visible, so
        // its views can be used straight away.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /** Starts the app from its launcher. */
    protected static Main startMain() {
        return Robolectric.buildActivity(Main.class).setup().get();
    }
}
