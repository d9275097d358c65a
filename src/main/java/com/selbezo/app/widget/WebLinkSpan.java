/*
 * Clickable text span that recolours its text and, when tapped, opens the given URL in the app's
 * web activity.
 */
package com.selbezo.app.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.duowan.groundhog.mctools.activity.web.WebNormalActivity;

public class WebLinkSpan extends ClickableSpan {

    private Context context;

    private String title;

    private String url;

    private String color;

    private boolean underline;

    public WebLinkSpan(Context context, String title, String url, String color, boolean underline) {
        this.context = context;
        this.title = title;
        this.url = url;
        this.color = color;
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (!TextUtils.isEmpty(color)) {
            // A colour string that cannot be parsed makes Color.parseColor throw here while the
            // text is drawn.
            ds.setColor(Color.parseColor(color));
        }
        if (underline) {
            ds.setUnderlineText(true);
        }
    }

    @Override
    public void onClick(View widget) {
        // Without a context, or with an empty URL, a tap does nothing; the title extra is added
        // only when it is non-empty, while url is always added.
        if (context != null && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent(context, WebNormalActivity.class);
            if (!TextUtils.isEmpty(title)) {
                intent.putExtra("title", title);
            }
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

}
