/*
 * Dialog whose style, layout and views are all looked up by resource name at run time. The host
 * app must supply a style named dialog, a layout named rent_dialog_bind, and views with ids
 * dialog_btn_ok and checkBox.
 */
package com.ixvivel;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

/**
 * 绑定下载对话框,布局 rent_dialog_bind
 */
final class BindDialog extends Dialog {

    BindDialog(Activity activity) {
        super(activity, activity.getResources().getIdentifier("dialog", "style",
                activity.getPackageName()));
        setContentView(activity.getResources().getIdentifier("rent_dialog_bind",
                "layout", activity.getPackageName()));
    }

    private View getView(String name) {
        return findViewById(getContext().getResources().getIdentifier(name, "id",
                getContext().getPackageName()));
    }

    /**
     * Returns this, so the listener can be chained onto construction.
     */
    public final BindDialog setOnConfirmListener(View.OnClickListener listener) {
        getView("dialog_btn_ok").setOnClickListener(listener);
        return this;
    }

    /**
     * 是否勾选下载
     */
    public final boolean isConfirmed() {
        // The checkBox view must be a CheckBox, or the cast fails.
        return ((CheckBox) getView("checkBox")).isChecked();
    }
}
