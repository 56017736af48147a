/*
 * Pulls a theme's package id, combo names, content names and each combo's triggers out of an XML
 * stream in one pass over its start tags. Each combo tag opens a new trigger list that later
 * trigger tags fill, which keeps expressionType aligned one to one with comboAssetNames. Results
 * accumulate in the fields, so calling parse twice on one instance appends to the lists. A parse
 * error is printed and ends the pass, keeping whatever was read up to that point.
 */
package com.renrirel.milo.util;

import android.util.Xml;

import com.renrirel.amazingframework.tracker.MLExpressionType;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a store theme's info XML:
 * {@code <package id><combo name><trigger>Happy</trigger>...</combo><content name/>...</package>};
 * triggers are MLExpressionType names.
 */
public class XMLPullParserHandlerForStore {

    private String id;
    private final List<String> comboAssetNames = new ArrayList<>();
    private final List<String> contentAssetNames = new ArrayList<>();
    private final List<ArrayList> expressionType = new ArrayList<>();

    public void parse(InputStream input) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(input, "UTF-8");
            // Null until the first combo tag; after that it points to the list of the most recent
            // combo.
            ArrayList<MLExpressionType> triggers = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (parser.getName()) {
                    case "package":
                        id = parser.getAttributeValue(null, "id");
                        break;
                    case "combo":
                        comboAssetNames.add(parser.getAttributeValue(null, "name"));
                        triggers = new ArrayList<>();
                        expressionType.add(triggers);
                        break;
                    case "trigger":
                        // nextText reads the tag's text, and valueOf needs it to match an
                        // MLExpressionType constant name exactly. An unknown name throws, which
                        // ends the parse at that point.
                        triggers.add(MLExpressionType.valueOf(parser.nextText()));
                        break;
                    case "content":
                        contentAssetNames.add(parser.getAttributeValue(null, "name"));
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public List<String> getComboAssetNames() {
        return comboAssetNames;
    }

    public List<String> getContentAssetNames() {
        return contentAssetNames;
    }

    /**
     * The triggers of each combo, in the order of getComboAssetNames.
     */
    public List<ArrayList> getExpressionType() {
        return expressionType;
    }
}
