/*
 * Holds the bind ad that TheConnect.getBindAdInfo parses from the stored JSON.
 */
package com.ixvivel;

/**
 * 绑定广告信息
 */
final class BindInfo {
    public int adId;
    public String link;
    public String title;
    public String packageName;
}
