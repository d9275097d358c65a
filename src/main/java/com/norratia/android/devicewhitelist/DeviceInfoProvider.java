/*
 * Locates an optional JSON file named .dconfig under MediaUtils.getNorratiaDir().
 * hasDeviceInfoOverride tests that it exists as a regular file. getDeviceInfoOverride reads that
 * file as text and parses it with Gson into a DeviceInfoBuilderModel.
 */
package com.norratia.android.devicewhitelist;

import app.media.util.MediaUtils;

import com.google.gson.Gson;
import com.norratia.android.server.model.sdk.DeviceInfoBuilderModel;

import java.io.File;
import java.io.FileInputStream;

/**
 * Device settings given as a JSON file (.dconfig in the Norratia directory), e.g. by a test or
 * support build, in the DeviceInfoBuilderModel format.
 */
final class DeviceInfoProvider {
    private static File overrideFile() {
        return new File(MediaUtils.getNorratiaDir() + "/.dconfig");
    }

    static boolean hasDeviceInfoOverride() {
        return overrideFile().isFile();
    }

    /**
     * Null when the file cannot be read or parsed.
     */
    static DeviceInfoBuilderModel getDeviceInfoOverride() {
        try {
            FileInputStream in = new FileInputStream(overrideFile());
            try {
                return new Gson().fromJson(MediaUtils.readStreamAsString(in), DeviceInfoBuilderModel.class);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
