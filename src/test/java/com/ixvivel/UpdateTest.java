/*
 * Robolectric tests of the update check that starting MainActivity performs. When the served
 * update entry has versionCode 2, an alert dialog appears, and its positive button opens a VIEW
 * intent for the pinyin-2.apk URL. Otherwise a BindDialog offers a second app. With its checkbox
 * ticked, the OK button downloads that app's apk into the download folder on external storage, and
 * only once for a given version. With the checkbox unticked, the dialog closes and nothing is
 * fetched.
 */
package com.ixvivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;
import com.example.pinyin.R;
import com.example.pinyin.ui.MainActivity;
import java.io.File;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The location the bound app's apk is expected to be downloaded to.
     */
    private final File bound = new File(Environment.getExternalStorageDirectory(), "download/com.example.strokes.apk");

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Starts the screen and waits for the bind dialog. */
    private Dialog startWithBindDialog() throws Exception {
        AdServer.serve(AdServer.data());
        // External storage is marked mounted before the screen starts, because the download is
        // written under the external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.buildActivity(MainActivity.class).setup();
        AdServer.await(() -> ShadowDialog.getLatestDialog() instanceof BindDialog);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionShowsTheUpdateDialogThatOpensTheNewBuild() throws Exception {
        JSONObject data = AdServer.data();
        // Raises the served versionCode to 2, which the test expects to be treated as a newer
        // build.
        data.getJSONObject("update").put("versionCode", 2);
        AdServer.serve(data);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AdServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1:18080/files/pinyin-2.apk", intent.getDataString());
        // When an update is offered, the bind dialog is not the dialog shown.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BindDialog);
    }

    @Test
    public void tickedBindDialogDownloadsTheBoundAppOncePerVersion() throws Exception {
        Dialog dialog = startWithBindDialog();
        assertEquals("Also install", text(dialog, R.id.dialog_title));
        assertEquals("A free app that goes well with the pinyin cards", text(dialog, R.id.dialog_content));
        assertEquals("Stroke Order", text(dialog, R.id.bingMsg));
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        // Waits until the file holds all 12 bytes of "stroke order", so a partly written file is
        // never read.
        AdServer.await(() -> bound.exists() && bound.length() == "stroke order".length());
        assertEquals("stroke order", Files.readString(bound.toPath()));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Splitting on "/update" gives 3 pieces once the log holds two update requests, one for
        // each start.
        AdServer.await(() -> AdServer.log("requests.log").split("/update").length == 3);
        // The pause lets background work finish, and the idle runs any dialog it posts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first bind dialog was ever shown, so the second start with the same version
        // shows none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void untickedBindDialogClosesWithoutDownload() throws Exception {
        Dialog dialog = startWithBindDialog();
        ((CheckBox) dialog.findViewById(R.id.checkBox)).setChecked(false);
        dialog.findViewById(R.id.dialog_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        Thread.sleep(500);
        // No file download was requested.
        assertFalse(AdServer.log("requests.log").contains("/files/"));
        assertFalse(bound.exists());
        assertTrue(ShadowDialog.getShownDialogs().size() == 1);
    }
}
