/*
 * Opens the app's web screens over the local server and drives them through the mctools JavaScript
 * bridge, the WebView client callbacks and click handlers. Cases register page bodies with raw and
 * JSON replies with doc, then start an activity with extras. They inspect the WebView's last
 * loaded URL, started intents and toasts. The private js helper finds the bridge object by name
 * and invokes one of its String-argument methods by reflection, as a page script would; userOf
 * turns a token handed to a page back into a user id. The video export folder choice and the video
 * manager with a removable volume are covered too.
 */
package com.duowan.groundhog.mctools.activity.web;

import android.content.DialogInterface;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.baiduvideo.VideoReadyHandler;
import com.duowan.groundhog.mctools.activity.comment.CommentActivity;
import com.duowan.groundhog.mctools.activity.login.LoginActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.GuideMeActivity;
import com.duowan.groundhog.mctools.activity.mycontribute.ShowAllTopicActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoExportActivity;
import com.duowan.groundhog.mctools.activity.web.service.VideoManagerActivity;
import com.duowan.groundhog.mctools.activity.webview.McWebViewActivity;
import com.duowan.groundhog.mctools.share.SharePlaformActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selbezo.app.util.AppUtil;
import com.selbezo.model.entity.JsToJavaResponse;
import com.selbezo.model.entity.ShareEntity;
import com.selbezo.util.PreferenceHolder;
import com.selbezo.util.XorCipher;
import com.selbezo.util.XorTextUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localserver.LocalServer;

import static com.duowan.groundhog.mctools.activity.UserActions.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 60: web pages with the app's JS bridge: online help, articles with favourites, plain pages. */
public class WebPagesTest extends AppTest {

