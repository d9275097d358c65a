/*
 * Immutable rule held in WhitelistManager's list. matches first rejects a differing SDK version
 * unless the rule's version is -1. It then compares the board, or the device when no board is set,
 * ignoring case.
 */
package com.norratia.android.devicewhitelist;

/**
 * One whitelist or blacklist rule for a board or a device; sdkVersion -1 means any version.
 */
final class WhitelistEntry {
    final String board;
    final String device;
    final int sdkVersion;
    final boolean white;

    WhitelistEntry(String board, String device, int sdkVersion, boolean white) {
        this.board = board;
        this.device = device;
        this.sdkVersion = sdkVersion;
        this.white = white;
    }

    boolean matches(String board, String device, int sdkVersion) {
        if (this.sdkVersion != -1 && this.sdkVersion != sdkVersion) {
            return false;
        }
        // A set board decides alone and the device is not looked at; an entry with neither board
        // nor device matches nothing.
        if (this.board != null) {
            return this.board.equalsIgnoreCase(board);
        }
        return this.device != null && this.device.equalsIgnoreCase(device);
    }
}
