package com.yy.udbauth;

/**
 * SDK版本号
 */
public interface Version {
    // 程序版本号, 供用户查询
    public static final String NAME = "2.6.8_1734046";

    // 工程版本号, SVN版本号
    public static final String PROJ_VER = "2.6.8";
    /**
     * Global.getSVNRev returns this value.
     */
    public static final String SVN_REV  = "1734046";
}
