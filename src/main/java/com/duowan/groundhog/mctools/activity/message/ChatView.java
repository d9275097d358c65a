package com.duowan.groundhog.mctools.activity.message;

import android.content.Context;
import android.view.View;

/**
 * 消息列表界面，供 MessagePresenter 控制加载/断网视图、刷新和删除条目。
 */
public interface ChatView {

    View findView(int id);

    Context getContext();

    /** 重新加载列表 */
    void refresh();

    /** 删除列表中 position 处的条目 */
    void deleteItem(int position);
}
