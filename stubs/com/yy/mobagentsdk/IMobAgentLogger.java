// Stand-in for the YY MobAgent transport SDK (not served): log sink.
package com.yy.mobagentsdk;

public interface IMobAgentLogger {
    void log(int level, byte[] message);
}
