/*
 * Holds the limited contents the server offers as one theme, shared through a singleton created on
 * first use. checkLimitContents fetches the list for the system language and builds the
 * LimitedContent items, combos first and single items after. It stores them in data, starts a
 * download for each item not yet on the device, and then calls back without waiting for the
 * downloads. getTriggles and getMainTrigger read the item at an index of data.contents, so they
 * need a successful check first.
 */
package com.renrirel.milo.limited;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milokit.data.accessory.MLAccessoryData;
import com.renrirel.milokit.data.combo.MLComboData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import cz.msebera.android.httpclient.Header;

/**
 * The limited contents the server offers now, as one extra theme (category -1). Combos come
 * first in the list, so an item's index is the same here and in LimitedTheme's pages.
 */
public class LimitedContentManager {

    public interface OnCheckLimitContents {
        void onCheckLimitContents();
    }

    /**
     * The folder under getFilesDir() that the limited items are unpacked into.
     */
    public static String themeName = "limited";

    /**
     * Created by the first getInstance call and reused after that.
     */
    private static LimitedContentManager instance;

    /**
     * Null until the first successful check; each later success replaces it.
     */
    public LimitedTheme data;

    public static LimitedContentManager getInstance() {
        if (instance == null)
            instance = new LimitedContentManager();
        return instance;
    }

    /**
     * False before any check succeeds, and also when the server lists no items.
     */
    public boolean hasLimitedTheme() {
        return data != null && data.contents.size() > 0;
    }

    /**
     * Reads the list, starts the download of each item not yet on the device, then calls back.
     */
    public void checkLimitContents(final Context context, final OnCheckLimitContents callback) {
        // The language code, for example "en", ends the path, so the list is asked for per
        // language; url() may swap the host first.
        String url = ServerProtocol.url(ServerProtocol.API_HOST + "/v2/api/limited/os/android/lang/" + ServerProtocol.getSystemLanguage());
        new AsyncHttpClient().get(url, null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // Combos and singles are gathered apart and joined after the loop, which puts
                // every combo before every single item. Example: a server order of single A, combo
                // B, single C becomes B, A, C.
                ArrayList contents = new ArrayList();
                ArrayList singles = new ArrayList();
                try {
                    JSONArray items = response.getJSONArray("contents");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        LimitedContent content = new LimitedContent(context, item.getString("uuid"),
                                item.getString("type"), item.getString("thumb"), item.getString("zip"));
                        if (content.type.equals("single_item"))
                            singles.add(content);
                        else
                            contents.add(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing field drops the whole list: data keeps its old value and the
                    // callback is not called.
                    return;
                }
                contents.addAll(singles);
                data = new LimitedTheme(contents, context);
                // Items whose constructor found them unpacked are Downloaded already and are not
                // fetched again.
                for (Object item : contents) {
                    LimitedContent content = (LimitedContent) item;
                    if (content.status != LimitedContentStatus.Downloaded)
                        content.downLoad();
                }
                // Called right away, while downloads may still be running; each item's listener
                // reports when its own download ends.
                callback.onCheckLimitContents();
            }
        });
    }

    /**
     * Passes true in the same place where ThemeModel passes its downloaded flag, so the combo is
     * read from the unpacked folder named by themeName.
     */
    public MLComboData makeCombo(Context context, LimitedContent content) {
        return new MLComboData(context, content.uuid, themeName, true);
    }

    /**
     * id is an index into data.contents, not a uuid. A single item reads its triggers as an
     * accessory, and any other type reads them as a combo.
     */
    public ArrayList getTriggles(Context context, int id) {
        LimitedContent content = (LimitedContent) data.contents.get(id);
        if (content.type.equals("single_item"))
            return new MLAccessoryData(context, content.uuid, themeName, true).info.triggers;
        return makeCombo(context, content).info.triggers;
    }

    /**
     * A combo's own main trigger, else the first of its triggers; null when there is none.
     */
    public MLExpressionType getMainTrigger(Context context, int id, ArrayList triggers) {
        // A single item has no main trigger of its own, so it goes straight to the list. Example:
        // triggers [X, Y] give X, and an empty list gives null.
        LimitedContent content = (LimitedContent) data.contents.get(id);
        if (!content.type.equals("single_item")) {
            MLExpressionType mainTrigger = makeCombo(context, content).mainTrigger;
            if (mainTrigger != null)
                return mainTrigger;
        }
        return triggers.size() > 0 ? (MLExpressionType) triggers.get(0) : null;
    }
}
