/*
 * Keeps a process-wide list of open screens, so a caller can close all screens of one class or
 * every screen at once. The list itself is not synchronized.
 */
package com.zenlero.bcat.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens so that they can be closed together.
 */
public class BaseAppManager {
    private static BaseAppManager instance;
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized BaseAppManager getInstance() {
        if (instance == null) {
            instance = new BaseAppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /*关闭某一类的界面*/
    public void finishActivityclass(Class<?> clazz) {
        // Loops over a copy, so changes to the list while it runs do not disturb the loop.
        for (Activity activity : new ArrayList<>(activities)) {
            // Only an exact class match counts; instances of subclasses are left open.
            if (activity.getClass() == clazz) {
                activity.finish();
            }
        }
    }

    /*关闭所有界面, 退出应用*/
    public void exit(boolean killProcess) {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
        activities.clear();
        if (killProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
