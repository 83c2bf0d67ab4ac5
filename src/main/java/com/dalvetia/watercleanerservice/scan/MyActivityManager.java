package com.dalvetia.watercleanerservice.scan;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The activities opened so far, so that exit() can close them all.
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    /** Adding an activity already held does nothing; finishing ones are let go, so none is kept past its end. */
    public void addActivity(Activity activity) {
        for (Iterator<Activity> i = activities.iterator(); i.hasNext(); ) {
            if (i.next().isFinishing()) {
                i.remove();
            }
        }
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /** Finishes every held activity that is not finishing yet and forgets them all. */
    public void exit() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
