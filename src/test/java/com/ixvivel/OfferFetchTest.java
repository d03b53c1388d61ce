/*
 * Robolectric tests of the offers fetch that starting MainActivity triggers. Each test has
 * AdServer serve a JSON data set, starts the screen or runs the task, and then checks three
 * things: the saved wall_offers.json file, the version stored in the "Config" preferences, and the
 * request and report logs. The first test starts the screen twice so the second request can carry
 * the version the first one saved.
 */
package com.ixvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.example.pinyin.ui.MainActivity;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OfferFetchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The private file the fetch writes the offers to; the tests read it back or check that it is
     * absent.
     */
    private final File offers = context.getFileStreamPath("wall_offers.json");

    /** Starts the screen and lets the delayed start run the offers fetch. */
    private void startScreen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Advances the main looper's clock by two seconds so the delayed start runs; the fetch
        // result still arrives later, so callers use AdServer.await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns -1 when no version has been stored yet.
     */
    private int savedVersion() {
        return context.getSharedPreferences("Config", 0)
                .getInt("980DFC6B51C0EB0FE5D93FB0D31DCEA9A9BDFC4A8D51E3794D993B0E28E0F6FC", -1);
    }

    @Test
    public void fetchKeepsTheOffersAndSendsTheirVersionNextTime() throws Exception {
        AdServer.serve(AdServer.data());
        startScreen();
        // The offers file is only read after version 7 has been stored.
        AdServer.await(() -> savedVersion() == 7);
        OfferParser parser = new OfferParser();
        parser.parseOffers(context, Tools.toString(new FileInputStream(offers)));
        assertEquals(2, parser.offers.size());
        assertEquals("Word Train", ((BaseInfo) parser.offers.get(1)).title);
        // The first request sends ver=-1, the same default that savedVersion reports when nothing
        // is stored.
        assertTrue(AdServer.log("requests.log").contains("/offers?ads=pinyin-ads&type=1&ver=-1&app=pinyin-app"));
        // A second start must now send the stored version 7 in place of -1.
        startScreen();
        AdServer.await(() -> AdServer.log("requests.log").contains("&ver=7&"));
    }

    @Test
    public void offersThatDoNotParseAreReportedAndNotKept() throws Exception {
        JSONObject data = AdServer.data();
        // Replaces the offers entry with text that is not valid JSON.
        data.put("offers", "{\"adVer\": broken");
        AdServer.serve(data);
        startScreen();
        AdServer.await(() -> AdServer.log("reports.log").startsWith("pinyin-app com.example.pinyin:"));
        assertFalse(offers.exists());
        assertEquals(-1, savedVersion());
    }

    @Test
    public void withoutAdsIdNothingIsRequested() throws Exception {
        AdServer.serve(AdServer.data());
        // Removes ADS_ID from the app's manifest metadata before the task runs.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData.remove("ADS_ID");
        // Runs doInBackground directly on the test thread; it must return false without sending
        // any /offers request.
        assertEquals(false, new OfferFetchTask(TheConnect.getInstance(context)).doInBackground(new Object[0]));
        assertFalse(AdServer.log("requests.log").contains("/offers"));
    }
}
