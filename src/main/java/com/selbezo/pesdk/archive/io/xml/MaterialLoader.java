/*
 * Runnable that walks an XML pull parser to its end and registers a Material for every item
 * element through Material.add, which indexes it in the shared static maps.
 */
package com.selbezo.pesdk.archive.io.xml;

import android.util.Log;

import com.selbezo.pesdk.archive.material.Material;

import org.xmlpull.v1.XmlPullParser;

/**
 * 读物品数据xml(res/xml/item_data_*.xml):
 * &lt;item id="1" damage="0" type="1" name="石头"/&gt;, damage 与 type 可省略(为0)
 */
public class MaterialLoader implements Runnable {
    private final XmlPullParser parser;

    public MaterialLoader(XmlPullParser parser) {
        this.parser = parser;
    }

    private static int intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing or empty attribute reads as 0; a non-numeric value throws, and the catch in
        // run then ends loading at that point.
        return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }

    @Override
    public void run() {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                    // The name attribute is passed as-is and is null when absent; id and damage
                    // are cast to short.
                    Material.add(new Material((short) intAttr(parser, "id"), (short) intAttr(parser, "damage"),
                            intAttr(parser, "type"), parser.getAttributeValue(null, "name")));
                }
                event = parser.next();
            }
        } catch (Exception e) {
            Log.e("MaterialLoader", "load material error: " + e);
        }
    }
}
