package com.dallevex.statistics.report;

import android.os.Looper;

import com.duowan.groundhog.mctools.AppTest;
import com.selbezo.util.StatisticsUtil;

import org.junit.Test;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statistics uploader that MyApplication starts: events reach stat/report. */
public class ReportUploaderTest extends AppTest {

    @Test
    public void eventAfterTwoQuietMinutesIsSentAtTheNextFlush() throws Exception {
        pass(120);
        StatisticsUtil.onEvent(app(), "quiet_event", "after a while");
        pass(8);
        for (int i = 0; i < 50 && !posted("stat/report").contains("quiet_event"); i++) {
            Thread.sleep(100);
        }
        String report = posted("stat/report");
        assertTrue(report, report.contains("quiet_event"));
    }

    /** Lets the uploader's clock run on by that many seconds, two at a time. */
    private static void pass(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds; i += 2) {
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
    }
}
