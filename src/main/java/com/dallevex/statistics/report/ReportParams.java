/*
 * Collects the string key/value pairs for one report in a key-sorted TreeMap. The map is seeded
 * with a random uuid and the creation time in seconds. The typed puts convert values to strings,
 * and put rejects empty keys and passes values through ParamUtil.safeString.
 */
package com.dallevex.statistics.report;

import com.dallevex.statistics.log.LogHelper2;
import com.dallevex.statistics.scheduler.ParamUtil;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class ReportParams {

    private TreeMap<String, String> values = new TreeMap<String, String>();
    private UUID uuid;

    public ReportParams() {
        uuid = UUID.randomUUID();
        values.put("uuid", uuid.toString());
        // cutc is epoch seconds from integer division: 1700000000123 ms / 1000 gives "1700000000".
        values.put("cutc", String.valueOf(System.currentTimeMillis() / 1000));
    }

    public String putInt(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public String putLong(String key, long value) {
        return put(key, String.valueOf(value));
    }

    public String get(String key) {
        return values.get(key);
    }

    public void putAll(Map<String, String> data) {
        // A null or empty map is ignored. Otherwise entries from data overwrite existing keys,
        // including uuid and cutc.
        if (data != null && data.size() > 0) {
            values.putAll(data);
        }
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /**
     * Returns the previous value for the key, or null. For an empty key it logs an error, stores
     * nothing and returns null.
     */
    public String put(String key, String value) {
        if (ParamUtil.isEmpty(key)) {
            LogHelper2.error(ReportParams.class, "key is invalid for value %s", value);
            return null;
        }

        String safeValue = ParamUtil.safeString(value);
        return values.put(key, safeValue);
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter these params.
     */
    public TreeMap<String, String> getValues() {
        return values;
    }

}