    @Test
    public void helpPageGetsTheDeviceReportAndCanBeShared() throws Exception {
        // The page is requested with a ?t= suffix appended, so only the prefix is compared.
        String page = LocalServer.baseUrl() + "/help/index.html";
        raw("help/index.html", "<html><body>Online help</body></html>");
        // The IP lookup path is keyed by the device's unique id; its reply supplies province, city
        // and ISP.
        doc("api/m/mc/v6/ip/" + AppUtil.getUniqueId(app()) + "/query_cache.html",
                "{code:200,result:{province:'广东',city:'深圳',isp:'电信'}}");
        WebNormalActivity help = start(WebNormalActivity.class, "url", page, "title", "在线客服", "fromHelp", true);
        WebView web = (WebView) help.findViewById(R.id.web);
        String loaded = shadowOf(web).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(page + "?t="));
        // Robolectric's WebView runs no page, so the finished callback is fired by hand; that is
        // what makes the screen send the report.
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded);
        settle();
        String report = shadowOf(web).getLastLoadedUrl();
        // Province, city and ISP reach callFromJava concatenated without separators, as one quoted
        // string.
        assertTrue(report, report.startsWith("javascript:callFromJava(") && report.contains("\"广东深圳电信\""));

        // The page hands over share info through the bridge; after that the title-bar icon opens
        // the share screen with it.
        js(web, "actionShareEntity", "{shareInfo:{title:'Help',descn:'Ask us',shareUrl:'http://share.example/help'}}");
        settle();
        help.findViewById(R.id.right_icon_linearlayout).performClick();
        Intent share = shadowOf(help).getNextStartedActivity();
        assertEquals(SharePlaformActivity.class.getName(), share.getComponent().getClassName());
        ShareEntity entity = (ShareEntity) share.getSerializableExtra("ShareEntity");
        assertEquals("Help", entity.getTitle());
        // The page's shareUrl is carried as the entity's tagUrl.
        assertEquals("http://share.example/help", entity.getTagUrl());
    }

    @Test
    public void articleIsAddedToAndRemovedFromFavourites() throws Exception {
        signIn(1, "Ann");
        String api = "api/m/mc/v6/userStore/";
        // checkUserStore answers when the article opens; add and delete answer each toggle.
        doc(api + "checkUserStore_json", "{code:200}");
        doc(api + "add", "{code:200}");
        doc(api + "delete", "{code:200}");
        raw("box/article/app/77.html", "<html><body>Article</body></html>");
        WebDirectionsActivity article = start(WebDirectionsActivity.class,
                "url", LocalServer.baseUrl() + "/box/article/app/77.html", "objectId", "77", "news", true);
        // The same favourite_layout toggles: the first click adds, the second removes.
        article.findViewById(R.id.favorite_layout).performClick();
        settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        String added = posted(api + "add");
        // ot=2 is sent with oid, the objectId extra 77 given to the screen.
        assertTrue(added, added.contains("ot=2") && added.contains("oid=77"));
        article.findViewById(R.id.favorite_layout).performClick();
        settle();
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(posted(api + "delete").contains("oid=77"));
    }

    @Test
    public void liveVideoFetchesItsPlayerPluginFromTheServer() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Builds a zip holding the two player libraries, to be served as the plugin download.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String lib : new String[]{"libcyberplayer.so", "libcyberplayer-core.so"}) {
                out.putNextEntry(new ZipEntry(lib));
                // One byte per entry is enough, since only the presence of the unpacked files is
                // checked.
                out.write(1);
            }
        }
        new File(data, "cyberplayer").mkdirs();
        // Written where the plugin download is expected to fetch it from, under data.
        Files.write(new File(data, "cyberplayer/cyberplayer_libs.zip").toPath(), zip.toByteArray());
        WebDirectionsActivity article = start(WebDirectionsActivity.class, "url", LocalServer.baseUrl() + "/box/article/app/78.html", "objectId", "78");
        // A zhibo item with a stream src raises a dialog offering to download the player plugin.
        js((WebView) article.findViewById(R.id.web), "clickContent", "{type:'zhibo',src:'http://live.example/78.m3u8'}");
        settle();
        // Confirming starts the download; the libraries must then be unpacked into
        // VideoReadyHandler.libsDirectory.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("播放组件下载成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(VideoReadyHandler.libsDirectory, "libcyberplayer-core.so").isFile());
    }

    @Test
    public void articleOpensTheTopicListItLinks() throws Exception {
        String topics = LocalServer.baseUrl() + "/box/topics.html";
        WebDirectionsActivity article = start(WebDirectionsActivity.class, "url", LocalServer.baseUrl() + "/box/article/app/78.html", "objectId", "78");
        // An activity-type item opens the topic list screen, which must load the same src in its
        // web_view.
        js((WebView) article.findViewById(R.id.web), "clickContent", "{type:'activity',src:'" + topics + "',text:'全部专题'}");
        settle();
        Activity list = next(article);
        assertTrue(list instanceof ShowAllTopicActivity);
        assertEquals(topics, shadowOf((WebView) list.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void plainPageAsksForLoginThroughTheBridge() throws Exception {
        String page = LocalServer.baseUrl() + "/event.html";
        McWebViewActivity event = start(McWebViewActivity.class, "url", page);
        WebView web = (WebView) event.findViewById(R.id.web_view);
        // With no user signed in, getUserInfo returns null.
        assertEquals(null, js(web, "getUserInfo"));
        js(web, "login");
        Intent login = shadowOf(event).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is told through the from extra that an H5 page asked for it.
        assertEquals("H5", login.getStringExtra("from"));
    }

    @Test
    public void signedInPagesReceiveTheUsersToken() throws Exception {
        signIn(7, "Ann");
        GuideMeActivity guide = start(GuideMeActivity.class);
        // click_look starts WebNormalActivity; that intent is built into a live activity so the
        // page it loads can be followed.
        guide.findViewById(R.id.click_look).performClick();
        WebNormalActivity rules = Robolectric.buildActivity(WebNormalActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        WebView web = (WebView) rules.findViewById(R.id.web);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(LocalServer.baseUrl() + "/box/article/app/72949.html", page);
        // Once loading finishes, the page receives the user's token through onResume.
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        String resumed = shadowOf(web).getLastLoadedUrl();
        assertTrue(resumed, resumed.startsWith("javascript:onResume(\""));
        // The substring drops the onResume(" prefix and the final two characters, the closing
        // quote and parenthesis, leaving the bare token.
        assertEquals("7", userOf(resumed.substring("javascript:onResume(\"".length(), resumed.length() - 2)));

        McWebViewActivity event = start(McWebViewActivity.class, "url", LocalServer.baseUrl() + "/event.html");
        // A plain bridged page gets the same token from getUserInfo.
        assertEquals("7", userOf((String) js((WebView) event.findViewById(R.id.web_view), "getUserInfo")));
    }

    @Test
    public void linkToAnotherSiteOpensInTheBrowserNotInTheBridgedPage() throws Exception {
        String page = LocalServer.baseUrl() + "/help/index.html";
        WebNormalActivity help = start(WebNormalActivity.class, "url", page, "title", "在线客服");
        WebView web = (WebView) help.findViewById(R.id.web);
        String loaded = shadowOf(web).getLastLoadedUrl();
        String outside = "http://news.example/today.html";
        // Returning true for an outside host keeps the WebView from loading it and opens a browser
        // intent instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, outside));
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        Intent browser = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(outside, browser.getDataString());

        // A link on the same server is loaded in place, again with ?t= appended.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, LocalServer.baseUrl() + "/help/faq.html");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(LocalServer.baseUrl() + "/help/faq.html?t="));
    }

    @Test
    public void deepLinkToAnotherSiteOpensInTheBrowserNotInTheArticleView() throws Exception {
        String outside = "http://news.example/today.html";
        Intent link = new Intent(app(), WebDirectionsActivity.class)
                .setData(Uri.parse("yymctools://article?mctoolsurl=" + Uri.encode(outside)));
        WebDirectionsActivity article = Robolectric.buildActivity(WebDirectionsActivity.class, link).setup().get();
        settle();
        // An outside target finishes the article screen rather than showing it.
        assertTrue(article.isFinishing());
        Intent browser = shadowOf(article).getNextStartedActivity();
        // Other activities may be started first, so intents are skipped until the ACTION_VIEW one.
        while (!Intent.ACTION_VIEW.equals(browser.getAction())) {
            browser = shadowOf(article).getNextStartedActivity();
        }
        assertEquals(outside, browser.getDataString());
    }

    @Test
    public void commentCountOnTheBigImageOpensTheComments() throws Exception {
        // The stat reply gives 5 comments for object 77, which makes the count view visible.
        doc("api/m/mc/v6/stat/2/1/77.html", "{code:200,result:{comment:5}}");
        // The TypeToken keeps the element type ImageItem, which a plain ArrayList class token
        // would lose to erasure.
        ArrayList<JsToJavaResponse.ImageItem> images = new Gson().fromJson("[{src:'" + LocalServer.baseUrl()
                + "/img/cave.png',alt:'Cave'}]", new TypeToken<ArrayList<JsToJavaResponse.ImageItem>>() {}.getType());
        WebBigImageActivity big = start(WebBigImageActivity.class, "images", images, "objectId", "77");
        View count = big.findViewById(R.id.comment_text);
        assertEquals(View.VISIBLE, count.getVisibility());
        count.performClick();
        Activity comments = next(big);
        assertTrue(String.valueOf(comments), comments instanceof CommentActivity);
        // The comments screen receives the same objectId as the big-image screen.
        assertEquals("77", comments.getIntent().getStringExtra("objectId"));
    }

    @Test
    public void secondExportGoesToTheFolderNowShown() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Alpha").mkdirs();
        new File(root, "Beta").mkdirs();
        write(new File(root, "rec/clip.mp4"), "video");
        VideoExportActivity export = start(VideoExportActivity.class,
                "recordPath", new File(root, "rec/clip.mp4").getPath(), "title", "clip.mp4");
        // First export goes into Alpha.
        clickText(export, "Alpha");
        settle();
        export.findViewById(R.id.add_button).performClick();
        settle();
        // Going up with .. and into Beta changes the folder shown; the second export must land
        // there, not in Alpha.
        clickText(export, "..");
        settle();
        clickText(export, "Beta");
        export.findViewById(R.id.add_button).performClick();
        settle();
        assertTrue(new File(root, "Alpha/clip.mp4").isFile());
        // Beta's copy must hold the source's full content.
        assertEquals("video", new String(Files.readAllBytes(new File(root, "Beta/clip.mp4").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void myVideosOpenWhenNoVolumeOfTheChosenKindIsMounted() throws Exception {
        // The device's only volume is a removable card, and the user keeps videos on the phone.
        File card = Environment.getExternalStorageDirectory();
        StorageManager storage = (StorageManager) app().getSystemService(Context.STORAGE_SERVICE);
        // Registers the single mounted volume described above, rooted at the external storage
        // directory.
        shadowOf(storage).addStorageVolume(new StorageVolume("card", card, card, "SD card", true, true, false,
                false, true, 0L, android.os.Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        // Chooses phone storage, a kind of volume that is not mounted here.
        PreferenceHolder.VideoPrefs.setVideoStoreSd(app(), false);
        Activity videos = start(VideoManagerActivity.class);
        assertTrue(shown(videos), shown(videos).contains("我的视频"));
        // The screen still opens, and with no volume of the chosen kind the capacity bar stays at
        // 0.
        assertEquals(0, ((ProgressBar) videos.findViewById(R.id.pb_capacity)).getProgress());
    }

    /** The user id a token stands for, encoded as the app encodes its parameters. */
    private static String userOf(String token) throws Exception {
        // URL-decodes the token first, then XOR-decrypts it with the key XorTextUtil supplies.
        return XorCipher.decrypt(URLDecoder.decode(token, "UTF-8"), XorTextUtil.getDecodedText());
    }

    /** The page calls a method of the app's "mctools" bridge. */
    private static Object js(WebView web, String method, String... args) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("mctools");
        // Every argument is passed as a String, so the lookup asks for a method with that many
        // String parameters; with no args this finds a no-argument method such as login.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        Method m = bridge.getClass().getMethod(method, types);
        // Lets the call go through even when the bridge's class is not public.
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }
}
