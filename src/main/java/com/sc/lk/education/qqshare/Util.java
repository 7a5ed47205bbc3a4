/*
 * Checks whether an app is installed by asking the PackageManager for its package info.
 */
package com.sc.lk.education.qqshare;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
    /** Whether an app of that package is installed. */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // reaching the next line means it was found.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isQQClientAvailable(Context context) {
        // QQ counts as available only when its mobile client package is installed.
        return isInstalled(context, "com.tencent.mobileqq");
    }
}
