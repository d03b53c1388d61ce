/*
 * Singleton holding the server endpoints. The constructor decrypts signKey from a constant and
 * most URLs from entries in the url.properties asset, sets two fixed URLs, and fills four backup
 * URLs from ub1 to ub4. Construction happens once, on the first getInstance; later calls only
 * replace the static appContext that sendErrorReport uses. Any exception stops the reading, so
 * fields not yet assigned stay null. A failed decryption leaves that entry holding its input text.
 */
package com.ixvivel;

import android.content.Context;
import android.text.TextUtils;

import com.ixvivel.utils.CryptoUtils;

import java.io.IOException;
import java.util.PropertyResourceBundle;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

public final class ServerConfig {
    /**
     * Overwritten on every getInstance call; sendErrorReport uses the most recent one.
     */
    private static Context appContext = null;
    private static ServerConfig instance = null;

    public String signKey;
    public String feedbackUrl;

    public String urlU1;
    public String urlU2;
    public String urlU6;
    public String urlU7;
    public String urlU8;
    public String urlU10;
    public String urlU11;
    public String urlU12;
    public String urlU13;
    public String urlU14;
    public String urlU9;
    public String urlU16;
    public String urlU17;
    public String bindInfoListUrl;
    public String adActivateUrl;
    public String urlU18;
    public String urlU19;
    public String urlU20;
    /**
     * Four entries, read from keys "ub1" to "ub4".
     */
    public String[] backupUrls;

    private ServerConfig(Context context) {
        try{
            signKey = decrypt("DECRYPT_KEY_PLACEHOLDER",
                    "D38206B8BF2A96F21C0108320E4331D3");
            PropertyResourceBundle properties = new PropertyResourceBundle(context.getAssets().open("url.properties"));
            urlU1 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u1"));
            urlU2 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u2"));
            urlU6 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u6"));
            urlU7 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u7"));
            urlU8 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u8"));
            urlU10 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u10"));
            urlU11 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u11"));
            urlU12 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u12"));
            urlU13 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u13"));
            urlU14 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u14"));
            urlU9 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u9"));
            feedbackUrl = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u15"));
            urlU16 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u16"));
            urlU17 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u17"));
            bindInfoListUrl = "http://www.baidu.com/json/bind_info_list.jsp?cid=";
            adActivateUrl = "http://www.baidu.com/json/ad_activate.jsp?type=5&bcId=";
            urlU18 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u18"));
            urlU19 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u19"));
            urlU20 = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("u20"));

            backupUrls = new String[4];
            for (int i = 0; i < backupUrls.length; i++) {
                // A missing key makes getString throw, which the generic handler catches, leaving
                // that slot and every later field null.
                backupUrls[i] = decrypt("DECRYPT_KEY_PLACEHOLDER", properties.getString("ub"+(i+1)));
            }

        }catch(IOException ioe){
            ioe.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the instance only when none exists; the context passed on later calls is stored but
     * not used to rebuild.
     */
    public static ServerConfig getInstance(final Context context){
        ServerConfig.appContext = context;
        if (instance == null) {
            instance = new ServerConfig(ServerConfig.appContext);
        }

        return instance;
    }

    /**
     * Returns message unchanged if CryptoUtils.decrypt throws.
     */
    private static String decrypt(String key, String message) {
        try {
            message = CryptoUtils.decrypt(key, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    public final void sendErrorReport(final String error) {
        // The report names the calling package, e.g. "com.example.app:bad json".
        String message = appContext.getPackageName() + ":"
                + error;
        // The URL is feedbackUrl followed by the app id, "&type=3&message=" and the message, with
        // no encoding.
        String feedbackUrl = this.feedbackUrl + Tools.getAPP_ID(appContext) + "&type=3&message=" + message;

        if (!TextUtils.isEmpty(feedbackUrl)) {

            HttpEntity httpEntity = Tools.connectToURLRandom(appContext, feedbackUrl);
            if (null != httpEntity) {
                try {
                    // The response body is read fully and thrown away; only the request itself
                    // matters here.
                    EntityUtils.toString(httpEntity);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
