/*
 * One static list serves the whole process. add appends at the end, and remove drops the first
 * entry equal to the given activity.
 */
package com.pridelin.barcode.ctrl;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live BaseActivity instances, in creation order.
 */
public class ActivityStackControlUtil {

    private static final List<Activity> mActivityList = new ArrayList<Activity>();

    public static void add(Activity activity) {
        mActivityList.add(activity);
    }

    public static void remove(Activity activity) {
        mActivityList.remove(activity);
    }
}
