/*
 * Reports a login by POSTing the user's accountId to /api/logLogin.htm under the web server URL
 * from the user's website config. The request runs on a newly started thread, so the caller is not
 * blocked.
 */
package com.selmelia.wpchat.nbrrt.android.util;

import android.util.Log;

import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;

import java.util.HashMap;
import java.util.Map;

/**
 * http post请求封装
 */
public abstract class WpchatHttpUtils {

    /**
     * 记录登录信息
     * 
     * @param loginedUser
     */
    public static void logLogin(final LoginedUser loginedUser) {

        if (loginedUser == null) {
            return;
        }

        // The call is fire-and-forget: the caller gets no result, and a failed request is only
        // written to the log from inside the thread.
        new Thread(new Runnable(){

            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("accountId", loginedUser.getAccountId());
                Log.v("wpchat", loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/logLogin.htm" + params.toString());

                try {
                    // The accountId is sent twice: once as the form parameter and once as the
                    // third argument to requestURLPost.
                    HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/logLogin.htm", params,
                            loginedUser.getAccountId());
                } catch (Exception error) {
                    Log.e("wpchat", "", error);
                }
            }
        }).start();

    }

}
