/*
 * Logs a user in against the configured web server and turns the JSON reply into the app's session
 * and a stored account. Each login method posts form fields and parses the reply. If several
 * accounts come back, it blocks the calling worker thread on a latch while a choice dialog runs on
 * the handler's looper thread. The chosen or only account is then written, in order, to
 * preferences, the global logged-in user, the last-login info, the login log and the local account
 * store. Every failure returns null and shows an alert only when needAlert is set, while logout is
 * a separate static helper.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.base.wpcf.util.DateUtils;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.entity.Account;
import com.selmelia.wpchat.nbrrt.android.entity.LoginUser;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.entity.WebsiteConfig;
import com.selmelia.wpchat.nbrrt.android.enums.UserType;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.interfaces.Callback;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.util.HttpUtils;
import com.selmelia.wpchat.nbrrt.android.util.LogUtils;
import com.selmelia.wpchat.nbrrt.android.util.ProgressDialogUtil;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;
import com.selmelia.wpchat.nbrrt.android.util.ThreadUtils;
import com.selmelia.wpchat.nbrrt.android.util.WpchatHttpUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录model
 */
public class LoginModel {

    private static final String TAG = LoginModel.class.getName();

    /**
     * Used both to build dialogs and as the Context for the preference, config and account stores;
     * isFinishing() is checked before the account chooser is shown.
     */
    private final Activity context;
    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that
     * constructed this model, which must have one; the login methods block, so they must run on a
     * different thread or the dialog runnable they wait for could never run.
     */
    private final Handler handler = new Handler();
    /**
     * Supplies the base URL for both login endpoints and is set on every LoginedUser this model
     * returns.
     */
    private final WebsiteConfig websiteConfig;
    /**
     * The credentials typed by the user: the password goes out unchanged in login4NbrtYun, hashed
     * in login, and encoded with encodeBySelf into the returned LoginedUser.
     */
    private final LoginUser loginUser;
    /**
     * When false, every failure path returns null without any dialog.
     */
    private final boolean needAlert;

