/*
 * Lazily created singleton whose download call writes a URL's bytes to dir/packageName.apk on a
 * new thread. The listener runs on that same thread once the file is written. Any exception prints
 * its stack trace and ends the download without running the listener.
 */
package com.ixvivel.utils;

import android.app.Activity;
import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 后台下载应用安装包到指定目录,文件名为包名.apk
 */
public final class DownloadManager {
    private static DownloadManager instance;

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * listener 在文件写完后运行,可为 null
     */
    public final void download(Activity activity, final DownloadParams params, final Runnable listener) {
        new Thread() {
            @Override
            public void run() {
                try {
                    params.dir.mkdirs();
                    // FileOutputStream truncates any earlier file with the same package name.
                    File file = new File(params.dir, params.packageName + ".apk");
                    InputStream in = new URL(params.link).openStream();
                    OutputStream out = new FileOutputStream(file);
                    // Copies in 4 KB chunks until the stream returns -1.
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    out.close();
                    in.close();
                    if (listener != null) {
                        // The listener runs on the download thread, not the main thread, so any UI
                        // work it does must be posted.
                        listener.run();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
