/*
 * Drives registration and password recovery through the real screens. Each test goes from Main via
 * LoginActivity (or ModifyPwdActivity) to RegisterActivity. There smsCode asks the server for a
 * code and reads back the code the server recorded for that phone. submit then enters that code
 * with a new password. Outcomes are checked on screen (toasts, the next page, its fields), in the
 * test servers' store, and for password changes also in the app's local account and login-user
 * models. smsCode must run before submit, because pressing the get button is what makes the server
 * record the code.
 */
package com.selmelia.wpchat.nbrrt.android.startup;

import static com.selmelia.wpchat.nbrrt.android.startup.StartupTest.logIn;
import static com.selmelia.wpchat.nbrrt.android.startup.StartupTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.TextView;

import com.selmelia.wpchat.nbrrt.android.AppTestSupport;
import com.selmelia.wpchat.nbrrt.android.BaseActivity;
import com.selmelia.wpchat.nbrrt.android.LoginActivity;
import com.selmelia.wpchat.nbrrt.android.R;
import com.selmelia.wpchat.nbrrt.android.activity.RegisterActivity;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.activity.profile.ModifyPwdActivity;
import com.selmelia.wpchat.nbrrt.android.helper.LocalizationHelper;
import com.selmelia.wpchat.nbrrt.android.model.user.AccountModel;
import com.selmelia.wpchat.nbrrt.android.model.user.LoginUserModel;
import com.selmelia.wpchat.nbrrt.android.socket.MsgClient;
import com.selmelia.wpchat.nbrrt.android.util.SecurityUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * 注册、找回登录密码、找回提现密码(短信验证码)
 */
public class RegisterTest extends AppTestSupport {

    @Test
    public void newUserRegistersWithSmsCodeLogsInAndIsAutoLoggedInNextTime() {
        LoginActivity login = next(startMain(), LoginActivity.class);
        login.findViewById(R.id.registerTextView).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // Registration returns to the login page with the new phone already filled in, which is
        // asserted next.
        submit(register, smsCode(register, "13900000001"), "abc123");
        LoginActivity filled = next(register, LoginActivity.class);
        assertEquals("13900000001", text(filled, R.id.phoneText));
        filled.findViewById(R.id.login).performClick();
        // The id comes from the server store, where the new account was created.
        String accountId = servers.store.accountByPhone("13900000001").id;
        assertEquals(accountId, next(filled, FrameActivity.class).getLoginedUser().getAccountId());

        // Closing the socket and clearing the static logged-in user drops the in-memory session.
        // The second launch can then only reach FrameActivity through the saved auto-login.
        MsgClient.getInstance().close();
        BaseActivity.setLoginedUser(null);
        assertEquals(accountId, next(startMain(), FrameActivity.class).getLoginedUser().getAccountId());
    }

    @Test
    public void takenPhoneOrWrongCodeIsRefused() {
        LoginActivity login = next(startMain(), LoginActivity.class);
        login.findViewById(R.id.registerTextView).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        ((TextView) register.findViewById(R.id.phone)).setText("13800000001");
        // 13800000001 already exists in the store, so asking for a code is refused with the
        // already-registered toast.
        register.findViewById(R.id.getBtn).performClick();
        waitUntil(() -> "该手机号码已注册，请输入其他号码！".equals(ShadowToast.getTextOfLatestToast()));

        // A fresh phone gets a real code, but "0000" is submitted instead; the test relies on the
        // server's code never being "0000".
        smsCode(register, "13900000002");
        submit(register, "0000", "abc123");
        assertEquals("验证失败", text(register, R.id.verificationTip));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The failed check must not have created the account.
        assertNull(servers.store.accountByPhone("13900000002"));
    }

