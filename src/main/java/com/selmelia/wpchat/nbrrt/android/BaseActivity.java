/*
 * Base class for the app's activities. It keeps the logged-in user in a static field shared by all
 * activities and registers each activity with ActivityManager from onCreate to onDestroy. It
 * records foreground and background state in FrameActivity.runInBackground. Whenever content is
 * set, it fills annotated fields by reflection, so subclasses can use their views right after
 * setContentView.
 */
package com.selmelia.wpchat.nbrrt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;
import com.selmelia.wpchat.nbrrt.android.entity.LoginedUser;
import com.selmelia.wpchat.nbrrt.android.helper.ApplicationConfigHelper;
import com.selmelia.wpchat.nbrrt.android.model.ActivityManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * 所有Activity的基类：每次setContentView后注入@InjectView/@InjectParamThis字段，保存当前登录用户，
 * 在ActivityManager中登记自己
 */
public class BaseActivity extends Activity {

    /**
     * Static so every activity sees the same user; it stays null until set or reloaded by
     * getLoginedUser.
     */
    private static LoginedUser loginedUser;

    public static void setLoginedUser(LoginedUser user) {
        loginedUser = user;
    }

    /**
     * 当前登录用户；进程重启后内存中没有时，取最后一次登录保存的用户信息
     */
    public LoginedUser getLoginedUser() {
        if (loginedUser == null) {
            loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo(this);
        }
        return loginedUser;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any activity coming to the front marks the app as in the foreground.
        FrameActivity.runInBackground = false;
    }

    /**
     * 用户离开应用(按Home等)时调用；应用内跳转用FLAG_ACTIVITY_NO_USER_ACTION避免触发
     */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Set only when the user leaves the app; the next activity's onResume clears it again.
        FrameActivity.runInBackground = true;
    }

    @Override
    protected void onDestroy() {
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }

    /**
     * setContentView的各种形式都会回调这里
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        injectFields();
    }

    private void injectFields() {
        // Walks from the concrete class up to, but not including, BaseActivity. Annotated private
        // fields in intermediate base classes are therefore filled too.
        for (Class<?> cls = getClass(); cls != BaseActivity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                try {
                    InjectView injectView = field.getAnnotation(InjectView.class);
                    if (injectView != null) {
                        field.setAccessible(true);
                        // Views are looked up again on every content change, so the field points
                        // into the newest layout; an id that is not found leaves null.
                        field.set(this, findViewById(injectView.value()));
                    }
                    InjectParamThis injectParamThis = field.getAnnotation(InjectParamThis.class);
                    if (injectParamThis != null) {
                        field.setAccessible(true);
                        // Objects that are already set are kept, so a later setContentView does
                        // not replace them.
                        if (field.get(this) == null) {
                            for (Constructor<?> constructor : injectParamThis.value().getConstructors()) {
                                Class<?>[] types = constructor.getParameterTypes();
                                // Uses the first public one-argument constructor that accepts this
                                // activity and passes this to it.
                                if (types.length == 1 && types[0].isInstance(this)) {
                                    field.set(this, constructor.newInstance(this));
                                    break;
                                }
                            }
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    // Reflection failures surface as an unchecked error naming the field.
                    throw new IllegalStateException("注入失败：" + field, e);
                }
            }
        }
    }

    /**
     * 关闭首页以外的所有页面，回到首页的tab页(BaseFrameActivity.TAB_0..4)
     */
    public void finishAllAndGotoFrame(int tab) {
        // Stored in FrameActivity's static field before the start, so the tab choice is in place
        // when FrameActivity comes up.
        FrameActivity.gotoTab = tab;
        Intent intent = new Intent(this, FrameActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivity(intent);
        ActivityManager.finishAllActivitiesNotFrameActivity();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through onBackPress, so subclasses override only that method.
        onBackPress();
    }

    /**
     * 返回键，子类可覆盖
     */
    public void onBackPress() {
        finish();
    }
}
