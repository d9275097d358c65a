/*
 * Runs ApkDownloadTask against a host activity, with the update info built by info(). The task
 * fetches the apk from the served path and writes it to download/ on external storage. It then
 * stores the version name and code in setting_updateapkinfo and starts an install intent on the
 * host. With no download URL, it must stop at a toast, start nothing and store no record.
 */
package com.selbezo.core.update;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;

import com.duowan.groundhog.mctools.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 62: the app's self-update. Nothing in the tree starts it; its public entry is ApkDownloadTask
 * (which drives ApkUpdateHelper): download the new apk, keep the update record, open the installer.
 */
public class ApkUpdateTest extends AppTest {

    @Test
    public void updateDownloadsTheApkKeepsTheRecordAndOpensTheInstaller() throws Exception {
        // The served body for the download path; the saved file is later compared with it exactly.
        raw("app/mctools-5.2.apk", "new apk bytes");
        Activity host = Robolectric.setupActivity(Activity.class);
        new ApkDownloadTask(host, info("http://apps.example/app/mctools-5.2.apk")).execute();
        settle();
        // The saved file sits under download/ in external storage, under the apk name.
        File apk = new File(Environment.getExternalStorageDirectory(), "download/mctools-5.2.apk");
        assertEquals("new apk bytes", new String(Files.readAllBytes(apk.toPath())));
        SharedPreferences record = app().getSharedPreferences("setting_updateapkinfo", 0);
        assertEquals("5.2", record.getString("apkversion", null));
        // 520 is the code set through setAplVerCode in info().
        assertEquals(520, record.getInt("apkvercode", 0));
        Intent install = shadowOf(host).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer intent must carry the package-archive type and point directly at the saved
        // file's path.
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void updateWithoutADownloadLinkTellsTheUserAndInstallsNothing() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        new ApkDownloadTask(host, info(null)).execute();
        settle();
        // A null URL must end in this toast.
        assertEquals("连接服务器失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivity());
        // No record is kept when nothing was downloaded.
        assertNull(app().getSharedPreferences("setting_updateapkinfo", 0).getString("apkversion", null));
    }

    private static UpdateApkInfo info(String url) {
        UpdateApkInfo info = new UpdateApkInfo();
        info.setApkName("mctools-5.2.apk");
        info.setApkVersion("5.2");
        info.setAplVerCode(520);
        info.setApkDownloadUrl(url);
        return info;
    }
}
