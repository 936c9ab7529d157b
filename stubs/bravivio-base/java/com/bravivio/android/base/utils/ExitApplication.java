/* Stand-in for the maker's base library (not served): the app's live screens, last resumed at the end. */
package com.bravivio.android.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ExitApplication {
    private static final List<Activity> activities = new ArrayList<>();

    /** Adds the screen, or moves it to the top. */
    public static synchronized void add(Activity a) {
        activities.remove(a);
        activities.add(a);
    }

    public static synchronized void remove(Activity a) { activities.remove(a); }

    /** The most recently resumed live screen, or null. */
    public static synchronized Activity getTop() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Finishes every live screen. */
    public static void exitApp() {
        List<Activity> all;
        synchronized (ExitApplication.class) {
            all = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity a : all) a.finish();
    }
}
