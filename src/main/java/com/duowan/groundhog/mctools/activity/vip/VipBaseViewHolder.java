/*
 * Base row holder for the VIP lists; subclasses keep their views and fill them from one item of
 * type T when bind is called, with the hosting activity passed in.
 */
package com.duowan.groundhog.mctools.activity.vip;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 会员页列表的行，由 VipItemAdapter 调 bind 填数据。
 */
public abstract class VipBaseViewHolder<T> extends RecyclerView.ViewHolder {

    public VipBaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(Activity activity, T item);
}
