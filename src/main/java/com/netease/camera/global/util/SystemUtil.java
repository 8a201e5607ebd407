/*
 * Reports whether a package owns any of the running tasks returned by the activity manager, capped
 * at 100 tasks, by checking the package of each task's base and top activity. A missing service or
 * task list gives false, as does a package found in neither activity of any task.
 */
package com.netease.camera.global.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 系统相关
 */
public class SystemUtil {
    /**
     * 应用是否还在运行（任务栈里有它的 Activity）
     */
    public static boolean isAppAlive(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo info : tasks) {
            if (info.baseActivity != null && packageName.equals(info.baseActivity.getPackageName())) {
                return true;
            }
            if (info.topActivity != null && packageName.equals(info.topActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
