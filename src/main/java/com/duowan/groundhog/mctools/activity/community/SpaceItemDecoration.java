/*
 * RecyclerView decoration that adds a left gap before every item except the first.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 横向图片列表的间距：除第一项外每项左边留 space 像素。
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 and NO_POSITION (-1) get no offset: with space 8 and three items the left
        // gaps are 0, 8 and 8.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = space;
        }
    }
}
