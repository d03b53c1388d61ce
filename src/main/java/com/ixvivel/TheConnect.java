/*
 * Process-wide singleton that talks to the ad server and keeps its answers in the Config
 * SharedPreferences. update starts everything: it schedules the delayed offer fetch, then on a
 * worker thread saves the points, update link, bind texts and bind JSON before calling the
 * listener on the main thread. Most other methods only read these saved values. isShowAd compares
 * points with the ad-free level, isBindEnable and getBindAdInfo use the bind JSON, and
 * showUpdateDialog uses the link. Network calls go through getJson, which fills a URL template and
 * returns null on a failed request or unparsable body.
 */
package com.ixvivel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告SDK入口:更新检查、绑定广告、Offer广告、推送广告与积分
 */
public final class TheConnect {
    /**
     * Set by getInstance; isTest reads it directly, so getInstance must have run first.
     */
    private static TheConnect instance;
    /**
     * Always the application context, because getInstance is the only caller of the private
     * constructor.
     */
    final Context context;
    private final SharedPreferences prefs;
    /**
     * Main-looper handler, so both the delayed start and the update callback run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdConfigStore adManager;

    private TheConnect(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("Config", Context.MODE_PRIVATE);
    }

    public static synchronized TheConnect getInstance(Context context) {
        if (instance == null) {
            instance = new TheConnect(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Built on the first call; the context given on later calls is not used.
     */
    public final synchronized AdConfigStore getAdManager(Context context) {
        if (adManager == null) {
            adManager = new AdConfigStore(context);
        }
        return adManager;
    }

