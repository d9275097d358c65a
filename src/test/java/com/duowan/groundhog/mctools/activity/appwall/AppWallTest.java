/*
 * Checks the app wall against served documents. Rows show each app's name, size and description;
 * an installed package gets the start label and the others the download label; a download click
 * queues a system download. It also checks that the web-based wall loads its page from the local
 * server, and that a missing listing shows a failure toast.
 */
package com.duowan.groundhog.mctools.activity.appwall;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 54: the app wall lists recommended apps, starts installed ones and downloads the others. */
@Config(qualifiers = "w400dp-h3000dp")
public class AppWallTest extends AppTest {

    @Test
    public void wallListsAppsAndDownloadsOne() throws Exception {
        // The document uses unquoted keys and single quotes, lenient JSON that the app's reader
        // has to accept for the rows to appear.
        doc("api/m/mc/v6/ads/4", "{code:200,result:{page:{pageCount:1},data:["
                + "{id:7,code:'com.example.craft',name:'Craft Pal',mcDesc:'Build faster',size:'5M',orgUrl:'http://apps.example/craft.apk'},"
                + "{id:8,code:'com.example.chat',name:'Chat Pal',mcDesc:'Talk',size:'2M',orgUrl:'http://apps.example/chat.apk'}]}}");
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.example.chat";
        // Registering com.example.chat as installed is what makes its row offer start instead of
        // download.
        shadowOf(app().getPackageManager()).installPackage(chat);
        AppWallActivity wall = start(AppWallActivity.class);
        String s = shown(wall);
        assertTrue(s, s.contains("Craft Pal\n5M\nBuild faster") && s.contains("Chat Pal\n2M\nTalk"));
        ListView list = (ListView) wall.findViewById(R.id.app_list);
        // Rows are indexed after any header views, and the class's 3000dp-tall screen keeps both
        // rows laid out as list children.
        View craft = list.getChildAt(list.getHeaderViewsCount());
        View chatRow = list.getChildAt(list.getHeaderViewsCount() + 1);
        assertEquals("启动", shown(chatRow, R.id.start_or_downlaod_btn));
        assertEquals("下载", shown(craft, R.id.start_or_downlaod_btn));
        craft.findViewById(R.id.start_or_downlaod_btn).performClick();
        settle();
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        // The download must point at the local server's base with the file name, not at the host
        // in the document, and carry the app's id 7 as its description.
        assertEquals(LocalServer.baseUrl() + "/craft.apk", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("7", c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION)));
        assertTrue(shown(wall), shown(wall).contains("下载中0%"));

        AliAppWallActivity ali = start(AliAppWallActivity.class);
        String page = shadowOf((WebView) ((ViewGroup) ali.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(LocalServer.baseUrl() + "/app/double11.html?"));
    }

    @Test
    public void wallServerFailureIsReported() throws Exception {
        // Nothing is written for the wall's path, so its request fails and the failure toast is
        // expected.
        start(AppWallActivity.class);
        assertEquals("获取数据失败", ShadowToast.getTextOfLatestToast());
    }

    private static String shown(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}
