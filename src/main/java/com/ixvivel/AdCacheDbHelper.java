/*
 * Keeps two SQLite tables in one local database: an ad cache and a table of sign records keyed by
 * package name. The ad cache's ad-id column name is not a literal; it is produced at run time by
 * CryptoUtils.decrypt from columnKeySeed. Every path that touches that column derives the name
 * again first, so creation, writing and reading use the same name. Ads are written as a batch
 * inside one transaction and read back whole as BaseInfo objects. Sign records are upserted one at
 * a time and read back through SignRecord.readFrom. An upgrade drops both tables, recreates them
 * and resets the "version" value in the "Config" preferences to -1.
 */
package com.ixvivel;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ixvivel.utils.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库帮助类
 */
class AdCacheDbHelper extends SQLiteOpenHelper {
    /**
     * Seed decrypted into adIdColumn; OfferParser decrypts the same seed with the same key to get
     * the JSON field that carries the ad id.
     */
    private String columnKeySeed = "08E36143289B35EC5F407D899E50420C";
    /**
     * Set by onCreate, saveAds and loadAds just before use. If decrypt throws, it keeps its
     * previous value, which is null before any successful call.
     */
    private String adIdColumn;
    /**
     * Kept only so onUpgrade can reach the "Config" preferences.
     */
    private Context context;

    public AdCacheDbHelper(Context context) {
        // Database "adcache.db" at schema version 300; an existing file with a lower version goes
        // through onUpgrade, which wipes both tables.
        super(context, "adcache.db", null, 300);
        this.context = context;
    }

    /**
     * 保存单个签到汇报对象
     */
    public final int saveSign(SignRecord sign) {
        // Upserts by pkg and returns either the count of updated rows (normally 1, since pkg is
        // the primary key) or the new rowid cast to int, -1 if the insert fails. Both dates are
        // stored as epoch milliseconds, so date and date2 must be non-null.
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("pkg", sign.packageName);
        values.put("memo", sign.memo);
        values.put("logo", sign.logo);
        values.put("date", sign.date.getTime());
        values.put("date2", sign.date2.getTime());
        values.put("apkType", sign.apkType);
        values.put("sign", sign.signCount);

        // The query is only an existence check; a non-empty result chooses update, anything else
        // chooses insert. String.valueOf turns a null package name into the text "null" for the
        // match.
        Cursor cursor = db.query("sign", null, "pkg = ?",
                new String[] { String.valueOf(sign.packageName) },
                null, null, null);
        int result = -1;
        if (null != cursor && cursor.getCount() > 0) {
            cursor.close();

            result = db.update("sign", values, "pkg = ?",
                    new String[] { String.valueOf(sign.packageName) });
        } else {
            result = (int) db.insert("sign", null, values);
        }
        return result;
    }

    /**
     * 删除单个签到汇报对象
     */
    public final int deleteSign(String pkg) {
        // Returns the number of rows removed, 0 when no row has that package.
        SQLiteDatabase db = getReadableDatabase();
        return db.delete("sign", "pkg = ?", new String[] { String.valueOf(pkg) });
    }

