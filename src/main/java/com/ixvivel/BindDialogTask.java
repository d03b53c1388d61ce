/*
 * Shows the bind-ad dialog at most once per app version code. The task fetches the bind info from
 * TheConnect and skips when there is none or when the bind state for the current version code is
 * already set. Otherwise it shows a BindDialog wired to BindDownloadClickListener and fills three
 * text views looked up by resource name. It then records the package as shown and sets the version
 * state to true, so the next run for the same version code does nothing.
 */
package com.ixvivel;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 显示绑定弹出框,显示绑定广告
 */
final class BindDialogTask implements Runnable{
    final TheConnect connect;
    final Activity activity;

    BindDialogTask(TheConnect connect, Activity activity) {
        this.connect = connect;
        this.activity = activity;
    }

    /**
     * 显示绑定下载对话框
     */
    @Override
    public final void run() {
        BindInfo info = this.connect.getBindAdInfo();
        // The version code is turned into a string and used as the key for both the check and the
        // later setBindVerState.
        if (null != info && !connect.getBindVerState(String.valueOf(TheConnect
                .getVersionCode(activity)))) {
            final BindDialog dialog = new BindDialog(activity);
            dialog.setOnConfirmListener(new BindDownloadClickListener(this, dialog, info)).show();
            // The id is looked up by name in the host package, so the layout must define
            // "dialog_title", "dialog_content" and "bingMsg". Title and content keep their layout
            // text when TheConnect returns empty strings.
            TextView titleView = (TextView) dialog.findViewById(activity
                    .getResources().getIdentifier("dialog_title", "id",
                            activity.getPackageName()));
            if (!TextUtils.isEmpty(connect.getBindTitle())) {
                titleView.setText(connect.getBindTitle());
            }
            TextView msgView = (TextView) dialog.findViewById(activity
                    .getResources().getIdentifier("dialog_content", "id",
                            activity.getPackageName()));
            if (!TextUtils.isEmpty(connect.getBindContent())) {
                msgView.setText(connect.getBindContent());
            }
            TextView bindMsgView = (TextView) dialog.findViewById(activity
                    .getResources().getIdentifier("bingMsg", "id",
                            activity.getPackageName()));
            bindMsgView.setText(info.title);
            // 标记广告已展示
            connect.setBinded(info.packageName);
            // 标记绑定广告信息已展示
            connect.setBindVerState(String.valueOf(TheConnect
                    .getVersionCode(activity)), true);
        }
    }
}
