/*
 * Reports whether this app is not in the foreground, using one of two system queries chosen by API
 * level. From API 21 on, it scans the running processes for a foreground one whose package list
 * holds this app's package. On older versions it checks the package of the top activity in the
 * single most recent task. A result of true means background.
 */
package app.fragments;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

public class ForegroundChecker {

    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Starts as true, so the answer stays "background" unless a match is found.
        boolean isInBackground = true;
        // KITKAT_WATCH is API 20, so this branch covers API 21 and later.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for(ActivityManager.RunningAppProcessInfo processInfo :runningProcesses)   {
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    for(String activeProcess:processInfo.pkgList)   {
                        if(activeProcess.equals(context.getPackageName()))   {
                            isInBackground=false;
                        }
                    }
                }
            }
        } else    {
            List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);
            ComponentName componentName = taskInfo.get(0).topActivity;
            if (componentName.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }

}
