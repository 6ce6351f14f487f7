/*
 * Picks a way to find the foreground app and then gets its package name that way. test stores a
 * method code in the static field and in the "record_method" preference: 3 for the running-process
 * list, 2 for usage stats, 0 while the usage-access dialog is pending, 1 for the /proc scan, and
 * -1 when the scan found nothing. getRunningPackageName switches on that code. Launcher package
 * names are cached in static fields on the first isLauncher call and reused by every later scan.
 */
package com.ixvanex.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import com.ixvanex.cputemp.ActivityGetPermission;
import com.ixvanex.cputemp.ActivityMain;
import com.ixvanex.cputemp.FragmentSetting;
import com.ixvanex.cputemp.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TaskReaderFactory {
    static int method = 0;
    static boolean hasLauncher = true;
    static List<String> launcher;
    static FragmentSetting setting_frag;
    public static final int AID_USER = 100000;
    public static final int AID_APP = 10000;

    /**
     * Checks run in a fixed order: first the process list, then, on Lollipop or later, usage-stats
     * support and permission, then the /proc scan. Below Lollipop, when the process list fails,
     * method keeps its previous value and that value is saved.
     */
    public static int test(final FragmentSetting frag) {
        ActivityManager am = (ActivityManager) frag.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        boolean getRunningTask = testGetRunningApp(am);
        if (getRunningTask) {
            method = 3;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean getUsageStats = isIntentExisting("android.settings.USAGE_ACCESS_SETTINGS", frag.getActivity());
            if (getUsageStats) {
                boolean need_permission = needPermissionForBlocking(frag.getActivity());
                if (need_permission) {
                    method = 0;
                    setting_frag = frag;
                    ActivityMain activity = (ActivityMain) frag.getActivity();
                    // method stays 0, so getRunningPackageName returns "" until setMethod changes
                    // it.
                    ActivityGetPermission dialog = new ActivityGetPermission(frag, activity.getDialogTheme());
                    dialog.show();

                } else {
                    method = 2;
                }
            } else {
                String foreground_app = getForegroundApp(frag.getActivity());
                if (foreground_app.equals("")) {
                    Toast.makeText(frag.getActivity(),R.string.can_not_get_foreground_app,Toast.LENGTH_SHORT).show();
                    method = -1;
                } else {
                    method = 1;
                }
            }
        }
        // commit writes synchronously, so the stored code is on disk before this returns.
        SharedPreferences.Editor editor = frag.getActivity().getSharedPreferences("SharedPreferences", Context.MODE_PRIVATE).edit();
        editor.putInt("record_method", method);
        editor.commit();
        return method;
    }

    //read each process's cgroup, skip background processes and launchers, check the uid
    //then read the oom score
    //and take the process with the lowest oom score
    //uids of other Android users are handled too
    public static String getForegroundApp(Context context) {
        // Scans numeric /proc entries and keeps the candidate with the lowest oom_score. A
        // candidate must have exactly two cgroup lines, the second ending in its pid and the first
        // not ending in bg_non_interactive. Its cmdline must not match a launcher, its uid must
        // fall outside 1000 to 1038, and its oom_score_adj must be 0 or unreadable.
        File[] files = new File("/proc").listFiles();
        int lowestOomScore = Integer.MAX_VALUE;
        String foreground_app = "";

        for (File file : files) {
            if (!file.isDirectory()) {
                continue;
            }

            // Filter only numeric folder names, to enumerate process PIDs
            int pid;
            try {
                pid = Integer.parseInt(file.getName());
            } catch (NumberFormatException e) {
                continue;
            }

            String[] cgroups;
            try {
                cgroups = read(String.format("/proc/%d/cgroup", pid)).split("\n");
            } catch (IOException e) {
                e.printStackTrace();
                continue;
            }
            // Processes whose cgroup file has any other number of lines are skipped.
            if (cgroups.length == 2) {
                String cpuacct = cgroups[0];
                String cpuset = cgroups[1];
                // Skip processes whose second cgroup entry does not end with their pid
                if (!(cpuset.endsWith(Integer.toString(pid)))) {
                    continue;
                }
                if (cpuacct.endsWith("bg_non_interactive")) {
                    // This is a background process, not a foreground process
                    continue;
                }
                //这里要检查是不是桌面(launcher)
                String PackageName = "";
                try {
                    PackageName = read(String.format("/proc/%d/cmdline", pid));
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                if (isLauncher(context, PackageName)) {
                    continue;
                }

                // Check if this process is an app process, and also for which Android user

                int uid = Integer.parseInt(cpuset.split(":")[2].split("/")[1].replace("uid_", ""));
                // The uid comes from the second cgroup line: "1:cpuacct:/uid_10057/pid_1234" gives
                // the third colon field, then its second slash part, then 10057. For 10057, appId
                // is 57 and the process is kept; for 500, appId is -9500 and it is skipped.
                if (uid < 1000 || uid > 1038) {
                    int appId = uid - AID_APP;
                    int userId = 0;

                    // loop until we get the correct user id.
                    // 100000 is the offset for each user.
                    while (appId > AID_USER) {
                        appId -= AID_USER;
                        userId++;
                    }

                    if (appId < 0) {
                        continue;
                    }
                } else {
                    // ignore processes with uid in this range
                    continue;
                }
                // Check oom score
                File oomScoreAdj = new File(String.format("/proc/%d/oom_score_adj", pid));
                // An unreadable oom_score_adj does not exclude the process; only a readable
                // nonzero value does.
                if (oomScoreAdj.canRead()) {
                    int oomAdj = 0;
                    try {
                        oomAdj = Integer.parseInt(read(oomScoreAdj.getAbsolutePath()));
                    } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (oomAdj != 0) {
                        continue;
                    }
                }
                int oomscore = 1000;
                try {
                    oomscore = Integer.parseInt(read(String.format("/proc/%d/oom_score", pid)));
                } catch (IOException e) {
                    e.printStackTrace();
                    continue;
                }
                // A strict comparison means the first process found wins a tie.
                if (oomscore < lowestOomScore) {
                    lowestOomScore = oomscore;
                    foreground_app = "";
                    // Cuts cmdline at the first NUL or colon, so "pkg.name:service" becomes
                    // "pkg.name".
                    for (int i = 0; i < PackageName.length(); i++) {
                        if (PackageName.charAt(i) == '\0' || PackageName.charAt(i) == ':')
                            break;
                        foreground_app = foreground_app + PackageName.charAt(i);
                    }
                }
            }
        }
        return foreground_app;
    }

    /**
     * Lines after the first are joined with '\n', so callers can split them again.
     */
    private static String read(String path) throws IOException {
        StringBuilder output = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            output.append(reader.readLine());
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.append('\n').append(line);
            }
        }
        return output.toString();
    }

    public static boolean testGetRunningApp(ActivityManager am) {
        // True when the list has more than one entry.
        return 1 < am.getRunningAppProcesses().size();
    }

    public static boolean isIntentExisting(String action, Context context) {
        Intent intent = new Intent(action);
        // True when at least one activity resolves the action with MATCH_DEFAULT_ONLY.
        return context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * True when the usage-stats app-op mode for this app is not MODE_ALLOWED, or when its own
     * package lookup fails. It is always false below Lollipop.
     */
    public static boolean needPermissionForBlocking(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                return (mode != AppOpsManager.MODE_ALLOWED);
            } catch (PackageManager.NameNotFoundException e) {
                return true;
            }
        }
        return false;
    }

    /**
     * Codes 0 and -1, and any other unhandled value, return "".
     */
    public static String getRunningPackageName(final Context context, final ActivityManager am) {

        if (method == 3) {
            return getRunningApp(am);
        } else if (method == 2) {
            return getUsageState(context);
        } else {
            if (method == 1)
                return getForegroundApp(context);
        }
        return "";
    }

    public static String getRunningApp(final ActivityManager am) {
        // Treats the first entry of the process list as the foreground app.
        return am.getRunningAppProcesses().get(0).processName;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String getUsageState(Context context) {
        String topPackageName = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // Asks for daily stats in the last two seconds. The TreeMap is keyed by last-used
            // time, so lastKey picks the most recent, and of two entries with the same time the
            // later one in the list replaces the earlier.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 2, time);
            if (stats != null) {
                SortedMap<Long, UsageStats> statsMap = new TreeMap<>();
                for (UsageStats usageStats : stats) {
                    statsMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (statsMap != null && !statsMap.isEmpty()) {
                    topPackageName = statsMap.get(statsMap.lastKey()).getPackageName();
                }
            }
        }
        return topPackageName;
    }

    public static int getMethod() {
        return method;
    }

    public static void setMethod(int m) {
        method = m;
    }

    public static void getLauncherPackageName(Context context) {
        final PackageManager packageManager = context.getPackageManager();

        List<String> names = new ArrayList<>();
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        for (ResolveInfo info : resolveInfo) {
            names.add(info.activityInfo.packageName);
        }
        // With no home activities found, hasLauncher becomes false and isLauncher never queries
        // again.
        if (names == null || names.size() == 0) {
            launcher = null;
            hasLauncher = false;
        } else {
            launcher = names;
        }
    }

    public static boolean isLauncher(Context context, String packageName) {
        if (hasLauncher) {
            if (launcher == null)
                getLauncherPackageName(context);
            if (launcher != null && launcher.size() > 0) {
                for (int i = 0; i < launcher.size(); i++) {
                    // Uses a substring match, so a cmdline that contains any launcher package name
                    // counts as a launcher.
                    if (packageName.contains(launcher.get(i)))
                        return true;
                }
            }
        }
        return false;
    }
}
