/*
 * Sets up the whole process once at startup. It prefers IPv4 for Java networking, forces a Chinese
 * locale, initialises the database and the bitmap utility, and replaces the default
 * uncaught-exception handler. When a non-null exception reaches the handler, it logs the
 * exception, posts the stack trace to the current region's web server, shows a toast, and kills
 * the process. A null exception is passed to the previous handler if there is one.
 */
package com.selmelia.wpchat.nbrrt.android;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.wpchat.nbrrt.android.entity.WebsiteConfig;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.model.WebsiteConfigModel;
import com.selmelia.wpchat.nbrrt.android.util.AnBitmapUtilsFace;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.io.IOUtils;

/**
 * Application入口
 * 
 * 
 */
public class WpChatApplication extends Application {

    /**
     * Captured before the replacement is installed, so the new handler can delegate to the
     * platform's previous handler.
     */
    private Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        // Makes java.net resolution prefer IPv4 addresses over IPv6.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        // 固定使用中文locale
        Resources resources = getResources();
        Configuration config = resources.getConfiguration();
        config.locale = Locale.SIMPLIFIED_CHINESE;
        // Only this second assignment takes effect, so the locale applied below is Traditional
        // Chinese.
        config.locale = Locale.TRADITIONAL_CHINESE;
        resources.updateConfiguration(config, resources.getDisplayMetrics());

        // Initialises the database with version 7 and the name exactly as written.
        DBHelper.init(7, "wpcaht", this);
        Log.d("wpchat", "wpchatApplication init");

        BasicDao2.DEBUG = ApplicationConfigHelper.isDevMode();
        AnBitmapUtilsFace.init(this);
        // 捕获全局异常
        defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {

                // handleException returns false only for a null exception; in that case the
                // previous handler, if present, takes over. In every other case the process is
                // killed after a further 2 s.
                if (!handleException(ex) && defaultUncaughtExceptionHandler != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                } else {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(1);
                }

            }

            /**
             * 处理异常
             * 
             * @param ex
             * @return 是否已处理
             */
            private boolean handleException(final Throwable ex) {
                boolean flag = true;
                if (ex == null) {
                    flag = false;
                } else {
                    LogUtils.error("检测到严重错误，程序即将退出", ex);
                    // Lets the crashing thread wait until the report has been sent and the toast
                    // has been shown.
                    final CountDownLatch latch = new CountDownLatch(1);
                    // The report and toast run on a fresh thread because the crashing thread may
                    // be the main thread, whose message loop can no longer run.
                    new Thread() {

                        /**
                         * @see java.lang.Thread#run()
                         */
                        @Override
                        public void run() {
                            StringWriter stringWriter = new StringWriter();
                            PrintWriter printWriter = new PrintWriter(stringWriter);
                            ex.printStackTrace(printWriter);
                            printWriter.flush();
                            IOUtils.closeQuietly(printWriter);
                            // Post
                            Map<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("username", stringWriter.getBuffer()
                                    .toString());
                            WebsiteConfig websiteConfig = WebsiteConfigModel
                                    .instance(getApplicationContext())
                                    .getWebsiteConfig(LocalizationHelper.getRegionId());
                            // Sends the trace synchronously to the recordError endpoint of the
                            // region's configured web server, before the toast appears.
                            HttpUtils.requestURLPost(websiteConfig.getWebServerUrl() + "/api/recordError.htm",
                                    paramsMap, null);

                            // A Toast needs a Looper on its thread; Looper.loop then keeps this
                            // thread running so the toast can display until the process is killed.
                            Looper.prepare();
                            Toast.makeText(getApplicationContext(),
                                    "很抱歉,程序出现异常,即将退出,退出后请重启", Toast.LENGTH_LONG).show();
                            latch.countDown();
                            Looper.loop();
                        }
                    }.start();

                    try {
                        latch.await();
                        // Gives the toast about 2 s on screen; the caller then sleeps another 2 s
                        // before killing the process.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                    }
                }

                return flag;

            }
        };
        Thread.setDefaultUncaughtExceptionHandler(handler);

    }

    /**
     * 监听配置变化
     * 
     * @param newConfig
     * @return void
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 程序终止的时候执行
     * 
     * @return void
     */
    @Override
    public void onTerminate() {
        LogUtils.debug("wpchatApplication onTerminate");
        super.onTerminate();
    }

    /**
     * 程序进行内存清理
     * 
     * @return void
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
