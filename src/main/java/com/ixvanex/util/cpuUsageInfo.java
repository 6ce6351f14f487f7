package com.ixvanex.util;

public class cpuUsageInfo {
    public long total;
    public long idle;
    public static int lastUsage=0;

    public cpuUsageInfo(long total, long idle)
    {
        this.total = total;
        this.idle = idle;
    }

    /**
     * Busy percent between two snapshots: total +200, idle +50 gives 75. A zero interval gives 0.
     * Out-of-range results return the last valid value, kept in the static lastUsage shared by all
     * callers.
     */
    public static int getUsage(cpuUsageInfo i0, cpuUsageInfo i1)
    {
        int result=0;
        long totalUsage = i1.total - i0.total;
        if(totalUsage!=0)
        {
            long usage = i1.idle - i0.idle;
            result = (int)(100-usage*100/totalUsage);
        }
        if(result>=0 && result<=100)
        {
            lastUsage = result;
            return result;
        } else {
            return lastUsage;
        }
    }

    public cpuUsageInfo setData(long a, long b)
    {
        total=a;
        idle=b;
        return this;
    }
}
