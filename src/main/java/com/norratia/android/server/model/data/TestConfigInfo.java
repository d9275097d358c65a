/*
 * Every value starts at zero or false, the state of a device where nothing is recorded yet.
 */
package com.norratia.android.server.model.data;

/**
 * Contents of the .tconfig file: whether SDK init was started and completed on this device and
 * whether the one-time test message was sent.
 */
public class TestConfigInfo {
    public int initStarted = 0;
    public int initCompleted = 0;
    public boolean messageSent = false;
}
