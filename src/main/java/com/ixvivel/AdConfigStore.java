/*
 * Puts AdCacheDbHelper and the private "Config" preferences behind one object. Three integer
 * versions live in those preferences: "version", written with each ad cache save;
 * "versionRecommend"; and a third under a key name decrypted from versionKeySeed, which
 * OfferFetchTask reads and writes for the offer wall. The version field holds whichever of the
 * three was last read or written. loadActiveSigns filters stored sign records by count and age.
 */
package com.ixvivel;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivel.utils.CryptoUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告配置存储封装
 */
public final class AdConfigStore {
    private SharedPreferences prefs;
    private int version;
    private AdCacheDbHelper dbHelper;
    private String versionKey;
    /**
     * Seed decrypted into versionKey by the constructor, saveVersionByKey and loadVersionByKey.
     */
    private String versionKeySeed = "980DFC6B51C0EB0FE5D93FB0D31DCEA9A9BDFC4A8D51E3794D993B0E28E0F6FC";

    public AdConfigStore(Context context) {
        this.prefs = context.getSharedPreferences("Config",
                Context.MODE_PRIVATE);
        version = prefs.getInt("version", -1);

        try {
            versionKey = CryptoUtils.decrypt("DECRYPT_KEY_PLACEHOLDER", versionKeySeed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        version = prefs.getInt(versionKey, -1);
        dbHelper = new AdCacheDbHelper(context);
    }

    public final int saveSign(SignRecord sign) {
        return dbHelper.saveSign(sign);
    }

    /**
     * 删除单个指定签到汇报对象
     */
    public final int deleteSign(String pkg) {
        return dbHelper.deleteSign(pkg);
    }

    public final List loadAds() {
        return dbHelper.loadAds();
    }

    /**
     * Derives the key again, then commits synchronously so a following loadVersionByKey sees the
     * new value.
     */
    public final void saveVersionByKey(final int mVersion) {

        try {
            versionKey = CryptoUtils.decrypt("DECRYPT_KEY_PLACEHOLDER",
                    versionKeySeed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(versionKey, mVersion);
        editor.commit();
        this.version = mVersion;
    }

    /**
     * Replaces the cache: clearAds and saveAds run as two separate calls, each under the helper's
     * lock, not as one transaction. The version is committed only after both return.
     */
    public final void saveAdsWithVersion(int mVersion, List ads) {
        dbHelper.clearAds();
        dbHelper.saveAds(ads);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version", mVersion);
        editor.commit();
        this.version = mVersion;
    }

    /**
     * -1 until saveAdsWithVersion has run, and again after a database upgrade resets it.
     */
    public final int loadVersion() {
        this.version = prefs.getInt("version", -1);
        return this.version;
    }

    public final void saveRecommendVersion(int mVersion) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("versionRecommend", mVersion);
        editor.commit();
        this.version = mVersion;
    }

    public final int loadVersionByKey() {
        try {
            versionKey = CryptoUtils.decrypt("DECRYPT_KEY_PLACEHOLDER",
                    versionKeySeed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.version = prefs.getInt(versionKey, -1);
        return version;
    }

    public final int loadRecommendVersion() {
        this.version = prefs.getInt("versionRecommend", -1);
        return version;
    }

    /**
     * Keeps a record only when signCount is below 3 and Tools.getDates(now, date2) is below 2. A
     * record with count 2 and a result of 1 is kept; one with count 3, or a result of 2, is
     * dropped.
     */
    public final List loadActiveSigns() {
        List signs = new ArrayList();
        Date finish = new Date(System.currentTimeMillis());

        for (Iterator iter = dbHelper.loadSigns().iterator(); iter.hasNext();) {
            SignRecord sign = (SignRecord) iter.next();
            if (sign.signCount < 3) {
                if (Tools.getDates(finish, sign.date2) < 2) {
                    signs.add(sign);
                }
            }
        }
        return signs;
    }
}
