/*
 * Turns offer-wall JSON into BaseInfo objects. It reads adVer and adVer2 from the "adVer" object,
 * then each element of "adContent". The id is read under a field name decrypted from keySeed, the
 * same seed AdCacheDbHelper uses for its column. Required fields use getString or getInt, which
 * throw JSONException when absent; optional fields fall back to defaults. parsed turns true only
 * after the whole array is processed. A JSON error is logged and sent through
 * ServerConfig.sendErrorReport.
 */
package com.ixvivel;

import android.content.Context;

import com.ixvivel.utils.CryptoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拉取Offer广告信息解析
 */
public final class OfferParser {
    /**
     * Starts as the constructor argument and is replaced by a successful read of "adVer".
     */
    public int adVer;
    public int adVer2;
    public List offers;
    private String keySeed = "08E36143289B35EC5F407D899E50420C";
    private String idKey;

    /**
     * Read by OfferFetchTask to decide whether to show the test-mode toast.
     */
    public boolean parsed = false;


    public OfferParser() {
        this(0);
    }

    public OfferParser(int ver) {
        adVer = ver;
        offers = new ArrayList(4);
    }

    public final void parseOffers(Context context, String json) {
        // Reset on every call; offers is not cleared, so repeated calls on one parser append to
        // the same list.
        parsed = false;
        try {
            JSONObject jsonObj = new JSONObject(json);

            JSONObject adVersion = jsonObj.getJSONObject("adVer");
            adVer = adVersion.getInt("adVer");
            adVer2 = adVersion.getInt("adVer2");

            JSONArray jsonArray = jsonObj.getJSONArray("adContent");
            int adCount = jsonArray.length();
            try {
                idKey = CryptoUtils.decrypt("DECRYPT_KEY_PLACEHOLDER", keySeed);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (int i = 0; i < adCount; i++) {
                JSONObject jsonAd = jsonArray.getJSONObject(i);

                BaseInfo adInfo = new BaseInfo();

                // The id arrives as a string; a non-numeric value throws NumberFormatException,
                // which the JSONException handler does not catch.
                adInfo.adId = Integer.parseInt(jsonAd.getString(this.idKey));
                adInfo.logo = jsonAd.getString("logo");
                adInfo.caption = jsonAd.getString("caption");
                adInfo.title = jsonAd.getString("title");
                adInfo.link = jsonAd.getString("link");
                adInfo.memo = jsonAd.getString("memo");
                adInfo.point = jsonAd.getInt("point");

                if (jsonAd.has("netType")) {
                    adInfo.netType = jsonAd.getInt("netType");
                }

                adInfo.packageName = jsonAd.getString("appPackage");
                adInfo.message = jsonAd.getString("message");

                // Last path segment plus ".apk"; "com.example.app" has no slash, so it gives
                // "com.example.app.apk".
                adInfo.fileName = new File(adInfo.packageName).getName() + ".apk";

                if (jsonAd.has("picture1")) {
                    adInfo.offersPicture1 = jsonAd.getString("picture1");
                }

                if (jsonAd.has("picture2")) {
                    adInfo.offersPicture2 = jsonAd.getString("picture2");
                }

                // Missing detail, size and version fields get the same placeholder text shown to
                // the user.
                if (jsonAd.has("showDetail")) {
                    adInfo.offersDetail = jsonAd.getString("showDetail");
                } else {
                    adInfo.offersDetail = "正在获取中...";
                }

                if (jsonAd.has("pkSize")) {
                    adInfo.offersApkSize = jsonAd.getString("pkSize");
                } else {
                    adInfo.offersApkSize = "正在获取中...";
                }

                if (jsonAd.has("pkVer")) {
                    adInfo.offersApkVersion = jsonAd.getString("pkVer");
                } else {
                    adInfo.offersApkVersion = "正在获取中...";
                }

                if (jsonAd.has("type")) {
                    adInfo.offersType = jsonAd.getInt("type");
                } else {
                    // Offers without a "type" field are treated as type 1.
                    adInfo.offersType =  1;
                }

                offers.add(adInfo);
            }
            parsed = true;
        } catch (JSONException je) {
            je.printStackTrace();
            Logger.e(je.getMessage());
            ServerConfig.getInstance(context).sendErrorReport(je.getMessage());
        }
    }
}
