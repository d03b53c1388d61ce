/*
 * Where a download came from; Bind is the only value.
 */
package com.ixvivel.utils;

/**
 * 下载来源
 */
public enum DownloadType {
    Bind
}
