package com.ixvivel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the ad server stand-in, stubs/ad_server.py, for the tests and the start command, and gives
 * each test a new TheConnect.
 */
public final class AdServer {
    public static final File LOGS = new File("target/ad-server");
    private static final File DATA = new File(LOGS, "ads.json");
    private static Process process;

    /** The stand-in's own data file, stubs/ads.json, for a test to change. */
    public static JSONObject data() throws Exception {
        return new JSONObject(Files.readString(new File("stubs/ads.json").toPath()));
    }

    /** Serves data from the stand-in, started on the first call, with its logs emptied. */
    public static void serve(JSONObject data) throws Exception {
        LOGS.mkdirs();
        Files.writeString(DATA.toPath(), data.toString());
        new File(LOGS, "requests.log").delete();
        new File(LOGS, "reports.log").delete();
        ReflectionHelpers.setStaticField(TheConnect.class, "instance", null);
        if (process == null) {
            process = new ProcessBuilder("python3", "stubs/ad_server.py", DATA.getPath(), LOGS.getPath())
                    .inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 100; i++) {
                try (Socket socket = new Socket("127.0.0.1", 18080)) {
                    return;
                } catch (Exception notYet) {
                    Thread.sleep(100);
                }
            }
        }
    }

    /** What the stand-in wrote to LOGS/name, or "". */
    public static String log(String name) {
        File file = new File(LOGS, name);
        try {
            return file.exists() ? Files.readString(file.toPath()) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Runs the main looper until condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