    @Test
    public void lostLoginPasswordIsResetFromTheLoginScreen() {
        LoginActivity login = next(startMain(), LoginActivity.class);
        login.findViewById(R.id.findCodeTextView).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        // The same RegisterActivity serves recovery; its title reflects the link that opened it.
        assertEquals("找回登录密码", text(register, R.id.title));
        submit(register, smsCode(register, "13800000002"), "654321");
        LoginActivity filled = next(register, LoginActivity.class);
        // The server keeps login passwords as entered, while the draw password below is compared
        // as an MD5 hash.
        assertEquals("654321", servers.store.accountByPhone("13800000002").password);
        filled.findViewById(R.id.login).performClick();
        next(filled, FrameActivity.class);
    }

    @Test
    public void bothPasswordsAreResetFromModifyPwd() {
        // Sets a known draw password first, so after login the local account holds one to hand to
        // ModifyPwdActivity as its CONTENT extra.
        servers.store.accountByPhone("13800000004").drawPassword = SecurityUtils.encodeByMD5("111111");
        FrameActivity frame = logIn(next(startMain(), LoginActivity.class), "13800000004", "123456");
        String accountId = frame.getLoginedUser().getAccountId();

        RegisterActivity register = next(modifyPwd(ModifyPwdActivity.MODIFY_WITHDRAWWORD,
                AccountModel.instance(frame).getAccountByAccountId(accountId).getDrawPassword()), RegisterActivity.class);
        submit(register, smsCode(register, "13800000004"), "135790");
        // When opened from ModifyPwd, a successful reset finishes the register page instead of
        // opening login, so the test waits for finishing before reading the toast.
        waitUntil(register::isFinishing);
        assertEquals("找回提现密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SecurityUtils.encodeByMD5("135790"), servers.store.accountByPhone("13800000004").drawPassword);
        // The new hash must be in both the server's account and the locally cached one.
        assertEquals(SecurityUtils.encodeByMD5("135790"), AccountModel.instance(frame).getAccountByAccountId(accountId).getDrawPassword());

        register = next(modifyPwd(ModifyPwdActivity.MODIFY_PASSWORD, frame.getLoginedUser().getPassword()), RegisterActivity.class);
        submit(register, smsCode(register, "13800000004"), "abcdef");
        waitUntil(register::isFinishing);
        assertEquals("找回密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("abcdef", servers.store.accountByPhone("13800000004").password);
        // The saved last-login password is kept in the form decodeBySelf reverses, so the next
        // auto-login uses the new password.
        assertEquals("abcdef", SecurityUtils.decodeBySelf(
                LoginUserModel.instance(frame).getLastLoginUser(LocalizationHelper.getRegionId()).getPassword()));
    }

    /** 从个人资料打开修改密码页(type 0登录密码，1提现密码)，点"找回" */
    private static ModifyPwdActivity modifyPwd(int type, String content) {
        // Builds the page directly with the extras the profile screen would pass. TYPE chooses
        // which password, and CONTENT carries its current value.
        Intent intent = new Intent().putExtra(ModifyPwdActivity.TYPE, type).putExtra(ModifyPwdActivity.CONTENT, content);
        ModifyPwdActivity modifyPwd = Robolectric.buildActivity(ModifyPwdActivity.class, intent).setup().get();
        modifyPwd.findViewById(R.id.findCodeTextView).performClick();
        return modifyPwd;
    }

    /** 填手机号、获取验证码，返回服务器发到这个手机的验证码 */
    private static String smsCode(RegisterActivity register, String phone) {
        ((TextView) register.findViewById(R.id.phone)).setText(phone);
        register.findViewById(R.id.getBtn).performClick();
        // The button turning disabled marks a sent request; the code is then read straight from
        // the store.
        waitUntil(() -> !register.findViewById(R.id.getBtn).isEnabled());
        // Gives null if the server recorded no code for this phone.
        return servers.store.verifyCodes.get(phone);
    }

    private static void submit(RegisterActivity register, String code, String password) {
        ((TextView) register.findViewById(R.id.verificationCode)).setText(code);
        ((TextView) register.findViewById(R.id.textPassword)).setText(password);
        // Does not wait; callers check the outcome with next, waitUntil or the toast.
        register.findViewById(R.id.registerBtn).performClick();
    }
}
