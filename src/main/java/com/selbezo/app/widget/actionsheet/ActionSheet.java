/*
 * Builds an action sheet in code each time one is shown. showSheet lays out an optional grey
 * title, the items split by dividers, and a separate cancel row. It then shows them in a Dialog
 * pinned to the bottom at full width. The public show methods only choose the title text and the
 * item colour, and the dialog field keeps one Dialog at a time.
 */
package com.selbezo.app.widget.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS style action sheet: a list of items sliding in at the bottom of the screen, above a cancel
 * button. Tapping an item calls the listener with its position and leaves the sheet open, so the
 * caller decides when to dismiss it; cancel and a tap outside just close it.
 */
public class ActionSheet {

    private static final int ITEM_COLOR = 0xFF333333;
    private static final int TIP_COLOR = 0xFF999999;
    private static final int CONFIRM_COLOR = 0xFFE64340;

    private final Context context;
    /**
     * The Dialog last built by showSheet; dismiss closes it if it is still showing.
     */
    private Dialog dialog;

    public ActionSheet(Context context) {
        this.context = context;
    }

    public void show(String title, String[] items, ActionSheetCallbacks.ItemSelectListener<Integer> listener) {
        showSheet(title, items, ITEM_COLOR, listener);
    }

    public void showItems(String[] items, ActionSheetCallbacks.ItemSelectListener<Integer> listener) {
        showSheet(null, items, ITEM_COLOR, listener);
    }

    /**
     * The tips line is shown above the items for users who are not VIP.
     */
    public void showItems(boolean isVip, String tips, String[] items, ActionSheetCallbacks.ItemSelectListener<Integer> listener) {
        // VIP users get the same sheet without the tips line.
        showSheet(isVip ? null : tips, items, ITEM_COLOR, listener);
    }

    /**
     * A tip with one red confirm item at position 0.
     */
    public void showConfirm(String tip, String confirmText, ActionSheetCallbacks.ItemSelectListener<Integer> listener) {
        showSheet(tip, new String[]{confirmText}, CONFIRM_COLOR, listener);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Converts dp to pixels with DimensionUtil; the int cast drops any fraction.
     */
    private int dp(float dp) {
        return (int) DimensionUtil.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    private void showSheet(String title, String[] items, int itemColor, final ActionSheetCallbacks.ItemSelectListener<Integer> listener) {
        // Closes a sheet that is still showing before the field moves on to the new Dialog.
        dismiss();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int margin = dp(8);
        // Sets an 8dp side and bottom margin around the white blocks, with no top padding.
        root.setPadding(margin, 0, margin, margin);

        LinearLayout group = new LinearLayout(context);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setBackgroundColor(Color.WHITE);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = row(title, TIP_COLOR, 13);
            group.addView(titleView);
        }
        for (int i = 0; i < items.length; i++) {
            // A divider goes before every row except the first in the group. With a title, that
            // puts one between the title and the first item; without one, none appears above the
            // first item.
            if (group.getChildCount() > 0) {
                group.addView(divider());
            }
            TextView item = row(items[i], itemColor, 17);
            // Copied into a final local for the click listener; the listener receives the index in
            // items.
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            group.addView(item);
        }
        root.addView(group);

        TextView cancel = row("取消", ITEM_COLOR, 17);
        cancel.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 8dp gap that separates the cancel row from the item group.
        cancelParams.topMargin = margin;
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(cancel, cancelParams);

        dialog = new Dialog(context);
        // Dialog needs the window feature requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background lets only the white rows show, with the gaps between
            // them see-through.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Bottom gravity and full width place the sheet along the bottom edge of the screen.
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
        dialog.show();
    }

    /**
     * Every row is a centred TextView with 14dp padding; only the text, colour and size in sp
     * differ.
     */
    private TextView row(String text, int color, int textSizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setGravity(Gravity.CENTER);
        int padding = dp(14);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private View divider() {
        View line = new View(context);
        line.setBackgroundColor(0xFFE5E5E5);
        // The divider height is one pixel, not dp, so it stays a hairline at any density.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }
}