    /**
     * 可调试的构建为测试模式
     */
    public static boolean isTest() {
        return (instance.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * 延迟启动:拉取Offer广告
     */
    static void fetchOffers(TheConnect connect, Context context) {
        new OfferFetchTask(connect).execute();
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package reports version 0, which is older than any positive server
            // version.
            return 0;
        }
    }

    /**
     * 后台检查更新,在主线程回调:0 服务器版本更新,1 无更新
     */
    public final void update(Activity activity, final IUpdateListener listener) {
        // DelayedInitRunnable runs on the main looper two seconds from now, whether or not the
        // request below succeeds.
        handler.postDelayed(new DelayedInitRunnable(this, context), 2000);
        new Thread() {
            @Override
            public void run() {
                // urlU1 is a format template filled with the manifest APP_ID and this build's
                // version code.
                JSONObject json = getJson(ServerConfig.getInstance(context).urlU1,
                        Tools.getAPP_ID(context), getVersionCode(context));
                // No response means nothing is saved and the listener is never called.
                if (null == json) {
                    return;
                }
                try {
                    JSONObject bind = json.optJSONObject("bind");
                    // A missing points or link key throws before commit, so nothing is saved. A
                    // missing bind object stores null, which SharedPreferences treats as removing
                    // the key, so getBindAdInfo then returns null.
                    prefs.edit().putInt("points", json.getInt("points"))
                            .putString("updateLink", json.getString("link"))
                            .putString("bindTitle", json.optString("bindTitle"))
                            .putString("bindContent", json.optString("bindContent"))
                            .putString("bind", null == bind ? null : bind.toString()).commit();
                    // versionCode is read after the commit, so if it is missing the values stay
                    // saved but no callback runs. Example: server 5 against installed 4 gives 0,
                    // and 4 against 4 gives 1.
                    final int code = json.getInt("versionCode") > getVersionCode(context) ? 0 : 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdateReturned(code);
                        }
                    });
                } catch (JSONException e) {
                    Logger.e(e.getMessage());
                }
            }
        }.start();
    }

    /**
     * GET服务器地址(以args填充)并解析返回的JSON,失败返回null
     */
    final JSONObject getJson(String url, Object... args) {
        // String.format runs outside the try, so a template needing more arguments than given
        // throws to the caller instead of returning null. A failed request is retried once on a
        // backup server.
        HttpEntity entity = Tools.connectToURLRandom(context, String.format(url, args));
        try {
            // A null entity gives null; a non-JSON body or any other exception is logged and also
            // gives null.
            return null == entity ? null : new JSONObject(EntityUtils.toString(entity, "UTF-8"));
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return null;
        }
    }

    public final void showUpdateDialog(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("发现新版本").setMessage("有新版本可以下载,是否更新?")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the link saved by update, so it needs a successful update first.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse(prefs.getString("updateLink", ""))));
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * True when a bind ad is stored and no flag is set for the current version code; calling
     * setBindVerState with that code and true turns it off.
     */
    public final boolean isBindEnable() {
        return null != getBindAdInfo()
                && !getBindVerState(String.valueOf(getVersionCode(context)));
    }

    public final void showBindDialog(Activity activity) {
        // runOnUiThread lets this be called from any thread; the dialog task always runs on the
        // activity's UI thread.
        activity.runOnUiThread(new BindDialogTask(this, activity));
    }

    public final BindInfo getBindAdInfo() {
        String bind = prefs.getString("bind", null);
        // Returns null when update received no bind object. A stored bind missing id, link, title
        // or appPackage also gives null, below.
        if (null == bind) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(bind);
            BindInfo info = new BindInfo();
            info.adId = json.getInt("id");
            info.link = json.getString("link");
            info.title = json.getString("title");
            info.packageName = json.getString("appPackage");
            return info;
        } catch (JSONException e) {
            Logger.e(e.getMessage());
            return null;
        }
    }

    public final String getBindTitle() {
        return prefs.getString("bindTitle", null);
    }

    public final String getBindContent() {
        return prefs.getString("bindContent", null);
    }

    public final boolean getBindVerState(String version) {
        // Each version has its own key, bindVer plus the version text, so a new version code
        // starts unflagged.
        return prefs.getBoolean("bindVer" + version, false);
    }

    public final void setBindVerState(String version, boolean shown) {
        prefs.edit().putBoolean("bindVer" + version, shown).commit();
    }

    public final void setBinded(String packageName) {
        // Each package has its own key: binded plus the package name.
        prefs.edit().putBoolean("binded" + packageName, true).commit();
    }

    public final void setAdFreePoints(int points) {
        prefs.edit().putInt("adFreePoints", points).commit();
    }

    /**
     * 服务器上次报告的积分未达到免广告积分时显示广告
     */
    public final boolean isShowAd() {
        // Example: with no adFreePoints saved the limit is Integer.MAX_VALUE, so ads show. With
        // adFreePoints 1 and the server reporting 1 point, 1 < 1 fails and ads stop.
        return prefs.getInt("points", 0) < prefs.getInt("adFreePoints", Integer.MAX_VALUE);
    }

    /**
     * 显示已拉取的Offer广告(wall_offers.json)的标题和说明
     */
    public final void showAppOffers(Activity activity, boolean show) {
        OfferParser parser = new OfferParser();
        // The file lives in the app's private files directory; if it is absent the parser stays
        // empty and the toast below is shown.
        File file = context.getFileStreamPath("wall_offers.json");
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                parser.parseOffers(context, Tools.toString(is));
                is.close();
            } catch (IOException e) {
                Logger.e(e.getMessage());
            }
        }
        if (parser.offers.isEmpty()) {
            Toast.makeText(activity, "暂无推荐应用", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] items = new String[parser.offers.size()];
        for (int i = 0; i < items.length; i++) {
            // offers holds untyped entries, and each is cast to BaseInfo.
            BaseInfo info = (BaseInfo) parser.offers.get(i);
            // Each row shows the title, then the memo on a second line.
            items[i] = info.title + "\n" + info.memo;
        }
        // The items get no click listener; the list only displays the offers.
        new AlertDialog.Builder(activity).setTitle("推荐应用").setItems(items, null).show();
    }

    /**
     * 后台拉取推送广告并显示为通知,点击打开其链接
     */
    public final void getPushAd() {
        // Without an ADS_ID no request is made at all.
        if (TextUtils.isEmpty(Tools.getADS_ID(context))) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                JSONObject json = getJson(ServerConfig.getInstance(context).urlU7, Tools.getADS_ID(context));
                if (null == json) {
                    return;
                }
                NotificationManager manager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                // Creating a channel whose id already exists updates its name and does not
                // duplicate it, so this is repeated on each push.
                manager.createNotificationChannel(new NotificationChannel("push", "推送",
                        NotificationManager.IMPORTANCE_DEFAULT));
                // Tapping opens the ad's link with ACTION_VIEW. FLAG_IMMUTABLE is required for
                // PendingIntents on API 31 and later.
                PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(
                        Intent.ACTION_VIEW, Uri.parse(json.optString("link"))),
                        PendingIntent.FLAG_IMMUTABLE);
                // The ad's id is the notification id, so a later push with the same id replaces
                // the earlier one; a missing id gives 0.
                manager.notify(json.optInt("id"), new Notification.Builder(context, "push")
                        .setSmallIcon(android.R.drawable.stat_notify_more)
                        .setContentTitle(json.optString("title"))
                        .setContentText(json.optString("memo"))
                        .setContentIntent(intent).setAutoCancel(true).build());
            }
        }.start();
    }
}
