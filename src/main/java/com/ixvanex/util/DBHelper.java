/*
 * Opens or creates the SQLite file holding a single table, record, that stores app usage, battery
 * and temperature events. onCreate builds the table on a fresh install, and onUpgrade brings older
 * files up to version 3.
 */
package com.ixvanex.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME="CpuTempRecordData.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the old and new numbers on
     * the next open.
     */
    private static final int version=3;
    public DBHelper(Context context) {
        super(context, DB_NAME, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //第一次调用时的初始化        为type数值；<br>
        //   1 APP使用报告;<br>
        //   2 电池使用时间曲线;<br>
        //   3 CPU温度事件记录;<br>
        //   4 电池温度事件记录;<br>
        db.execSQL("create table record(app varchar(50), starttime date not null ,endtime date, ctemp int ,maxcputemp int, mincputemp int, batterytemp int ,maxbatterytemp int, minbatterytemp int ,cpuusage int,batterystartper int,batteryendper int,ischarge bit,type int,count int );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each branch is one step, so a jump from 1 to 3 takes both.
        if(oldVersion<2 && newVersion>=2)
        {
            db.execSQL("delete from record");//更新到version 2时删掉原表中所有记录
        }
        if(oldVersion<3 && newVersion>=3)
        {
            // Recreated with exactly the same statement as onCreate, so an upgraded file matches a
            // fresh one; any schema change must be made to both.
            db.execSQL("DROP TABLE record");
            //type数值；<br>
            //   1 APP使用报告;<br>
            //   2 电池使用时间曲线;<br>
            //   3 CPU温度事件记录;<br>
            //   4 电池温度事件记录;<br>
            db.execSQL("create table record(app varchar(50), starttime date not null ,endtime date, ctemp int ,maxcputemp int, mincputemp int, batterytemp int ,maxbatterytemp int, minbatterytemp int ,cpuusage int,batterystartper int,batteryendper int,ischarge bit,type int,count int );");
        }
    }

}
