/*
 * Holds one row of a sign table; readFrom copies the cursor's current row into the fields by
 * column name.
 */
package com.ixvivel;

import android.database.Cursor;
import java.sql.Date;

/**
 * 签到汇报对象
 */
final class SignRecord {
    public String packageName;
    public String memo;
    public String logo;
    public Date date;
    public Date date2;
    public int apkType;
    public int signCount;

    /**
     * 读取sign表当前行
     */
    public final void readFrom(Cursor cursor) {
        // The query must return all seven columns named here, since a missing one gives index -1
        // from getColumnIndex.
        packageName = cursor.getString(cursor.getColumnIndex("pkg"));
        logo = cursor.getString(cursor.getColumnIndex("logo"));
        memo = cursor.getString(cursor.getColumnIndex("memo"));
        // date and date2 are stored as epoch milliseconds and wrapped as java.sql.Date.
        date = new Date(cursor.getLong(cursor.getColumnIndex("date")));
        date2 = new Date(cursor.getLong(cursor.getColumnIndex("date2")));
        apkType = cursor.getInt(cursor.getColumnIndex("apkType"));
        // signCount comes from the column named sign.
        signCount = cursor.getInt(cursor.getColumnIndex("sign"));
    }
}
