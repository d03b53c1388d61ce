/*
 * Robolectric tests of the ad features inside MainActivity, each serving fresh data from the local
 * ad server with a cleared TheConnect. They check the banner's text and colours and the recommend
 * button's pressed colours and offer list. They also check that reported points hide recommend on
 * a later start and that tearing the activity down posts one push notification.
 */
package com.ixvivel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.example.pinyin.R;
import com.example.pinyin.ui.MainActivity;
import java.time.Duration;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The application context reads the same Config prefs, files and notification manager that the
     * activities use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private void touch(View view, int action) {
        // Sends a touch at the view's origin with zero down and event times.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void bannerShowsTheServedAdWhiteAndGrayOnBlack() throws Exception {
        AdServer.serve(AdServer.data());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View banner = ((LinearLayout) activity.findViewById(R.id.adlayout)).getChildAt(0);
        TextView title = banner.findViewById(2);
        TextView text = banner.findViewById(3);
        // Waits for the exact served title, because the banner starts empty and fills from a
        // worker thread.
        AdServer.await(() -> "Number Garden".equals(title.getText().toString()));
        assertEquals("Counting games for small children", text.getText().toString());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(Color.GRAY, text.getCurrentTextColor());
        assertEquals(Color.BLACK, ((ColorDrawable) banner.getBackground()).getColor());
    }

    @Test
    public void recommendTurnsYellowThenWhiteAndShowsTheFetchedOffers() throws Exception {
        AdServer.serve(AdServer.data());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView recommend = activity.findViewById(R.id.recommend);
        assertEquals(View.VISIBLE, recommend.getVisibility());
        touch(recommend, MotionEvent.ACTION_DOWN);
        assertEquals(Color.YELLOW, recommend.getCurrentTextColor());
        touch(recommend, MotionEvent.ACTION_UP);
        assertEquals(Color.WHITE, recommend.getCurrentTextColor());
        // Before any fetch, wall_offers.json is absent, so the first tap only shows the empty-list
        // toast.
        assertEquals("暂无推荐应用", ShadowToast.getTextOfLatestToast());
        // Moving the clock two seconds lets the delayed offer fetch start; the wait below covers
        // its network time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AdServer.await(() -> context.getFileStreamPath("wall_offers.json").exists());
        touch(recommend, MotionEvent.ACTION_DOWN);
        touch(recommend, MotionEvent.ACTION_UP);
        // Each item is the title and memo joined by a newline, in the order the offers were
        // served.
        assertEquals("[Number Garden\nCounting games for small children, Word Train\nFirst English words with pictures]",
                Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
    }

    @Test
    public void pointsAtTheFreeLevelHideRecommendOnTheNextStart() throws Exception {
        JSONObject data = AdServer.data();
        // Raises the points the update response reports to 1; the first activity only lets update
        // save them.
        data.getJSONObject("update").put("points", 1);
        AdServer.serve(data);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until update's worker thread has committed the new points to the Config prefs.
        AdServer.await(() -> context.getSharedPreferences("Config", 0).getInt("points", 0) == 1);
        // A second activity reads the saved points at start, so this is the one that must hide
        // recommend.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.recommend).getVisibility());
    }

    @Test
    public void leavingTheScreenPostsThePushAd() throws Exception {
        AdServer.serve(AdServer.data());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.pause().stop().destroy();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push ad is fetched on a worker thread, so the test waits until exactly one
        // notification is posted.
        AdServer.await(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Word Train", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("First English words with pictures", notification.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's data is the pushed ad's link.
        assertEquals("http://127.0.0.1:18080/files/word-train.apk",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());
    }
}
