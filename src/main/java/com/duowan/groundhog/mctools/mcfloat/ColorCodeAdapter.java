/*
 * Builds a strip of round color swatch buttons from a fixed list and reports the tapped color's
 * ColorItem to the listener given at construction. getCount, getItem and getView all index into
 * colorItems, and each bound button's click handler captures the item at its position. Each row is
 * a LinearLayout wrapping one square Button, and recycled rows reuse that Button.
 */
package com.duowan.groundhog.mctools.mcfloat;

import com.selbezo.util.DisplayUtil;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import com.duowan.groundhog.mctools.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc   : 颜色适配器
 */

public class ColorCodeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Side length in pixels of every swatch button, fixed at construction.
     */
    private int itemSize;
    private ColorCodeAdapter.OnColorSelectedListener listener;
    /**
     * Reassigned on each getView call, so it refers to the row being bound only during that call.
     */
    private Button button;
    /**
     * List order is the adapter position and the item id. The last entry, 无, reuses the white
     * drawable and is the only one whose label is drawn as text.
     */
    public List<ColorItem> colorItems = new ArrayList<ColorItem>() {
        {
            add(new ColorItem("§4", R.drawable.dark_red_circular_button, "#BE0000"));
            add(new ColorItem("§c", R.drawable.red_circular_button, "#FE3F3F"));
            add(new ColorItem("§6", R.drawable.gold_circular_button, "#D9A334"));
            add(new ColorItem("§e", R.drawable.yellow_circular_button, "#FEFE3F"));
            add(new ColorItem("§2", R.drawable.dark_green_circular_button, "#00BE00"));
            add(new ColorItem("§a", R.drawable.green_circular_button, "#3FFE3F"));
            add(new ColorItem("§b", R.drawable.aqua_circular_button, "#3FFEFE"));
            add(new ColorItem("§3", R.drawable.dark_aqua_circular_button, "#00BEBE"));
            add(new ColorItem("§1", R.drawable.dark_blue_circular_button, "#0000BE"));
            add(new ColorItem("§9", R.drawable.blue_circular_button, "#3F3FFE"));
            add(new ColorItem("§d", R.drawable.light_purple_circular_button, "#FE3FFE"));
            add(new ColorItem("§5", R.drawable.dark_purple_circular_button, "#BE00BE"));
            add(new ColorItem("§f", R.drawable.white_circular_button, "#FFFFFF"));
            add(new ColorItem("§7", R.drawable.gray_circular_button, "#BEBEBE"));
            add(new ColorItem("§8", R.drawable.dark_gray_circular_button, "#3F3F3F"));
            add(new ColorItem("§0", R.drawable.black_circular_button, "#000000"));
            add(new ColorItem("无", R.drawable.white_circular_button, "#FFFFFF"));
        }
    };

    public ColorCodeAdapter(Context context, ColorCodeAdapter.OnColorSelectedListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        // Converts 40 density-independent units to pixels: at density 2.0 each button is 80 by 80.
        // The cast drops any fraction.
        this.itemSize = (int) (40 * DisplayUtil.getDensity());
    }

    @Override
    public int getCount() {
        // Always 17, because the list is filled only in its initializer.
        return colorItems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getColorItem(arg0);
    }

    public ColorItem getColorItem(int arg0) {
        return colorItems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position serves as the id, which stays stable because the list order never changes
        // here.
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {
        // A null convertView means no row can be recycled. The button is wrapped in a layout so it
        // keeps its fixed square size and stays centred in the cell.
        if (arg1 == null) {
            button = new Button(context);
            button.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(itemSize, itemSize);
            buttonParam.gravity = Gravity.CENTER;
            button.setLayoutParams(buttonParam);
            LinearLayout layout = new LinearLayout(context);
            layout.setGravity(Gravity.CENTER);
            layout.addView(button);
            arg1 = layout;
        } else {
            // reuse the button held by the recycled row
            button = (Button) ((LinearLayout) arg1).getChildAt(0);
        }
        final ColorItem item = getColorItem(arg0);
        // The 无 entry shows its label in black so it reads on the white background. Other swatches
        // get an empty label so a recycled button drops any earlier text.
        if(item.label.equals("无")){
            button.setText(item.label);
            button.setTextColor(context.getResources().getColor(R.color.black));
        }else{
            button.setText("");
        }
        button.setBackgroundResource(item.backgroundRes);
        // A new listener is set on every bind, so a recycled button reports the item at its
        // current position.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onColorSelected(item);
            }
        });
        return arg1;
    }

    public class ColorItem {
        public String label;
        public int backgroundRes;
        public String colorHex;

        public ColorItem(String label, int backgroundRes, String colorHex) {
            super();
            this.label = label;
            this.backgroundRes = backgroundRes;
            this.colorHex = colorHex;
        }
    }

    public interface OnColorSelectedListener {
        public void onColorSelected(ColorItem commandEntity);
    }
}
