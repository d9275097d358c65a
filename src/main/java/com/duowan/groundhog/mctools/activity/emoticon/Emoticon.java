package com.duowan.groundhog.mctools.activity.emoticon;

/**
 * 一个表情：图片资源与它在文本里的名字（"[组名_表情名]"）；name 为空的是占位格子。
 */
public class Emoticon {

    /** drawable 资源 id */
    public int resId;

    /** drawable 资源名 */
    public String resName;

    /** 表情名 */
    public String name;
}
