/*
 * AsyncTask that refreshes the offer wall cache in the background. It checks for an ADS_ID and a
 * network connection, formats urlU2, and saves the response to temp.json in the cache directory.
 * The file is read back and parsed with OfferParser. If at least one offer parsed, temp.json is
 * moved to wall_offers.json in private storage and adVer2 becomes the new keyed version. The
 * result is true only on that full path; every other outcome returns false and leaves the keyed
 * version unchanged.
 */
package com.ixvivel;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * U2 Offer广告获取任务
 */
final class OfferFetchTask extends AsyncTask {
    final TheConnect connect;

    OfferFetchTask(TheConnect connect){
        this.connect = connect;
    }

    private Boolean loadOffers() {
        // No request is made without an ADS_ID or a connection.
        if (TextUtils.isEmpty(Tools.getADS_ID(connect.context))) {
            return false;
        }
        if (!Tools.isConnect(connect.context)) {
            return false;
        }

        // The format arguments in order are the ads id, "1", the keyed version (-1 before any
        // successful save) and the app id.
        String u2 = String.format(ServerConfig.getInstance(
                connect.context).urlU2, Tools.getADS_ID(connect.context),
                "1", TheConnect.getInstance(connect.context).getAdManager(connect.context).loadVersionByKey(), Tools
                .getAPP_ID(connect.context));

        HttpEntity httpEntity = Tools.connectToURLRandom(connect.context, u2);
        if (null == httpEntity) {
            return false;
        } else {
            // The same file name is reused each run, so a new download overwrites the last
            // unfinished one.
            File tempFile = new File(connect.context.getCacheDir(),
                    "temp.json");
            try {
                FileOutputStream out = new FileOutputStream(tempFile);
                InputStream in = httpEntity.getContent();
                int len;
                byte[] temp = new byte[1024];
                while ((len = in.read(temp, 0, temp.length)) != -1) {
                    out.write(temp, 0, len);
                }
                out.flush();
                out.close();
                in.close();
                InputStream is = new FileInputStream(tempFile);
                String result = Tools.toString(is);
                is.close();
                if (!TextUtils.isEmpty(result)) {
                    Logger.d("offer ad:"+result);
                    int ver1 = 0, ver2 = 0;
                    OfferParser parser = new OfferParser();
                    parser.parseOffers(connect.context, result);

                    // The toast appears only in test mode; in normal mode a parse failure is
                    // silent here, as OfferParser has already logged and reported it.
                    if (!parser.parsed && TheConnect.isTest()) {
                        Toast.makeText(connect.context,
                                "解析数据出错", Toast.LENGTH_LONG).show();
                    }
                    // Only adVer2 is stored; ver1 is used only in the log line.
                    if (parser.offers != null && parser.offers.size() > 0) {
                        ver1 = parser.adVer;
                        ver2 = parser.adVer2;
                        Logger.d("offer ad updated adVer:" + ver1
                                + " adVer2:" + ver2
                                + " size:"
                                + parser.offers.size());

                        File cacheFile = connect.context
                                .getFileStreamPath("wall_offers.json");
                        // The version is saved only after the move succeeds, so the stored version
                        // tracks the file that is actually in place.
                        if (Tools.moveTo(cacheFile, tempFile)) {
                            TheConnect.getInstance(connect.context).getAdManager(connect.context).saveVersionByKey(ver2);
                            return true;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        // The Boolean from loadOffers becomes this task's result.
        return loadOffers();
    }
}
