/*
 * Fetches the store theme list as XML for the system language and parses it with a pull parser. On
 * success it hands the thumbnail host and the list of StoreData to the shared StoreModel, then
 * calls onSuccess. A parse error or a failed request calls onFailure and leaves StoreModel
 * unchanged.
 */
package com.renrirel.milo.network.tasks;

import android.util.Xml;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.store.model.StoreData;
import com.renrirel.milo.store.model.StoreModel;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * Fetches the store list and fills StoreModel with it. The list is XML:
 * {@code <store thumbHost=".../"><theme id title description bigThumb info download/>...</store>}.
 */
public class StoreTask {

    public interface Callback {
        void onSuccess();

        void onFailure();
    }

    public static void requestStoreList(Callback callback) {
        // url() replaces only the scheme and host, so appending the language after it gives the
        // same path either way, for example .../lang/en.
        String url = ServerProtocol.url(ServerProtocol.API_HOST + "/v2/api/store/list/os/android/lang/") + ServerProtocol.getSystemLanguage();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, null, new StoreListResponseHandler(callback));
    }

    static class StoreListResponseHandler extends AsyncHttpResponseHandler {

        final Callback callback;

        StoreListResponseHandler(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Stays empty when the XML has no store element; a store element without thumbHost
            // sets it to null.
            String thumbHost = "";
            ArrayList<StoreData> storeList = new ArrayList<>();
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new ByteArrayInputStream(responseBody), "UTF-8");
                // Only start tags are handled, and other events are skipped; each theme element
                // becomes one StoreData, in document order.
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    if (parser.getName().equals("store")) {
                        thumbHost = parser.getAttributeValue(null, "thumbHost");
                    } else if (parser.getName().equals("theme")) {
                        // A missing attribute reaches StoreData as null.
                        storeList.add(new StoreData(parser.getAttributeValue(null, "id"),
                                parser.getAttributeValue(null, "title"),
                                parser.getAttributeValue(null, "description"),
                                parser.getAttributeValue(null, "bigThumb"),
                                parser.getAttributeValue(null, "info"),
                                parser.getAttributeValue(null, "download")));
                    }
                }
            } catch (Exception e) {
                // Any exception, including a malformed document or a null body, ends in onFailure,
                // and StoreModel keeps its previous list.
                e.printStackTrace();
                callback.onFailure();
                return;
            }
            // Stored only after the whole document has parsed, so a partial list is never saved.
            StoreModel.getInstance().setStoreList(thumbHost, storeList);
            callback.onSuccess();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            callback.onFailure();
        }
    }
}
