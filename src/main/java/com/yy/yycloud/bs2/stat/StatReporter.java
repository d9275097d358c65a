/*
 * Sends statistics records to a single HdReport API instance that the static initializer sets up
 * once, with the library's logging and report timer turned off. Each report overload pairs its
 * record type with an action name and calls doReport. doReport does nothing when ConfigStatistic
 * reports are off. Otherwise it copies the record's declared fields by reflection into a
 * StatisContent under lowercased names, then adds app, network, platform and SDK version entries
 * before handing everything to the API. Any exception inside doReport is printed and logged rather
 * than passed to the caller.
 */
package com.yy.yycloud.bs2.stat;

import com.yy.hdreportsdk.api.HdReportMgr;
import com.yy.hdreportsdk.defs.StatisConfig;
import com.yy.hdreportsdk.defs.StatisContent;
import com.yy.hdreportsdk.defs.interf.IHdReportApi;
import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.conf.ConfigStatistic;
import com.yy.yycloud.bs2.stat.model.BS2ClientStat;
import com.yy.yycloud.bs2.stat.model.RequestStat;
import com.yy.yycloud.bs2.stat.model.TxUploadStat;
import com.yy.yycloud.bs2.utility.Logger;

import java.lang.reflect.Field;

public class StatReporter {
    private static Logger log = Logger.getLogger(StatReporter.class);

    private static IHdReportApi hdReportApi;
    static {
        HdReportMgr.setLogOn(false);
        hdReportApi = HdReportMgr.getHdReportApi("YOUR_HDREPORT_APP_KEY");

        StatisConfig config = hdReportApi.getStatisConfig();
        config.setOpenReportTimer(false);
        hdReportApi.init(config);
    }

    public static void report(RequestStat requestStat) {
        doReport(requestStat, "bs2requeststat");
    }

    public static void report(BS2ClientStat bs2ClientStat) {
        doReport(bs2ClientStat, "bs2client");
    }

    public static void report(TxUploadStat txUploadStat) { doReport(txUploadStat, "bs2txupload"); }


    private static void doReport(Object stat, String act) {
        try {

            if(!ConfigStatistic.isReportOn()) {
                return;
            }

            Class cls = stat.getClass();

            StatisContent content = new StatisContent();

            String logText ="";
            // getDeclaredFields returns only the record class's own fields, static ones included
            // but inherited ones left out. setAccessible lets private fields be read.
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                String value = null;
                // A null field makes toString throw NullPointerException, which is swallowed. The
                // entry is then put with a null value and logged as "name = null".
                try {
                    value = field.get(stat).toString();
                } catch (java.lang.NullPointerException e){}

                logText += String.format("%s = %s\n", field.getName().toLowerCase(), value);
                // A field named fileSize, for example, is sent under the key "filesize".
                content.put(field.getName().toLowerCase(), value);
            }

            log.debug("do report, stat act: %s, content: %s", act, logText);
            log.debug("app info, appid :%s , appversion :%s , deviceid :%s , network :%d",
                    ConfigAppInfo.getAppId(), ConfigAppInfo.getAppVersion(),
                    ConfigAppInfo.getDeviceId(), ConfigAppInfo.getNetworkType());

            content.put("appid", ConfigAppInfo.getAppId());
            content.put("appversion", ConfigAppInfo.getAppVersion());
            content.put("deviceid", ConfigAppInfo.getDeviceId());

            // The network entry is added only when a network type is known, and it is sent as a
            // primitive int.
            if (ConfigAppInfo.getNetworkType() != null) {
                content.put("network", ConfigAppInfo.getNetworkType().intValue());
            }

            boolean isAndroid = System.getProperties().getProperty("java.vendor.url").equals("http://www.android.com/");

            String sysVersion = null;
            // The platform code is 0 on Android and 1 on any other JVM.
            int platformType = 0;
            if (isAndroid) {
                platformType = 0;
                try {
                    // Build.VERSION.RELEASE is read by reflection, so this class needs no Android
                    // classes at compile time. If the lookup fails, sysver is sent as null and the
                    // report still goes out.
                    Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                    Field field = versionClass.getDeclaredField("RELEASE");
                    sysVersion = "android:" + field.get(null).toString();
                }
                catch (Exception e) {
                    sysVersion = null;
                    log.warn("get android version failed, exception: %s", e.toString());
                }
            }
            else {
                platformType = 1;
                // Joins the OS name and version with a colon, in the form osname:osversion.
                sysVersion = System.getProperties().getProperty("os.name") + ":" + System.getProperties().getProperty("os.version");
            }

            log.debug("sys info, platform: %d, sysver: %s , sdkversion: %s", platformType, sysVersion, "1.1.6");

            content.put("platform", platformType);
            content.put("sysver", sysVersion);
            // The same literal SDK version is written to the debug log above, so the two must be
            // changed together.
            content.put("bs2sdkver", "1.1.6");

            hdReportApi.report(act, content);

        } catch (Exception e) {
            e.printStackTrace();
            log.warn("report stat failed, stat act: %s, exception: %s", act, e.toString());
        }

    }

}
