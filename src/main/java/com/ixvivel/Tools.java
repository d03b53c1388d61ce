/*
 * Static helpers shared by the SDK: manifest meta-data lookups, a connectivity check, HTTP GET,
 * stream reading, and file and date utilities. Requests go through connectToURLRandom. It tries
 * the given URL first, and if that fails it repeats the same path and query once on a randomly
 * chosen backup server from ServerConfig. Each response body is read fully into memory before it
 * is returned as an entity.
 */
package com.ixvivel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Date;
import java.util.Random;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 工具类:清单中的ID、网络状态、HTTP请求、文件与日期
 */
final class Tools {

    private static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Gives null when the app has no meta-data or no such key. A purely numeric
            // android:value is stored in the bundle as a number, and getString then returns null
            // too.
            return null == info.metaData ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getADS_ID(Context context) {
        return getMetaData(context, "ADS_ID");
    }

    public static String getAPP_ID(Context context) {
        return getMetaData(context, "APP_ID");
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as not connected.
        NetworkInfo info = null == manager ? null : manager.getActiveNetworkInfo();
        return null != info && info.isConnected();
    }

    /**
     * GET请求,失败时在随机一个备用服务器上以相同路径重试一次
     */
    public static HttpEntity connectToURLRandom(Context context, String url) {
        // Example: if the primary request for a path /ads?id=7 fails, the retry goes to backup
        // base + /ads?id=7, since URL.getFile returns the path and the query together.
        HttpEntity entity = connectToURL(url);
        if (null == entity) {
            String[] backups = ServerConfig.getInstance(context).backupUrls;
            try {
                // A malformed URL throws MalformedURLException, an IOException, so it is logged
                // and null is returned.
                URL u = new URL(url);
                String path = u.getFile();
                // Only one backup is tried, picked by a random index in [0, length); if it also
                // fails the result is null.
                entity = connectToURL(backups[new Random().nextInt(backups.length)] + path);
            } catch (IOException e) {
                Logger.e(e.getMessage());
            }
        }
        return entity;
    }

    private static HttpEntity connectToURL(String url) {
        try {
            URL u = new URL(url);
            // 参数未经编码,此处转义非法字符
            URL target = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(),
                    u.getPath(), u.getQuery(), null).toURL();
            HttpURLConnection conn = (HttpURLConnection) target.openConnection();
            // Connecting and each read may each take up to 10 seconds before the request fails.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any final status other than 200 counts as a failure, which triggers the backup
            // retry.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            InputStream in = conn.getInputStream();
            byte[] body = readBytes(in);
            in.close();
            conn.disconnect();
            // The whole body is buffered in memory, so the connection can be closed before the
            // caller parses it.
            return new ByteArrayEntity(body);
        } catch (Exception e) {
            // Any exception, including an invalid URI, is logged with the URL and gives null.
            Logger.e("connect " + url + ": " + e.getMessage());
            return null;
        }
    }

    private static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 1 KB chunks until read returns -1; the caller closes the stream.
        byte[] buffer = new byte[1024];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    public static String toString(InputStream is) throws IOException {
        // Always decodes as UTF-8, whatever the response declares.
        return new String(readBytes(is), "UTF-8");
    }

    /**
     * 将from移动为to
     */
    public static boolean moveTo(File to, File from) {
        // Deleting the target first lets renameTo replace an existing file; only the rename's
        // result is returned.
        to.delete();
        return from.renameTo(to);
    }

    /**
     * 两个日期相差的整天数
     */
    public static long getDates(Date date1, Date date2) {
        // Example: dates 36 hours apart give 1, because integer division drops the partial day;
        // the order of the arguments does not matter.
        return Math.abs(date1.getTime() - date2.getTime()) / (24L * 60 * 60 * 1000);
    }
}
