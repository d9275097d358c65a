/*
 * Holds only a listener type through which a title bar arrow reports expanding and collapsing.
 */
package com.duowan.groundhog.mctools.activity;

/**
 * 标题栏下拉箭头切换资源类型菜单的回调。
 */
public class ResourceSwitcher {

    public interface OnToggleListener {
        /** 箭头展开，显示菜单 */
        void onExpand();

        /** 箭头收起，隐藏菜单 */
        void onCollapse();
    }
}
