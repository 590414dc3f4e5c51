/*
 * Keeps a static list of live activities, and add, remove and copy all hold the class lock. The
 * finish methods loop over a copy taken under that lock and call finish on each match, so removals
 * during the loop do not disturb it. Matching uses exact runtime classes, never instanceof.
 */
package com.selmelia.wpchat.nbrrt.android.model;

import android.app.Activity;

import com.selmelia.wpchat.nbrrt.android.activity.frame.FrameActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的Activity的登记表: BaseActivity adds each activity in onCreate and removes it in onDestroy,
 * so open screens can be closed from elsewhere.
 */
public class ActivityManager {

    /**
     * Holds strong references, so an activity that never reaches removeActivity stays listed.
     */
    private static final List<Activity> activityList = new ArrayList<Activity>();

    public static synchronized void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public static synchronized void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭该类的所有Activity
     */
    public static void finishActivity(Class<? extends Activity> cls) {
        for (Activity activity : getActivities()) {
            // An exact class match, so subclasses of cls stay open.
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    /**
     * 关闭FrameActivity以外的所有Activity
     */
    public static void finishAllActivitiesNotFrameActivity() {
        finishAllActivitiesNotFrameActivity(FrameActivity.class);
    }

    /**
     * 关闭FrameActivity和cls以外的所有Activity
     */
    public static void finishAllActivitiesNotFrameActivity(Class<?> cls) {
        for (Activity activity : getActivities()) {
            // Exact class comparisons, so a subclass of FrameActivity is still finished. Passing
            // null for cls keeps only FrameActivity instances open.
            if (activity.getClass() != FrameActivity.class && activity.getClass() != cls) {
                activity.finish();
            }
        }
    }

    // finish() may lead to removeActivity, so a copy is walked
    private static synchronized List<Activity> getActivities() {
        return new ArrayList<Activity>(activityList);
    }
}