    public LoginModel(final Activity context, final WebsiteConfig websiteConfig, final LoginUser loginUser, boolean needAlert) {
        this.context = context;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.needAlert = needAlert;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    /**
     * MD5 of username, password and the current date formatted yyyyMMdd, joined with no
     * separators; because the date is part of the input, the same credentials give a different
     * value each calendar day by the device clock.
     */
    private String getEtohAuth() {
        return SecurityUtils.encodeByMD5(loginUser.getUsername() + loginUser.getPassword() + DateUtils.date2String(new Date(), "yyyyMMdd"));
    }

    /**
     * 直接用账号和密码以post方式登录融瑞通云平台，多个账号时弹出选择框
     */
    public LoginedUser login4NbrtYun() {

        // Form fields for this endpoint: the password is sent as auth without hashing, unlike
        // login, which sends getEtohAuth, and portaltype is always 2.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", loginUser.getUsername());
        paramsMap.put("auth", loginUser.getPassword());
        paramsMap.put("portaltype", String.valueOf(2));

        String retStr = "";
        try {
            // Blocking network call, so this method must run off the handler's thread; any
            // exception here means no reply at all and ends the login with null.
            retStr = HttpUtils.requestURLPost(websiteConfig.getWebServerUrl() + "/api/login4Nbrt.htm", paramsMap, null);
        } catch (Exception e) {
            Log.e(TAG, "连接登录服务器失败", e);
            if (needAlert) {
                // Posted to handler because this method runs on a worker thread and the dialog has
                // to be built on the looper thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogUtils.displayAlert(context, "错误", "连接服务器失败", "确定");
                    }
                });
            }
            return null;
        }

        // Filled only on the success path; every other path returns null instead of this object.
        final LoginedUser loginedUser = new LoginedUser();

        // An empty body is treated as a failed connection in the else branch at the end.
        if (!StringUtils.isEmpty(retStr)) {
            Log.i(TAG, "连接passport服务器返回的内容长度：" + retStr.length());
            try {
                JSONObject obj = new JSONObject(retStr);
                // Only the exact string "1" counts as success; a missing success key throws
                // JSONException and lands in the format-error branch.
                String retCode = obj.getString("success");
                if ("1".equals(retCode)) {
                    final JSONArray array = obj.getJSONArray("users");
                    JSONObject accountObj;
                    // A single account is used directly; with more than one, the user must pick.
                    if (array.length() == 1) {
                        accountObj = array.getJSONObject(0);
                    } else {
                        // Carries the chosen account across threads: written by the click listener
                        // on the looper thread, read below after the latch opens.
                        final AtomicReference<JSONObject> reference = new AtomicReference<JSONObject>();
                        List<String> usernameList = new ArrayList<String>();
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            usernameList.add(array.getJSONObject(i).getString("username"));
                        }
                        // A count of one means the worker thread's await returns on the first tap
                        // in the dialog.
                        final CountDownLatch latch = new CountDownLatch(1);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Non-cancelable, and -1 preselects no item, so the only way out
                                // is tapping a name; which indexes array directly because
                                // usernameList was built from array in the same order.
                                AlertDialog accountDlg = new AlertDialog.Builder(context).setTitle("请选择您要登录的账号").setCancelable(false).setSingleChoiceItems(usernameList.toArray(new String[usernameList.size()]), -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            reference.set(array.getJSONObject(which));
                                        } catch (JSONException e) {
                                            Log.e(TAG, "", e);
                                        }
                                        dialog.dismiss();
                                        latch.countDown();
                                    }
                                }).create();
                                // The dialog is shown only while the activity is not finishing.
                                if (context.isFinishing()) {
                                } else {
                                    accountDlg.show();
                                }
                            }
                        });
                        try {
                            // Blocks this thread until an account is tapped in the dialog.
                            latch.await();
                        } catch (InterruptedException e) {
                        }
                        accountObj = reference.get();
                    }

                    // headIcon, username, accountId, password, realname and ownertype are
                    // required: getString or getInt throws JSONException if one is missing, which
                    // is reported as a format mismatch before anything below is saved.
                    String headIcon = accountObj.getString("headIcon");
                    String username = accountObj.getString("username");
                    String unitId;
                    if (accountObj.has("unitId")) {
                        unitId = accountObj.getString("unitId");
                    } else {
                        unitId = "";
                    }
                    final String accountId = accountObj.getString("accountId");
                    String password = accountObj.getString("password");
                    String realname = accountObj.getString("realname");
                    int ownertype = accountObj.getInt("ownertype");

                    // The remaining fields are optional and fall back to an empty string or zero
                    // when the key is absent.
                    String phone = "";
                    if (accountObj.has("phone")) {
                        phone = accountObj.getString("phone");
                    }
                    String photourl = "";
                    if (accountObj.has("photourl")) {
                        photourl = accountObj.getString("photourl");
                    }
                    long balance = 0l;
                    if (accountObj.has("balance")) {
                        balance = accountObj.getLong("balance");
                    }
                    int starlevel = 0;
                    if (accountObj.has("starlevel")) {
                        starlevel = accountObj.getInt("starlevel");
                    }
                    String email = "";
                    if (accountObj.has("email")) {
                        email = accountObj.getString("email");
                    }
                    String remark = "";
                    if (accountObj.has("remark")) {
                        remark = accountObj.getString("remark");
                    }
                    String drawpassword = "";
                    if (accountObj.has("drawpassword")) {
                        drawpassword = accountObj.getString("drawpassword");
                    }
                    String code = "";
                    if (accountObj.has("code")) {
                        code = accountObj.getString("code");
                    }
                    // 保存最后登录的账号id到本地系统配置信息中
                    PreferenceModel.instance(context).saveSystemProperties("last.login.account.id", accountId, Types.STRING);

                    // If the server's username is empty, the typed one is kept.
                    loginedUser.setUsername(StringUtils.defaultIfEmpty(username, loginUser.getUsername()));
                    // The session keeps the typed password re-encoded with encodeBySelf, not the
                    // password field of the reply.
                    loginedUser.setPassword(SecurityUtils.encodeBySelf(loginUser.getPassword()));
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setUnitId(unitId);
                    loginedUser.setAccountId(accountId);
                    loginedUser.setRealName(realname);
                    loginedUser.setHeadIcon(headIcon);
                    loginedUser.setUserType(UserType.valueOf(ownertype));
                    loginedUser.setAccountCode(code);
                    // 保存最后一次登录用户信息，并记录登录
                    BaseActivity.setLoginedUser(loginedUser);
                    ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);
                    WpchatHttpUtils.logLogin(loginedUser);

                    // 保存用户信息
                    Account account = new Account();
                    account.setAccountId(accountId);
                    account.setUsername(username);
                    account.setRealName(realname);
                    account.setUserType(ownertype);
                    account.setPhone(phone);
                    account.setEmail(email);
                    // 将密码进行解密
                    account.setPassword(SecurityUtils.decodeBySelf(password));
                    account.setPhotoUrl(photourl);
                    account.setBalance(balance);
                    account.setStarLevel(starlevel);
                    account.setRemark(remark);
                    account.setDrawPassword(drawpassword);
                    account.setCode(code);
                    // Writes the local account record last, after the session and login log, using
                    // the reply's own password decoded with decodeBySelf instead of the typed one.
                    AccountModel.instance(context).addOrModifyAccountUsers(account);
                } else {
                    String error = obj.getString("message");
                    // Keeps only the text after the first colon, so "E1:wrong password" becomes
                    // "wrong password"; with no colon, indexOf gives -1 and substring(0) keeps the
                    // whole message.
                    String errorMessage = error.substring(error.indexOf(":") + 1, error.length());
                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", errorMessage, "确定", handler);
                    }
                    return null;
                }
            } catch (JSONException e) {
                // Also reached when a required account key is missing or a value has the wrong
                // type.
                Log.e("wpchat", "", e);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器版本不一致，返回数据格式不对", "确定", handler);
                }
                return null;
            }
        } else {
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定", handler);
            }
            return null;
        }

        return loginedUser;
    }

    /**
     * Same reply handling, account choice and saving steps as login4NbrtYun, but it posts to
     * /api/login.htm with the daily getEtohAuth hash instead of the plain password.
     */
    public LoginedUser login() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("username", loginUser.getUsername());
        // Carries the current moment as formatted by DateUtils.date2StringBySecond; the hash sent
        // next to it uses only the date.
        paramsMap.put("time", DateUtils.date2StringBySecond(new Date()));
        paramsMap.put("auth", getEtohAuth());

        // 登录融瑞通，标志平台
        if (ApplicationConfigHelper.isNbrrtEdition(context)) {
            // Added only in the edition for which isNbrrtEdition is true; otherwise the field is
            // absent.
            paramsMap.put("fromPlatForm", "nbrt_");
        }

        String retStr = "";
        try {
            // Blocking call, so like login4NbrtYun this method must run off the handler's thread.
            retStr = HttpUtils.requestURLPost(websiteConfig.getWebServerUrl() + "/api/login.htm", paramsMap, null);
        } catch (Exception e) {
            Log.e(TAG, "连接登录服务器失败", e);
            if (needAlert) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogUtils.displayAlert(context, "错误", "连接服务器失败", "确定");
                    }
                });
            }
            return null;
        }

        final LoginedUser loginedUser = new LoginedUser();
        if (!StringUtils.isEmpty(retStr)) {
            Log.i(TAG, "连接passport服务器返回的内容长度：" + retStr.length());
            try {
                JSONObject obj = new JSONObject(retStr);
                String retCode = obj.getString("success");
                if ("1".equals(retCode)) {
                    final JSONArray array = obj.getJSONArray("users");
                    JSONObject accountObj;
                    if (array.length() == 1) {
                        accountObj = array.getJSONObject(0);
                    } else {
                        final AtomicReference<JSONObject> reference = new AtomicReference<JSONObject>();
                        List<String> usernameList = new ArrayList<String>();
                        int count = array.length();
                        for (int i = 0; i < count; i++) {
                            usernameList.add(array.getJSONObject(i).getString("username"));
                        }
                        final CountDownLatch latch = new CountDownLatch(1);
                        // As in login4NbrtYun, the chooser runs on the looper thread while this
                        // thread waits at the latch below.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog accountDlg = new AlertDialog.Builder(context).setTitle("请选择您要登录的账号").setCancelable(false).setSingleChoiceItems(usernameList.toArray(new String[usernameList.size()]), -1, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            reference.set(array.getJSONObject(which));
                                        } catch (JSONException e) {
                                            Log.e(TAG, "", e);
                                        }
                                        dialog.dismiss();
                                        latch.countDown();
                                    }
                                }).create();
                                if (context.isFinishing()) {
                                } else {
                                    accountDlg.show();
                                }
                            }
                        });
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                        }
                        accountObj = reference.get();
                    }

                    // Same required and optional keys as login4NbrtYun; a missing required key
                    // ends in the format-error branch.
                    String headIcon = accountObj.getString("headIcon");
                    String username = accountObj.getString("username");
                    String unitId;
                    if (accountObj.has("unitId")) {
                        unitId = accountObj.getString("unitId");
                    } else {
                        unitId = "";
                    }
                    final String accountId = accountObj.getString("accountId");
                    String password = accountObj.getString("password");
                    String realname = accountObj.getString("realname");
                    int ownertype = accountObj.getInt("ownertype");

                    String phone = "";
                    if (accountObj.has("phone")) {
                        phone = accountObj.getString("phone");
                    }
                    String photourl = "";
                    if (accountObj.has("photourl")) {
                        photourl = accountObj.getString("photourl");
                    }
                    long balance = 0l;
                    if (accountObj.has("balance")) {
                        balance = accountObj.getLong("balance");
                    }
                    int starlevel = 0;
                    if (accountObj.has("starlevel")) {
                        starlevel = accountObj.getInt("starlevel");
                    }
                    String email = "";
                    if (accountObj.has("email")) {
                        email = accountObj.getString("email");
                    }
                    String remark = "";
                    if (accountObj.has("remark")) {
                        remark = accountObj.getString("remark");
                    }
                    String drawpassword = "";
                    if (accountObj.has("drawpassword")) {
                        drawpassword = accountObj.getString("drawpassword");
                    }
                    String code = "";
                    if (accountObj.has("code")) {
                        code = accountObj.getString("code");
                    }
                    // 保存最后登录的账号id到本地系统配置信息中
                    PreferenceModel.instance(context).saveSystemProperties("last.login.account.id", accountId, Types.STRING);

                    loginedUser.setUsername(StringUtils.defaultIfEmpty(username, loginUser.getUsername()));
                    loginedUser.setPassword(SecurityUtils.encodeBySelf(loginUser.getPassword()));
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setUnitId(unitId);
                    loginedUser.setAccountId(accountId);
                    loginedUser.setRealName(realname);
                    loginedUser.setHeadIcon(headIcon);
                    loginedUser.setUserType(UserType.valueOf(ownertype));
                    loginedUser.setAccountCode(code);
                    // 保存最后一次登录用户信息，并记录登录
                    BaseActivity.setLoginedUser(loginedUser);
                    ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);
                    WpchatHttpUtils.logLogin(loginedUser);

                    // 保存用户信息
                    Account account = new Account();
                    account.setAccountId(accountId);
                    account.setUsername(username);
                    account.setRealName(realname);
                    account.setUserType(ownertype);
                    account.setPhone(phone);
                    account.setEmail(email);
                    // 将密码进行解密
                    account.setPassword(SecurityUtils.decodeBySelf(password));
                    account.setPhotoUrl(photourl);
                    account.setBalance(balance);
                    account.setStarLevel(starlevel);
                    account.setRemark(remark);
                    account.setDrawPassword(drawpassword);
                    account.setCode(code);
                    AccountModel.instance(context).addOrModifyAccountUsers(account);
                } else {
                    String error = obj.getString("message");
                    // Strips everything up to and including the first colon, as in login4NbrtYun.
                    String errorMessage = error.substring(error.indexOf(":") + 1, error.length());
                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", errorMessage, "确定", handler);
                    }
                    return null;
                }
            } catch (JSONException e) {
                Log.e("wpchat", "", e);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器版本不一致，返回数据格式不对", "确定", handler);
                }
                return null;
            }
        } else {
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定", handler);
            }
            return null;
        }

        return loginedUser;
    }

    /**
     * Creates the progress dialog on the calling thread, so it must be called from a thread that
     * can show dialogs, then hands the callback to ThreadUtils.excute; exceptions from the
     * callback are logged with LogUtils and never reach the caller.
     */
    public static void logout(final Activity activity, final Handler handler, final Callback callback) {

        final ProgressDialog progressDialog = ProgressDialogUtil.createAndShow(activity, "正在注销中...");

        ThreadUtils.excute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.callback();
                } catch (Exception e) {
                    LogUtils.error(e);
                } finally {
                    // The finally block dismisses the dialog through handler and finishes activity
                    // whether or not the callback threw, so the screen always closes.
                    ProgressDialogUtil.dismis(progressDialog, handler);
                    activity.finish();
                }
            }
        });

    }
}
