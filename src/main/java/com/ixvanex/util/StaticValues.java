package com.ixvanex.util;

import android.content.SharedPreferences;

public class StaticValues {

    //static para tips
    public static int APP_USING_DURATION = 1;
    /**
     * Codes stored in record.type; keep them in step with DBHelper.
     */
    public static int BATTERY_EVENT = 2;
    public static int CPU_TEMP_EVENT = 3;
    public static int BATTERY_TEMP_EVENT = 4;


    public static int CURRENT_COLOR = 0xff666666;

    public static boolean IS_FREE = false;
    public static boolean CAN_ASK_MARK = true;

    //static values for cpu freq & temp
    public static boolean IS_CPUTEMP_SUPPORT = false;
    public static boolean IS_BATTERYCURRENT_SUPPORT = false;
    //static values for current record service
    public static boolean _convertToMillis = false;
    public static String current_url = "";

    /**
     * Takes the stored detection results once "Tested_3.4" is stored; otherwise the fields keep
     * their existing values.
     */
    public static void loadTestResults(SharedPreferences prefs) {
        if (prefs.getBoolean("Tested_3.4", false)) {
            IS_CPUTEMP_SUPPORT = prefs.getBoolean("cputemp_support", false);
            IS_BATTERYCURRENT_SUPPORT = prefs.getBoolean("batterycurrent_support", false);
            if (IS_BATTERYCURRENT_SUPPORT) {
                _convertToMillis = prefs.getBoolean("batterycurrent_convert", false);
                current_url = prefs.getString("batterycurrent_url", "");
            }
        }
    }
}
