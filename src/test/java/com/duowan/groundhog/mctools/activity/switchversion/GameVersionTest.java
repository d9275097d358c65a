/*
 * Robolectric tests of game package downloads and the game edition choice. DownloadGameActivity
 * must write the served package and start an install intent, and must not start one when the
 * connection ends short. DownloadController must replace a partial file when the server ignores
 * ranges. The home page's edition dialog must keep the pick across pause/resume, and the old
 * version list must install only a package whose MD5 matches. DownloadController's static instance
 * is set to null around the tests that use it, so each one builds a fresh controller.
 */
package com.duowan.groundhog.mctools.activity.switchversion;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.MainActivity;
import com.duowan.groundhog.mctools.activity.map.MapTestBase;

import localserver.LocalServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameVersionTest extends MapTestBase {

    @Test
    public void gameDownloadWritesThePackageAndOffersItsInstall() throws Exception {
        byte[] apk = "game package".getBytes(StandardCharsets.UTF_8);
        // The package is served from data at d/g/mc/c/pe, the path the short-download test's
        // socket also waits for.
        put(new File(data, "d/g/mc/c/pe"), apk);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/mcpe_netease.apk");
        file.getParentFile().mkdirs(); // a device's card has it
        DownloadGameActivity a = start(DownloadGameActivity.class);
        a.findViewById(R.id.btn_start).performClick();
        settle();
        // The whole package must land at Download/mcpe_netease.apk, and the next started activity
        // must be an install by MIME type.
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals("application/vnd.android.package-archive", shadowOf(a).getNextStartedActivity().getType());
    }

    @Test
    public void gameDownloadResumedFromAServerWithoutRangesHoldsThePackageOnce() throws Exception {
        byte[] apk = "game package".getBytes(StandardCharsets.UTF_8);
        put(new File(data, "d/g/mc/c/pe"), apk);
        // The file already holds "game", the first 4 bytes of the package. If the server sends the
        // whole body instead of a range, it must be written once, not appended after those 4
        // bytes.
        File file = put(new File(Environment.getExternalStorageDirectory(), "Download/mcpe_netease.apk"), "game".getBytes(StandardCharsets.UTF_8));
        // the screen's start button hands the file to the controller (its install step is the first case's)
        DownloadController.instance = null;
        // A listener with empty bodies is set before startDownload, as the controller is given one
        // before it starts.
        DownloadController.getInstance().setListener(new DownloadTask.DownloadListener2() {
            public void onFinished() {
            }

            public void onProgress(int downloadedBytes, int progress, String url) {
            }
        });
        DownloadController.getInstance().startDownload(file);
        settle();
        // Set to null again so the next test does not get this controller and its listener.
        DownloadController.instance = null;
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void gameDownloadCutShortIsNotOfferedForInstall() throws Exception {
        // Port 0 takes any free port, bound to loopback with a backlog of 5.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread serving = new Thread(() -> {
            try {
                // Connections are served until one asks for the package path; any other request
                // gets an empty 404, and the loop keeps accepting.
                for (boolean served = false; !served; ) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                        served = in.readLine().contains("/d/g/mc/c/pe");
                        // The request headers are read up to the blank line before the reply is
                        // written.
                        while (!in.readLine().isEmpty()) {
                        }
                        // the package is 100 bytes; the connection ends after 95 of them
                        s.getOutputStream().write(((served ? "HTTP/1.1 200 OK\r\nContent-Length: 100" : "HTTP/1.1 404 Not Found\r\nContent-Length: 0")
                                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                        // 95 zero bytes against a declared 100, then try-with-resources closes the
                        // socket.
                        s.getOutputStream().write(new byte[served ? 95 : 0]);
                    }
                }
            } catch (IOException ignored) {
            }
        });
        DownloadController.instance = null;
        File file = new File(Environment.getExternalStorageDirectory(), "Download/mcpe_netease.apk");
        file.getParentFile().mkdirs();
        DownloadGameActivity a = start(DownloadGameActivity.class);
        serving.start();
        // The property is set only around the click, and the finally block puts back
        // LocalServer.baseUrl(). Closing the server also ends the serving thread, since accept
        // throws an IOException that is ignored.
        System.setProperty(LocalServer.PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
        try {
            a.findViewById(R.id.btn_start).performClick();
            settle();
        } finally {
            System.setProperty(LocalServer.PROPERTY, LocalServer.baseUrl());
            server.close();
            DownloadController.instance = null;
        }
        // The cut-short file keeps its 95 bytes, and no install intent may be started for it.
        assertEquals(95, file.length());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void pickedEditionStaysWhenTheGamePageComesBack() throws Exception {
        for (String game : new String[]{"com.mojang.minecraftpe", "com.netease.x19"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = game;
            // Two packages are installed through the shadow package manager so that both editions
            // are offered.
            shadowOf(app().getPackageManager()).installPackage(info);
        }
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) home.get().findViewById(R.id.main_pager)).setCurrentItem(1);
        settle();
        home.get().findViewById(R.id.switch_game_layout).performClick();
        // clickOnItem(1) picks the second edition. After pause and resume, reopening the dialog
        // must have item 1 checked, not the default.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        home.pause().resume();
        settle();
        home.get().findViewById(R.id.switch_game_layout).performClick();
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
    }

    @Test
    public void versionListDownloadsTheChosenBuildAndInstallsOnlyAnIntactOne() throws Exception {
        byte[] apk = "game package".getBytes(StandardCharsets.UTF_8);
        File served = put(new File(data, "mc/mcpe-1.2.apk"), apk);
        doc("api/m/mc/v6/selbezo-config/mc-download-v4", "{\"versions\":[{\"version\":\"1.2\","
                + "\"MC_DL_URL_TITLE\":\"我的世界 1.2\",\"MC_DL_URL_TIP\":\"国际版\","
                + "\"MC_DL_URL\":\"http://pkg.gamehost.example/mc/mcpe-1.2.apk\",\"MC_DL_URL_MD5\":\"" + md5(apk) + "\"}]}");
        DownloadGameActivityOld a = start(DownloadGameActivityOld.class);
        assertTrue(shown(a).contains("国际版"));
        assertFalse(a.findViewById(R.id.error).isShown());
        row(a, "我的世界 1.2").findViewById(R.id.download_mc_box).performClick();
        settle();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data path leads to the downloaded file, which is then compared byte
        // for byte.
        File downloaded = new File(install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));

        // the package changed on the way: it is refused and removed
        assertTrue(downloaded.delete());
        // The served bytes no longer match the configured MD5, so the second download must start
        // no install, remove its file and show the incomplete-data toast.
        put(served, "tampered".getBytes(StandardCharsets.UTF_8));
        row(a, "我的世界 1.2").findViewById(R.id.download_mc_box).performClick();
        settle();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(downloaded.exists());
        assertTrue(ShadowToast.showedToast("下载的数据不完整,请重新下载或反馈给官方人员"));
    }
}
