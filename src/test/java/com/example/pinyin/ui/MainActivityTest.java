/*
 * Robolectric tests of MainActivity against the local ad server. Before each test, start resets
 * the server data and clears the recorded analytics calls. It then creates the activity through
 * setup and idles the main looper so posted work has run. The tests drive the card gallery, seek
 * bar, read button and back key. They check the selected card, the label sizes in sp, the media
 * player's state and the analytics order.
 */
package com.example.pinyin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import com.example.pinyin.R;
import com.example.pinyin.ui.widget.GalleryView;
import com.ixvivel.AdServer;
import com.umeng.analytics.MobclickAgent;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import android.media.MediaPlayer;
import android.os.Looper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Serving also clears the TheConnect singleton, so each test starts with a fresh instance.
        AdServer.serve(AdServer.data());
        // calls records analytics calls by name; clearing it leaves only this activity's calls for
        // analyticsFollowTheScreensLife.
        MobclickAgent.calls.clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GalleryView gallery() {
        return activity.findViewById(R.id.mygallery);
    }

    /** The sizes of the shengmu, yunmu and zhengti labels, in sp. */
    private float[] labelSizes() {
        // getTextSize is in pixels, and dividing by scaledDensity turns it back into sp; for
        // example, 40 px at scaledDensity 2 gives 20.0.
        float scale = activity.getResources().getDisplayMetrics().scaledDensity;
        return new float[] {
                ((TextView) activity.findViewById(R.id.shengmu)).getTextSize() / scale,
                ((TextView) activity.findViewById(R.id.yunmu)).getTextSize() / scale,
                ((TextView) activity.findViewById(R.id.zhengti)).getTextSize() / scale };
    }

    @Test
    public void resourcesHaveTheIdsOfR() throws Exception {
        int found = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                int id = activity.getResources().getIdentifier(field.getName(), type.getSimpleName(),
                        activity.getPackageName());
                // getIdentifier gives 0 for a name it cannot resolve, and such fields are skipped.
                if (id != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), id);
                    found++;
                }
            }
        }
        // The test fails if fewer than 118 names resolve, so a run where every lookup finds
        // nothing cannot pass.
        assertTrue(found >= 59 * 2);
    }

    @Test
    public void startShowsCardZeroWithInitialsEnlarged() {
        assertEquals(0, gallery().getSelectedItemPosition());
        // Gallery items are HashMaps whose img entry is the card's drawable id; card 0 shows
        // drawable b.
        assertEquals(R.drawable.b, ((java.util.HashMap<?, ?>) gallery().getSelectedItem()).get("img"));
        // The enlarged label is 20 sp and the others are 15 sp; at card 0 the shengmu label is
        // enlarged.
        assertEquals("[20.0, 15.0, 15.0]", Arrays.toString(labelSizes()));
    }

    @Test
    public void selectingCard21EnlargesFinalsAndMovesSeekBar() {
        gallery().setSelection(21);
        // Idling runs the selection callback, which the gallery delivers through the looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(21, ((SeekBar) activity.findViewById(R.id.seekWeight)).getProgress());
        assertEquals("[15.0, 20.0, 15.0]", Arrays.toString(labelSizes()));
    }

    @Test
    public void releasingSeekBarAt50SelectsCard50() {
        SeekBar seekBar = activity.findViewById(R.id.seekWeight);
        seekBar.setProgress(50);
        // After setting the progress in code, the test calls the shadow's recorded
        // onStopTrackingTouch itself, as lifting a finger off the bar would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, gallery().getSelectedItemPosition());
        assertEquals("[15.0, 15.0, 20.0]", Arrays.toString(labelSizes()));
    }

    @Test
    public void readPlaysTheCardsSoundAndReleasesThePlayer() {
        // Every media source reports a 300 ms duration with no preparation delay, so playback can
        // finish within the one-second idle below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        gallery().setSelection(14);
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.read).performClick();
        // play is the activity's private MediaPlayer field, read here by reflection.
        MediaPlayer player = ReflectionHelpers.getField(activity, "play");
        assertEquals(R.raw.zh, shadowOf(player).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Advancing the clock a second lets the 300 ms sound finish; END means the player was
        // released, not only stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishes() {
        // The first back press shows only the back_two toast and leaves the activity running.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.back_two), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void analyticsFollowTheScreensLife() {
        controller.pause();
        // The recorded order shows that onError and onResume ran during setup and that pausing
        // added onPause.
        assertEquals("[onError, onResume, onPause]", MobclickAgent.calls.toString());
    }
}
