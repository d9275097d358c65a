/*
 * Mutable static start values for the game hall. They are not final, so they can be set before the
 * hall opens, and each one reads as an empty string until then.
 */
package com.melvator.boxgamenative.util;

/**
 * Values the game hall is started with (MainWebActivity.init) and the page it shows.
 */
public class Constants {
    public static String QQ_APP_ID = "";
    public static String WX_APP_ID = "";
    public static String WB_APP_KEY = "";
    /** Package name of the box app that opened the hall. */
    public static String BOX_APP_ID = "";
    /** Session token of the signed-in user, handed to the page and the games. */
    public static String LOGIN_TOKEN = "";
    /** The hall's H5 page. */
    public static String WEB_URL = "";
}
