/*
 * Holds one emoticon group's layout and paging data as public fields, with no behaviour of its
 * own.
 */
package com.duowan.groundhog.mctools.activity.emoticon;

import android.text.Spanned;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一组表情，按 columns x rows 分页；hints 为各页锁定时显示的解锁提示。
 */
public class EmoticonGroup {

    public int id;

    public String name;

    /** 组图标 */
    public int iconRes;

    /** 表情文本名前缀，如 "mc_" */
    public String prefix;

    /**
     * columns times rows is how many emoticons fit on one page, for example 7 x 3 = 21.
     */
    public int columns;

    public int rows;

    public int itemWidth;

    public int itemHeight;

    /** 页数 */
    public int pageCount;

    /** 当前显示的是本组第几页 */
    public int showingPageIndex;

    /**
     * One inner list per page; its index is the same page index used by showingPageIndex and as
     * the key in hints.
     */
    public List<List<Emoticon>> pages;

    /** 页下标 -> 解锁提示 */
    public Map<Integer, Spanned> hints = new HashMap<Integer, Spanned>();
}
