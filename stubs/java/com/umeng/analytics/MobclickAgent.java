/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. Maven Central serves
 * com.umeng.analytics:analytics, but no version there has onError(Context), which MainActivity
 * calls. This plain stand-in sends nothing: it records each call, in order, in calls.
 */
package com.umeng.analytics;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public final class MobclickAgent {
    public static final List<String> calls = new ArrayList<String>();

    public static void onError(Context context) {
        calls.add("onError");
    }

    public static void onResume(Context context) {
        calls.add("onResume");
    }

    public static void onPause(Context context) {
        calls.add("onPause");
    }
}
