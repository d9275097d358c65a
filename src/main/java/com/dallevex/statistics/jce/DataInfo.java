/*
 * JCE struct for one report record: a string map written and read under tag 0.
 */
package com.dallevex.statistics.jce;

import com.duowan.taf.jce.JceInputStream;
import com.duowan.taf.jce.JceOutputStream;
import com.duowan.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

/**
 * One report record: its key/value pairs (JCE tag 0).
 */
public class DataInfo extends JceStruct {
    /**
     * Passed to is.read in readFrom as the sample of the map type to decode at tag 0.
     */
    private static Map<String, String> cache_data;

    static {
        cache_data = new HashMap<String, String>();
        cache_data.put("", "");
    }

    public Map<String, String> data = new HashMap<String, String>();

    public DataInfo() {
    }

    public DataInfo(Map<String, String> data) {
        // Keeps the given map itself, so later changes to it show in the record.
        this.data = data;
    }

    @Override
    public void writeTo(JceOutputStream os) {
        os.write(data, 0);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream is) {
        // Tag 0 is read as required.
        data = is.read(cache_data, 0, true);
    }
}
