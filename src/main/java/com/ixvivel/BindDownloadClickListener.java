/*
 * Handles the bind dialog's button. When the dialog reports confirmed, it builds DownloadParams of
 * type Bind for the ad's id, link, title and package and starts the download through the
 * DownloadManager singleton. The dialog is cancelled on every click.
 */
package com.ixvivel;

import android.os.Environment;
import android.view.View;

import com.ixvivel.utils.DownloadManager;
import com.ixvivel.utils.DownloadParams;
import com.ixvivel.utils.DownloadType;

import java.io.File;

/**
 * 绑定对话框按钮事件监听器
 */
final class BindDownloadClickListener implements View.OnClickListener {
    final BindInfo info;
    final BindDialog dialog;

    /**
     * Supplies the Activity for the cache directory, DownloadManager and the download call.
     */
    final BindDialogTask owner;

    BindDownloadClickListener(BindDialogTask task, BindDialog dialog, BindInfo info) {
        owner = task;
        this.dialog = dialog;
        this.info = info;
    }

    @Override
    public final void onClick(View v) {
        if (dialog.isConfirmed()) {
            DownloadParams downloadParams;
            // The target is a "download" folder under external storage when it is mounted,
            // otherwise the app's cache directory.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                downloadParams = new DownloadParams(info.adId,
                        DownloadType.Bind, 0, info.link, info.title,
                        info.packageName, new File(Environment
                                .getExternalStorageDirectory(), "download"), 0,
                        null, null, -1);
            } else {
                downloadParams = new DownloadParams(info.adId,
                        DownloadType.Bind, 0, info.link, info.title,
                        info.packageName, owner.activity.getCacheDir(), 0, null,
                        null, -1);
            }
            DownloadManager.getInstance(owner.activity).download(
                    owner.activity, downloadParams, null);
        }
        // Runs whether or not the download started, so any click closes the dialog.
        dialog.cancel();
    }
}
