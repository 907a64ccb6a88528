/*
 * Works out once whether the calling process is the app's main process and caches the answer in
 * static fields. The main process name comes from ApplicationInfo, with the package name as
 * fallback. It is then compared against the running process whose pid matches this process.
 */
package e.a.a.launcher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.List;

/**
 * 进程相关工具类
 */

public class ProcessUtils {

    public static boolean checked;

    public static boolean mainProcess;

    public static boolean isMainProcess(Application application) {

        // After the first call, the cached result is returned even if it was false.
        if (checked) {
            return mainProcess;
        }

        PackageManager pm = application.getPackageManager();
        // The package name stays the expected name if the lookup below fails.
        String mainProcessName = application.getPackageName(); // 默认主进程名为包名

        try {
            ApplicationInfo info = pm.getApplicationInfo(application.getPackageName(), 0);
            mainProcessName = info.processName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : processInfos) {

            // Both the pid and the process name must match. If no entry matches, mainProcess stays
            // false and that result is cached.
            if (Process.myPid() == info.pid &&
                    info.processName.equals(mainProcessName)) {
                mainProcess = true;
                break;
            }
        }

        checked = true;

        return mainProcess;
    }
}
