package com.ixvanex.util;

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
}
