package com.dallevex.statistics;

import com.dallevex.statistics.report.ClientInfo;

/**
 * Statistics entry under the short name its callers use: a(uid) records the signed-in user for the
 * reports.
 */
public class b_2 {
    private static final ClientInfo clientInfo = new ClientInfo((String) null);

    public static void a(Long userId) {
        clientInfo.setUserId(userId == null ? null : String.valueOf(userId));
    }
}
