/*
 * Html tag handler that turns span tags into background colour, text colour and absolute size
 * spans. For each tag it copies the element's attributes into a shared map. It records the output
 * length when a span opens, and when the span closes it applies spans over the text written in
 * between and clears the map.
 */
package com.selbezo.app.widget;

import android.graphics.Color;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class SpanTagHandler implements Html.TagHandler {

    /* Tag to handle. Value: {@value} */
    private final String tagName = "span";
    private int startIndex = 0;
    private int endIndex = 0;
    /**
     * 标签中的属性
     */
    final HashMap<String, String> attributes = new HashMap<>();

    @Override
    public void handleTag(final boolean opening, final String tag, Editable output,
                          final XMLReader xmlReader) {
        readAttributes(xmlReader);
        if (tag.equalsIgnoreCase(tagName)) {
            if (opening) {
                markStart(tag, output, xmlReader);
            } else {
                applySpans(tag, output, xmlReader);
            }
        }
    }

    public void markStart(final String tag, Editable output, final XMLReader xmlReader) {
        startIndex = output.length();
    }

    public void applySpans(final String tag, Editable output, final XMLReader xmlReader) {
        endIndex = output.length();
        String backgroundcolor = attributes.get("background");
        String size = attributes.get("size");
        String color = attributes.get("color");
        if (size != null) {//size可能包含px
            // "12px" splits to "12", which AbsoluteSizeSpan below reads as 12 pixels; a bare
            // number passes through unchanged.
            String sizestr[] = size.split("px");
            size = sizestr[0];
        }
        if (!TextUtils.isEmpty(backgroundcolor)) {
            try {
                // Color.parseColor throws IllegalArgumentException for an unknown colour; the
                // exception is caught, so that attribute adds no span while the others still
                // apply.
                output.setSpan(new BackgroundColorSpan(Color.parseColor(backgroundcolor)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
            }
        }
        if (!TextUtils.isEmpty(color)) {
            try {
                output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (IllegalArgumentException e) {
            }
        }
        if (!TextUtils.isEmpty(size)) {
            try {
                // A size that is not an integer once px is stripped is skipped in the same way.
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(size)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (NumberFormatException e) {
            }
        }
        // Clearing here keeps this span's attributes from carrying over to the next span.
        attributes.clear();
    }


    /**
     * 通过反射出xmlreader的私有成员使用xmlreader字符串
     */

    private void readAttributes(final XMLReader xmlReader) {
        try {
            // Walks parser internals: the element being built, its attribute holder, and that
            // holder's flat string array and count. A missing field or a type mismatch throws and
            // is swallowed, and the map is left unchanged.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            for (int i = 0; i < len; i++) {
                // Each attribute takes five array slots, with slot 1 used as the key and slot 4 as
                // the value; the third attribute (i = 2) is read from indexes 11 and 14.
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }
    }


}