    /**
     * Removes every row of adcache. It is synchronized with the other ad methods, so a clear
     * cannot interleave with saveAds or loadAds on the same helper. SQL errors are logged, not
     * thrown.
     */
    public final synchronized void clearAds() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.delete("adcache", null, null);
            db.close();
        } catch (SQLException ex) {
            Logger.e(ex.getMessage());
        }
    }

    /**
     * Appends rows and does not clear the table; AdConfigStore.saveAdsWithVersion calls clearAds
     * first. Each element must be a BaseInfo, and a ClassCastException is not caught here. An
     * empty list commits an empty transaction.
     */
    public final synchronized void saveAds(List ads) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                try {
                    // Derived again here so the name matches the one onCreate used for the column,
                    // even on an instance that did not create the table.
                    adIdColumn = CryptoUtils.decrypt("DECRYPT_KEY_PLACEHOLDER", columnKeySeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < ads.size(); i++) {
                    ContentValues values = new ContentValues();

                    BaseInfo obj = (BaseInfo) ads.get(i);
                    values.put(adIdColumn, obj.adId);
                    values.put("logo", obj.logo);
                    values.put("caption", obj.caption);
                    values.put("packagName", obj.packageName);
                    values.put("title", obj.title);
                    values.put("link", obj.link);
                    values.put("memo", obj.memo);
                    values.put("point", obj.point);
                    values.put("netType", obj.netType);

                    // insert reports failure by returning -1 rather than throwing. The result is
                    // not checked, so such a row is dropped while the rest of the batch goes on.
                    db.insert("adcache", null, values);
                }
                // Marked successful only after every insert; an exception before this point makes
                // endTransaction roll the whole batch back.
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            db.close();
        } catch (SQLException ex) {
            Logger.e(ex.getMessage());
        }
    }

    /**
     * 读取本地缓存的广告信息
     */
    public final synchronized List loadAds() {
        // Stays empty when the table has no rows or a SQLException is caught.
        List data = new ArrayList();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query("adcache", null, null, null, null,
                    null, null);
            if (null != cursor) {
                try {
                    adIdColumn = CryptoUtils.decrypt("DECRYPT_KEY_PLACEHOLDER",
                            columnKeySeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    final int adIdIndex = cursor
                            .getColumnIndex(adIdColumn);
                    final int logoIndex = cursor.getColumnIndex("logo");
                    final int captionIndex = cursor
                            .getColumnIndex("caption");
                    final int packageNameIndex = cursor
                            .getColumnIndex("packagName");
                    final int titleIndex = cursor.getColumnIndex("title");
                    final int linkIndex = cursor.getColumnIndex("link");
                    final int memoIndex = cursor.getColumnIndex("memo");
                    final int pointIndex = cursor.getColumnIndex("point");
                    final int netTypeIndex = cursor
                            .getColumnIndex("netType");

                    BaseInfo adInfo = new BaseInfo();
                    adInfo.adId = cursor.getInt(adIdIndex);
                    adInfo.logo = cursor.getString(logoIndex);
                    adInfo.caption = cursor.getString(captionIndex);
                    adInfo.packageName = cursor
                            .getString(packageNameIndex);
                    adInfo.title = cursor.getString(titleIndex);
                    adInfo.link = cursor.getString(linkIndex);
                    adInfo.memo = cursor.getString(memoIndex);
                    adInfo.point = cursor.getInt(pointIndex);
                    adInfo.netType = cursor.getInt(netTypeIndex);

                    data.add(adInfo);

                    cursor.moveToNext();
                }
                cursor.close();
            }
            db.close();
        } catch (SQLException ex) {
            Logger.e(ex.getMessage());
        }
        return data;
    }

    /**
     * Reads every sign row. Each SignRecord fills itself from the cursor's current row, so
     * moveToNext must come after readFrom. The list is empty for an empty table or on a
     * SQLException.
     */
    public final synchronized List loadSigns() {
        List data = new ArrayList();
        try {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db
                    .query("sign", null, null, null, null, null, null);
            if (null != cursor) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SignRecord sign = new SignRecord();
                    sign.readFrom(cursor);
                    data.add(sign);

                    cursor.moveToNext();
                }
                cursor.close();
            }
            db.close();
        } catch (SQLException ex) {
            Logger.e(ex.getMessage());
        }
        return data;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            adIdColumn = CryptoUtils.decrypt("DECRYPT_KEY_PLACEHOLDER", columnKeySeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.execSQL("CREATE TABLE adcache (_id INTEGER PRIMARY KEY,"
                + adIdColumn +" INTEGER,logo TEXT,caption TEXT,packagName "
                + "TEXT,title TEXT,link TEXT,memo TEXT,point INTEGER,"
                + "netType INTEGER,bmp BLOB);");

        db.execSQL("CREATE TABLE sign (pkg TEXT PRIMARY KEY,"
                + "logo TEXT, memo TEXT,date INTEGER, date2 INTEGER,"
                + "apkType INTEGER,sign INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.w(AdCacheDbHelper.class, "Upgrading database from version "
                + oldVersion + " to " + newVersion
                + ", which will destroy all old data");
        try {
            // Both tables are dropped before onCreate so it can create them fresh without a name
            // clash.
            db.execSQL("DROP TABLE IF EXISTS adcache");
            db.execSQL("DROP TABLE IF EXISTS sign");
        } catch (Exception e) {
        }

        onCreate(db);
        // "version" is the key AdConfigStore.loadVersion reads with default -1. Writing -1 makes
        // the stored cache version match the now-empty ad table.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "Config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("version", -1);
        editor.commit();
    }
}
