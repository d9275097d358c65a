/*
 * Holds the one uploader and the user id shared by all reports, and turns each event into a
 * parameter set for the uploader.
 */
package com.dallevex.statistics;

import android.content.Context;

import com.dallevex.statistics.report.ClientInfo;
import com.dallevex.statistics.report.ReportParams;
import com.dallevex.statistics.report.ReportUploader;

import java.util.Map;

/**
 * Statistics entry: init starts the uploader, setUserId(uid) records the signed-in user for the
 * reports, onEvent reports one event of that user.
 */
public class StatisticsAgent {
    /**
     * Static and shared, so setUserId affects every later onEvent.
     */
    private static final ClientInfo clientInfo = new ClientInfo((String) null);
    private static ReportUploader uploader;

    public static void init(Context context, String endpoint) {
        uploader = new ReportUploader(context, endpoint);
    }

    public static void setUserId(Long userId) {
        // Stored as text: 42 becomes "42", and null clears it.
        clientInfo.setUserId(userId == null ? null : String.valueOf(userId));
    }

    /**
     * extra is a label or a map of values, as StatisticsUtil.onEvent takes it.
     */
    @SuppressWarnings("unchecked")
    public static void onEvent(String eventId, Object extra) {
        if (uploader == null) {
            // Events sent before init are dropped, not queued.
            return;
        }
        ReportParams params = new ReportParams();
        params.put("event", eventId);
        params.put("uid", clientInfo.getUserId());
        // A map's entries go in as their own parameters; any other non-null value becomes label,
        // so 5 is sent as "5".
        if (extra instanceof Map) {
            for (Map.Entry<String, String> e : ((Map<String, String>) extra).entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        } else if (extra != null) {
            params.put("label", String.valueOf(extra));
        }
        uploader.report(params);
    }
}
