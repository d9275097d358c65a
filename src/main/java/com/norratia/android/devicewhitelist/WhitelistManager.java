/*
 * Ordered list of WhitelistEntry rules, where each whitelist or blacklist method appends one
 * entry. Board rules carry a null device, device rules a null board, and -1 stands for any SDK
 * version. findMatchingEntry walks the list from the end against Norratia.getBoard(),
 * Norratia.getDevice() and Build.VERSION.SDK_INT. The order of the add calls therefore decides
 * conflicts.
 */
package com.norratia.android.devicewhitelist;

import android.os.Build;

import com.norratia.android.Norratia;

import java.util.ArrayList;
import java.util.List;

/**
 * The board and device rules added through DeviceWhitelist. The rule added last wins when
 * several match.
 */
final class WhitelistManager {
    private final List<WhitelistEntry> entries = new ArrayList<WhitelistEntry>();

    void whitelistBoard(String board) {
        entries.add(new WhitelistEntry(board, null, -1, true));
    }

    void whitelistBoardOnVersion(String board, int sdkVersion) {
        entries.add(new WhitelistEntry(board, null, sdkVersion, true));
    }

    void blacklistBoard(String board) {
        entries.add(new WhitelistEntry(board, null, -1, false));
    }

    void blacklistBoardOnVersion(String board, int sdkVersion) {
        entries.add(new WhitelistEntry(board, null, sdkVersion, false));
    }

    void whitelistDevice(String device) {
        entries.add(new WhitelistEntry(null, device, -1, true));
    }

    void whitelistDeviceOnVersion(String device, int sdkVersion) {
        entries.add(new WhitelistEntry(null, device, sdkVersion, true));
    }

    void blacklistDevice(String device) {
        entries.add(new WhitelistEntry(null, device, -1, false));
    }

    void blacklistDeviceOnVersion(String device, int sdkVersion) {
        entries.add(new WhitelistEntry(null, device, sdkVersion, false));
    }

    /**
     * With blacklist by default every unlisted device is refused anyway, so the blacklist rules
     * added so far are dropped; whitelist rules stay.
     */
    void enableBlacklistByDefault() {
        // The loop walks backwards so that removing index i does not shift entries still to be
        // visited; a forward loop would skip the entry after each removal.
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (!entries.get(i).white) {
                entries.remove(i);
            }
        }
    }

    /**
     * The last rule matching this board or device on this SDK version, or null.
     */
    WhitelistEntry findMatchingEntry() {
        String board = Norratia.getBoard();
        String device = Norratia.getDevice();
        // Scanning from the end returns the latest-added match. For example, blacklistBoard(b)
        // followed by whitelistBoardOnVersion(b, 19) leaves SDK 19 whitelisted and every other
        // version blacklisted.
        for (int i = entries.size() - 1; i >= 0; i--) {
            WhitelistEntry entry = entries.get(i);
            if (entry.matches(board, device, Build.VERSION.SDK_INT)) {
                return entry;
            }
        }
        return null;
    }
}
