/*
 * Builds a vertical banner of two text views and fills them from an ad server response. Without a
 * manifest ADS_ID the constructor stops early and both views stay empty. Otherwise a new thread
 * fetches the JSON through TheConnect.getJson, and the text is set back on the main thread.
 */
package com.ixvivel;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import org.json.JSONObject;

/**
 * 横幅广告视图:标题(id 2)和文字(id 3),内容在后台从广告服务器拉取
 */
public class AdView extends LinearLayout {
    private final TextView titleView;
    private final TextView textView;

    public AdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        // Callers reach the two lines by these ids with findViewById, as the tests do with ids 2
        // and 3.
        titleView.setId(2);
        addView(titleView);
        textView = new TextView(context);
        textView.setId(3);
        addView(textView);
        final TheConnect connect = TheConnect.getInstance(context);
        if (TextUtils.isEmpty(Tools.getADS_ID(context))) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                final JSONObject json = connect.getJson(
                        ServerConfig.getInstance(connect.context).urlU6, Tools.getADS_ID(connect.context));
                // A failed request or a body that is not JSON leaves both views empty, with
                // nothing posted.
                if (null == json) {
                    return;
                }
                // Views may only be changed on the main thread, so the strings are handed over
                // through a main-looper Handler.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // optString gives empty text for a missing title or text key.
                        titleView.setText(json.optString("title"));
                        textView.setText(json.optString("text"));
                    }
                });
            }
        }.start();
    }

    public final void setBgColor(int color) {
        setBackgroundColor(color);
    }
}
