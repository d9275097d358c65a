/*
 * Checks the online server screens against answers registered on the local server. It covers the
 * game hall list and its download of the online app, a category list leading to a server detail
 * that starts the installed online app, and the keyword search. The tall screen qualifier gives
 * the lists room to lay out their rows, so children exist to click and read.
 */
package com.duowan.groundhog.mctools.activity.online.net;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.widget.ListView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.selbezo.app.widget.pulltorefresh.PullToRefreshListView;
import com.selbezo.model.Constant;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 53: the online server hall, a server of a category, its detail and the online app it opens. */
@Config(qualifiers = "w400dp-h3000dp")
public class OnlineJobsTest extends AppTest {

    @Test
    public void hallListsGamesAndDirectDownloadFetchesTheOnlineApp() throws Exception {
        raw("api/game/list", "{games:[{name:'Sky Castle',creatorName:'Ann',curPlayers:3,maxPlayers:10,gameVerNoV:'1.1'},"
                + "{name:'Lava Run',creatorName:'Bob',curPlayers:0,maxPlayers:4,gameVerNoV:'1.2'}]}");
        raw("api/game/download", "{url:'http://dl.example/mconline.apk',md5:'abc'}");
        NetHallActivity hall = start(NetHallActivity.class);
        String s = shown(hall);
        // Players show as current/max, so curPlayers 3 and maxPlayers 10 read 3/10 and 0 of 4
        // reads 0/4.
        assertTrue(s, s.contains("Sky Castle") && s.contains("Ann") && s.contains("3/10") && s.contains("Lava Run") && s.contains("0/4"));
        ListView list = ((PullToRefreshListView) hall.findViewById(R.id.list)).getrefreshableView();
        // The first game row sits after any header views, so its adapter position equals the
        // header count.
        int pos = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        // Tapping a game asks before downloading; the positive button starts the download.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The download answer is kept in Constant; the queued download is expected at the local
        // server's base with the same file name, not at dl.example.
        assertEquals("http://dl.example/mconline.apk", Constant.selbeZoOnlineDownloadUrl);
        assertEquals("abc", Constant.selbeZoOnlineMD5);
        Cursor download = ((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(download.moveToFirst());
        assertEquals(LocalServer.baseUrl() + "/mconline.apk", download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
    }

    @Test
    public void detailShowsTheServerAndStartsItInTheOnlineApp() throws Exception {
        raw("api/server/12", "{code:200,result:{id:'12',name:'Sky Castle',description:'Floating islands',gameVer:'1.1,1.2',"
                + "qq:'5566',online:1,curPlayerCnt:3,maxPlayerCnt:10}}");
        // The list gives Lava Run first and Sky Castle second, so child 1 is the row for id 12.
        raw("api/server/list", "{code:200,result:{servers:[{id:'13',name:'Lava Run',gameVer:'1.2',curPlayerCnt:0,maxPlayerCnt:4},"
                + "{id:'12',name:'Sky Castle',gameVer:'1.1',curPlayerCnt:3,maxPlayerCnt:10}]}}");
        NetSearchListActivity category = start(NetSearchListActivity.class, "title", "生存");
        ListView list = (ListView) category.findViewById(R.id.list);
        list.getChildAt(1).performClick();
        NetServerDetailActivity detail = (NetServerDetailActivity) next(category);
        String s = shown(detail);
        // gameVer "1.1,1.2" is shown split as "1.1 | 1.2".
        assertTrue(s, s.contains("Sky Castle") && s.contains("Floating islands") && s.contains("1.1 | 1.2")
                && s.contains("5566") && s.contains("3/10"));
        PackageInfo online = new PackageInfo();
        online.packageName = "com.duowan.selbezo.mconline";
        // With the online app package installed, the action button starts its StartActivity; the
        // string id "12" arrives as the int extra server_detail.
        shadowOf(app().getPackageManager()).installPackage(online);
        detail.findViewById(R.id.action).performClick();
        Intent open = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.duowan.selbezo.mconline.ui.StartActivity", open.getComponent().getClassName());
        assertEquals(12, open.getIntExtra("server_detail", 0));
    }

    @Test
    public void searchListShowsOnlyTheServersMatchingTheKeyword() throws Exception {
        raw("api/server/list", "{code:200,result:{servers:[{id:'13',name:'Lava Run',gameVer:'1.2',curPlayerCnt:0,maxPlayerCnt:4},"
                + "{id:'12',name:'Sky Castle',gameVer:'1.1',curPlayerCnt:3,maxPlayerCnt:10}]}}");
        // searchContent "Sky" filters the category answer, so only the matching name stays.
        String s = shown(start(NetSearchListActivity.class, "title", "搜索", "searchContent", "Sky"));
        assertTrue(s, s.contains("Sky Castle") && !s.contains("Lava Run"));
    }
}
