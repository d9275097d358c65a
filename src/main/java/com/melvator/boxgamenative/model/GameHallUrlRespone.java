/*
 * Plain holder that the JSON reply is mapped onto; its field names match the reply's keys.
 */
package com.melvator.boxgamenative.model;

import java.util.Map;

/**
 * Reply of getH5Url: {"code":200,"data":{"h5Url":"..."}}.
 */
public class GameHallUrlRespone {
    public int code;
    public Map<String, String> data;
}
