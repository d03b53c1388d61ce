/*
 * Mutable bundle of one download's settings; the constructor takes all eleven fields in
 * declaration order. DownloadManager reads only dir, packageName and link.
 */
package com.ixvivel.utils;

import java.io.File;

/**
 * 一次下载的参数
 */
public final class DownloadParams {
    public int adId;
    public DownloadType type;
    public int point;
    public String link;
    public String title;
    public String packageName;
    public File dir;
    public int apkType;
    public String logo;
    public String memo;
    public int notifyId;

    public DownloadParams(int adId, DownloadType type, int point, String link, String title,
            String packageName, File dir, int apkType, String logo, String memo, int notifyId) {
        this.adId = adId;
        this.type = type;
        this.point = point;
        this.link = link;
        this.title = title;
        this.packageName = packageName;
        this.dir = dir;
        this.apkType = apkType;
        this.logo = logo;
        this.memo = memo;
        this.notifyId = notifyId;
    }
}
