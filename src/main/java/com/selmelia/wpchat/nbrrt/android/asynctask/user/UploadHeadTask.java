/*
 * Uploads the account's locally stored large and small profile images to the server as two string
 * form fields. It reports the server's success flag and message, and any read, request or parse
 * error becomes one generic failure.
 */
package com.selmelia.wpchat.nbrrt.android.asynctask.user;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.wpchat.nbrrt.android.asynctask.MAbstractTask;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.util.FileUtils;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.ImageUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 上传头像
 *
 */
public class UploadHeadTask extends MAbstractTask<Object> {

    public UploadHeadTask(Context context) {
        super(context);
    }

    @Override
    protected Result<Object> onHttpRequest(Object... objects) {
        LoginedUser loginedUser = (LoginedUser) objects[0];
        String accountId = loginedUser.getAccountId();
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("accountId", accountId);
        try {
            // Both image files are read from paths derived from the account id, so they must
            // already exist locally before this task runs.
            byte[] bigs = FileUtils.getFileBytes(ImageUtils.getProfilePathBig(accountId));
            // ISO-8859-1 maps each byte 0 to 255 to exactly one character, so the image bytes pass
            // through as a String without loss. A byte 0xFF becomes the character U+00FF.
            String bigStr = new String(bigs, "iso8859-1");
            paramsMap.put("bigStr", bigStr);
            byte[] smalls = FileUtils.getFileBytes(ImageUtils.getProfilePathSmall(accountId));
            String smallStr = new String(smalls, "iso8859-1");
            paramsMap.put("smallStr", smallStr);

            String retStr = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getWebServerUrl() + "/api/uploadHeadIcon.htm", paramsMap, accountId);
            LogUtils.debug(retStr);
            JSONObject retObj = new JSONObject(retStr);
            // Both the success flag and the message come straight from the server response.
            return new Result<Object>("1".equals(retObj.getString("success")), retObj.getString("message"));
        } catch (Exception e) {
            LogUtils.error(e);
            return new Result<Object>(false, "请求异常");
        }
    }
}
