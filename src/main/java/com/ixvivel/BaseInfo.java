/*
 * Plain holder of one ad's fields; TheConnect.showAppOffers reads only title and memo when it
 * lists the offers.
 */
package com.ixvivel;

/**
 * 广告信息
 */
final class BaseInfo {
    public int adId;
    public String logo;
    public String caption;
    public String title;
    public String link;
    public String memo;
    public int point;
    public int netType;
    public String packageName;
    public String message;
    public String fileName;
    public String offersPicture1;
    public String offersPicture2;
    public String offersDetail;
    public String offersApkSize;
    public String offersApkVersion;
    public int offersType;
}
