/*
 * Waits until the banner's title has arrived. It then prints four lines: the selected card's
 * resource name, the three label sizes in sp, the banner's title and text, and whether recommend
 * is visible.
 */
package com.example.pinyin.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.example.pinyin.R;
import com.example.pinyin.ui.widget.GalleryView;
import com.ixvivel.AdServer;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: serves stubs/ads.json from the ad server stand-in, starts
 * MainActivity as the launcher does and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Converts the pixel text size to sp and appends the unit; for example, 40.0 px at
     * scaledDensity 2.0 prints 20.0sp.
     */
    private static String size(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getTextSize()
                / activity.getResources().getDisplayMetrics().scaledDensity + "sp";
    }

    @Test
    public void start() throws Exception {
        AdServer.serve(AdServer.data());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The banner is the first child of adlayout; its title and text views carry ids 2 and 3,
        // as AdView assigns them.
        View banner = ((LinearLayout) activity.findViewById(R.id.adlayout)).getChildAt(0);
        TextView title = banner.findViewById(2);
        // The banner fills from a worker thread, so the main looper is pumped until the title is
        // non-empty, for up to AdServer's 10 seconds.
        AdServer.await(() -> title.getText().length() > 0);
        GalleryView gallery = activity.findViewById(R.id.mygallery);
        // The selected item is a HashMap whose img entry holds a drawable id, printed by its entry
        // name.
        int card = (Integer) ((HashMap<?, ?>) gallery.getSelectedItem()).get("img");
        System.out.println("card " + gallery.getSelectedItemPosition() + ": "
                + activity.getResources().getResourceEntryName(card));
        System.out.println("labels: shengmu " + size(activity, R.id.shengmu) + ", yunmu "
                + size(activity, R.id.yunmu) + ", zhengti " + size(activity, R.id.zhengti));
        System.out.println("banner: " + title.getText() + " / " + ((TextView) banner.findViewById(3)).getText());
        System.out.println("recommend: " + (activity.findViewById(R.id.recommend).getVisibility() == View.VISIBLE
                ? "shown" : "hidden"));
    }
}
