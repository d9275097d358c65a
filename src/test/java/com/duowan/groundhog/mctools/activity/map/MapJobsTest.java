/*
 * Robolectric tests that drive the map screens from the user's side. Each test stages server
 * replies with doc(), archive bytes with put() or worlds with world(), then starts an activity and
 * clicks its views. It calls settle() before checking the worlds folder, toasts, button labels or
 * database rows, so the work started by a click has run first. The tests cover several areas in
 * turn: downloads and their MD5 check, the shapes an archive can take, importing archives from
 * external storage when names clash, deleting personal works, renaming, copying and exporting
 * worlds, restoring backups, and the table schema.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.map.local.MapFolderSelectActivity;
import com.duowan.groundhog.mctools.activity.myresource.MyResourceActivity;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.model.entity.command.CommandEntity;
import com.selbezo.model.persistence.*;
import com.selbezo.persistence.DatabaseHelper;
import com.selbezo.persistence.MapBackupDao;
import com.selbezo.persistence.McResourcesDao;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.archive.io.LevelDataConverter;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapJobsTest extends MapTestBase {

    @Test
    public void newestMapDownloadsIntoTheGameWorlds() throws Exception {
        // The argument is the MD5 that the listed entry advertises. This test passes null, while
        // the wrong-MD5 test below passes a value that cannot match and expects the download to be
        // refused.
        MapManagerActivity a = newestList(null);
        Button download = (Button) row(a, "Sky Castle").findViewById(R.id.download);
        assertEquals("下载", download.getText().toString());
        download.performClick();
        // The click only starts the download, so settle() has to run before the folder, toast and
        // label are checked.
        settle();
        assertTrue(new File(worlds(), "SkyCastle/level.dat").isFile());
        assertTrue(ShadowToast.showedToast("下载成功"));
        // The installed map is also recorded in the resources table under id 12, the same id that
        // names 12.zip in the tests below.
        assertEquals("Sky Castle", new McResourcesDao(a).findById(12).getTitle());
        // The button reference taken before the click is checked again, so the row's own view must
        // relabel itself once the world is installed.
        assertEquals("打开", download.getText().toString());
    }

    @Test
    public void mapArchiveWithAFileAtItsRootDownloads() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // No bytes are written for readme.txt, which leaves a bare file at the archive root beside
        // the world folder; the install must still find SkyCastle/level.dat.
        zip.putNextEntry(new ZipEntry("readme.txt"));
        zip.putNextEntry(new ZipEntry("SkyCastle/level.dat"));
        zip.write(levelDat("Sky Castle"));
        zip.close();
        // The advertised MD5 is computed from exactly the bytes served as 12.zip, so the checksum
        // passes and only the archive layout is under test.
        MapManagerActivity a = newestList(md5(out.toByteArray()));
        put(new File(data, "mcresource/map/12.zip"), out.toByteArray());
        row(a, "Sky Castle").findViewById(R.id.download).performClick();
        settle();
        assertTrue(new File(worlds(), "SkyCastle/level.dat").isFile());
    }

    @Test
    public void downloadedMapWithOnlyAnOldLevelFileGetsItsLevelBack() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // Only level.dat_old is packed, so the final assertion checks that level.dat is produced
        // from it during install.
        zip.putNextEntry(new ZipEntry("SkyCastle/level.dat_old"));
        zip.write(levelDat("Sky Castle"));
        zip.close();
        MapManagerActivity a = newestList(md5(out.toByteArray()));
        put(new File(data, "mcresource/map/12.zip"), out.toByteArray());
        row(a, "Sky Castle").findViewById(R.id.download).performClick();
        settle();
        assertTrue(new File(worlds(), "SkyCastle/level.dat").isFile());
    }

    @Test
    public void mapDownloadedFromTheFeaturedTabShowsOpen() throws Exception {
        byte[] zip = worldZip("SkyCastle", "Sky Castle", true);
        put(new File(data, "mcresource/map/12.zip"), zip);
        // The featured reply groups items under dated allData entries. It is registered before the
        // activity starts so that the first load of the opening tab receives it.
        doc("api/m/mc/v6/1/getMcResRecommendByTimeV2---1-20.html", "{\"allData\":[{\"timestamp\":\"2024-05-02\",\"dataItems\":["
                + map(12, "Sky Castle", md5(zip)) + "]}]}");
        MapManagerActivity a = start(MapManagerActivity.class);
        // The featured tab must be the one open on start, so that the row clicked next belongs to
        // its list.
        assertEquals("精品", a.getTabTitle(((ViewPager) a.findViewById(R.id.detail_viewpager)).getCurrentItem()));
        row(a, "Sky Castle").findViewById(R.id.download).performClick();
        settle();
        assertTrue(new File(worlds(), "SkyCastle/level.dat").isFile());
        // The row is looked up again here, so the label is read from whatever view the list shows
        // after the download.
        assertEquals("打开", ((Button) row(a, "Sky Castle").findViewById(R.id.download)).getText().toString());
    }

    @Test
    public void editorsPicksShowOnTheMapPage() throws Exception {
        // Only the editor endpoint is given a reply, so its single item must appear on the screen
        // that opens first.
        doc("api/m/mc/v6/1/getMcResRecommendByEditorV2-1-20.html", "{\"dataItems\":[" + map(13, "Editor Pick", "x") + "]}");
        MapManagerActivity a = start(MapManagerActivity.class);
        assertTrue(shown(a), shown(a).contains("Editor Pick"));
    }

    @Test
    public void downloadWithWrongMd5IsRefused() throws Exception {
        // This MD5 cannot match the served archive. The download must leave no SkyCastle folder
        // behind and must keep the download label.
        MapManagerActivity a = newestList("0123456789abcdef0123456789abcdef");
        Button download = (Button) row(a, "Sky Castle").findViewById(R.id.download);
        download.performClick();
        settle();
        assertFalse(new File(worlds(), "SkyCastle").exists());
        assertEquals("下载", download.getText().toString());
    }

    @Test
    public void mapDetailShowsTheMapAndOwnWorkCanBeDeleted() throws Exception {
        ByteArrayOutputStream ad = new ByteArrayOutputStream();
        // A real 60x20 PNG served as ad.png gives the detail page's ad slot an image to load and
        // size.
        ImageIO.write(new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB), "png", ad);
        put(new File(data, "ad.png"), ad.toByteArray());
        doc("api/m/mc/v6/resourcesV3/12.html", "{\"result\":{\"resources\":" + map(12, "Sky Castle", "x")
                + ",\"ads\":{\"id\":3,\"imgUrl\":\"" + LocalServer.baseUrl() + "/ad.png\",\"orgUrl\":\"\"}}}");
        // Opened with resourceId, the page reads the resourcesV3 reply. Opened below with
        // personalWorkId, it reads the perw/detail reply instead.
        MapDetailActivity detail = start(MapDetailActivity.class, "resourceId", 12L);
        assertTrue(shown(detail).contains("A castle in the sky"));
        assertTrue(detail.findViewById(R.id.ad_image).isShown()); // the ad, sized to the screen width
        // Only the start of the label is compared, so any text after it does not affect the test.
        assertTrue(((Button) detail.findViewById(R.id.action)).getText().toString().startsWith("下载"));

        signIn(7, "Ann");
        // replace() rewrites every closing brace, so this expects map() to return a flat object
        // with a single one. The extra fields mark the work as deletable and as written by user 7,
        // the signed-in user.
        String work = map(10000000001L, "My Island", "x").replace("}", ",\"canDelete\":true,\"authorUserId\":7}");
        doc("api/m/mc/v6/perw/detail/10000000001-0.html", "{\"code\":200,\"result\":{\"items\":" + work + "}}");
        doc("api/m/mc/v6/perw/delete", "{\"code\":200}");
        MapDetailActivity own = start(MapDetailActivity.class, "personalWorkId", 10000000001L);
        assertTrue(shown(own).contains("My Island"));
        own.findViewById(R.id.right_icon_linearlayout).performClick();
        // The menu is a separate activity. Its result intent is fed back by hand through
        // onActivityResult with request code 101.
        Activity menu = next(own);
        menu.findViewById(R.id.res_delete).performClick();
        // Result code 0 is passed here and RESULT_OK in the next test. Both lead to the delete
        // dialog, so the page acts on the intent it gets back.
        own.onActivityResult(101, 0, shadowOf(menu).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        // The body posted to the delete endpoint must name the work through resourcesId.
        assertTrue(posted("api/m/mc/v6/perw/delete").contains("resourcesId=10000000001"));
        assertTrue(ShadowToast.showedToast("删除作品成功"));
        // A successful delete closes the detail page.
        assertTrue(own.isFinishing());
    }

    @Test
    public void deletionRefusedByTheServerShowsItsMessage() throws Exception {
        signIn(7, "Ann");
        // The author is user 8 while user 7 is signed in, yet canDelete is true, so the refusal
        // has to come from the server's 403 reply.
        String work = map(10000000002L, "Not Mine", "x").replace("}", ",\"canDelete\":true,\"authorUserId\":8}");
        doc("api/m/mc/v6/perw/detail/10000000002-0.html", "{\"code\":200,\"result\":{\"items\":" + work + "}}");
        doc("api/m/mc/v6/perw/delete", "{\"code\":403,\"msg\":\"只能删除自己的作品\"}");
        MapDetailActivity own = start(MapDetailActivity.class, "personalWorkId", 10000000002L);
        own.findViewById(R.id.right_icon_linearlayout).performClick();
        // The menu is started with its delete extra set to false, not left absent, because the
        // signed-in user is not the author.
        assertFalse(shadowOf(own).getNextStartedActivity().getBooleanExtra("delete", true));
        // The menu is skipped and a result with type 3 is handed back directly; this leads to the
        // same confirmation dialog as a delete choice.
        own.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("type", 3));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle();
        // The toast shows the server's msg text itself.
        assertTrue(ShadowToast.showedToast("只能删除自己的作品"));
        // A refused delete leaves the page open.
        assertFalse(own.isFinishing());
    }

    @Test
    public void zippedMapOnTheCardIsImportedIntoTheGame() throws Exception {
        // The archive sits at the root of external storage, which is where the folder picker lists
        // it.
        put(new File(Environment.getExternalStorageDirectory(), "Castle.zip"), worldZip("Castle", "Castle", true));
        MapFolderSelectActivity a = start(MapFolderSelectActivity.class);
        clickRow(a, "Castle.zip");
        a.findViewById(R.id.imp_map_button).performClick();
        settle();
        assertEquals("Castle", read(new File(worlds(), "Castle/levelname.txt")));
        assertTrue(new File(worlds(), "Castle/level.dat").isFile());
        assertTrue(ShadowToast.showedToast("'Castle'导入成功"));
        // The picker finishes only after a delay, so the main looper is advanced three seconds
        // before that check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(a.isFinishing());
    }

    @Test
    public void importRefusesAnArchiveWithoutLevelAndKeepsAnExistingWorld() throws Exception {
        File home = Environment.getExternalStorageDirectory();
        // With false as the last worldZip argument the archive has no level.dat. The import must
        // reject it with a toast and create no Broken folder.
        put(new File(home, "Broken.zip"), worldZip("Broken", "Broken", false));
        put(new File(home, "Castle.zip"), worldZip("Castle", "New Castle", true));
        // An existing Castle world with a different level name makes the name clash visible in
        // levelname.txt.
        world(worlds(), "Castle", "Old Castle");
        MapFolderSelectActivity a = start(MapFolderSelectActivity.class);
        clickRow(a, "Broken.zip");
        a.findViewById(R.id.imp_map_button).performClick();
        settle();
        assertTrue(ShadowToast.showedToast("没有可导入的地图"));
        assertFalse(new File(worlds(), "Broken").exists());

        MapFolderSelectActivity b = start(MapFolderSelectActivity.class);
        clickRow(b, "Castle.zip");
        b.findViewById(R.id.imp_map_button).performClick();
        settle();
        assertEquals("Old Castle", read(new File(worlds(), "Castle/levelname.txt")));
        // On a folder clash the import writes to Castle- instead and leaves the old world as it
        // was.
        assertEquals("New Castle", read(new File(worlds(), "Castle-/levelname.txt")));
    }

    @Test
    public void importBesideAFolderOfTheSameNameLeavesThatFolder() throws Exception {
        File home = Environment.getExternalStorageDirectory();
        put(new File(home, "Castle.zip"), worldZip("Castle", "Castle", true));
        // A plain Castle folder next to Castle.zip on the card must be neither changed nor copied
        // into the worlds folder.
        write(new File(home, "Castle/notes.txt"), "my notes");
        MapFolderSelectActivity a = start(MapFolderSelectActivity.class);
        clickRow(a, "Castle.zip");
        a.findViewById(R.id.imp_map_button).performClick();
        settle();
        assertEquals("my notes", read(new File(home, "Castle/notes.txt")));
        assertTrue(new File(worlds(), "Castle/level.dat").isFile());
        assertFalse(new File(worlds(), "Castle/notes.txt").exists());
    }

    /**
     * The tall screen keeps both archive rows laid out, so row() can find each of their
     * checkboxes.
     */
    @Test
    @Config(qualifiers = "w400dp-h3000dp") // both archives' rows on screen at once
    public void folderChoiceForChosenMapsShowsOnlyTheLastCheckedArchive() throws Exception {
        File home = Environment.getExternalStorageDirectory();
        put(new File(home, "Castle.zip"), worldZip("Castle", "Castle", true));
        put(new File(home, "Fort.zip"), worldZip("Fort", "Fort", true));
        HashMap<Integer, WorldItem> chosen = new HashMap<Integer, WorldItem>();
        chosen.put(0, new WorldItem(world(worlds(), "Keep", "Keep")));
        // A map of already chosen worlds passed as worldItem puts the picker in a mode where one
        // archive can stay checked, so checking Fort.zip unchecks Castle.zip.
        MapFolderSelectActivity a = start(MapFolderSelectActivity.class, "worldItem", chosen);
        row(a, "Castle.zip").findViewById(R.id.cbCheckBox).performClick();
        row(a, "Fort.zip").findViewById(R.id.cbCheckBox).performClick();
        settle();
        assertFalse(((CheckBox) row(a, "Castle.zip").findViewById(R.id.cbCheckBox)).isChecked());
        assertTrue(((CheckBox) row(a, "Fort.zip").findViewById(R.id.cbCheckBox)).isChecked());
    }

    /** Opens the row's menu in my maps and presses one of its buttons. */
    private static void menu(Activity a, String map, int button) {
        row(a, map).performClick();
        // No settle() runs between the two clicks, so the row click has to open its dialog at once
        // for getLatestDialog to return it.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Types into the name dialog now shown and confirms it. */
    private static void enterName(String name) throws Exception {
        // The dialog's custom view is cast straight to EditText, so the name dialog must use a
        // bare EditText as its view.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle() lets the rename or copy finish before the caller checks the files.
        settle();
    }

    @Test
    public void myMapIsRenamedAndExported() throws Exception {
        world(worlds(), "Castle", "Castle");
        MyResourceActivity a = start(MyResourceActivity.class, "type", 0);
        menu(a, "Castle", R.id.btn_rename);
        enterName("Fortress");
        // A rename moves the folder and also rewrites the name in both levelname.txt and
        // level.dat.
        assertFalse(new File(worlds(), "Castle").exists());
        assertEquals("Fortress", read(new File(worlds(), "Fortress/levelname.txt")));
        assertEquals("Fortress", LevelDataConverter.read(new File(worlds(), "Fortress/level.dat")).getLevelName());
        assertTrue(shown(a).contains("Fortress"));

        menu(a, "Fortress", R.id.btn_export);
        // Export opens another activity whose imp_map_button confirms it, and the zip lands at the
        // root of external storage under the level name.
        Activity export = next(a);
        export.findViewById(R.id.imp_map_button).performClick();
        settle();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Fortress.zip").isFile());
        assertTrue(ShadowToast.showedToast("'Fortress'导出成功"));
    }

    @Test
    public void copyOfAMapGetsTheNewNameAndLeavesTheSource() throws Exception {
        world(worlds(), "Castle", "Castle");
        MyResourceActivity a = start(MyResourceActivity.class, "type", 0);
        menu(a, "Castle", R.id.btn_copy);
        enterName("Castle 2");
        // The source's level.dat keeps its name, while the copy's folder and level name both take
        // the new name, space included.
        assertEquals("Castle", LevelDataConverter.read(new File(worlds(), "Castle/level.dat")).getLevelName());
        assertEquals("Castle 2", LevelDataConverter.read(new File(worlds(), "Castle 2/level.dat")).getLevelName());
        assertTrue(listed(a, "Castle 2"));
    }

    @Test
    public void backupIsListedAndRestoresTheWorld() throws Exception {
        // The live world and the backup archive hold different level names, so levelname.txt shows
        // whether the restore happened. Both are placed through ToolUtils paths.
        world(new File(ToolUtils.getWorldsPath()), "Castle", "Castle today");
        put(new File(ToolUtils.getMapSavePath(), "Castle/1000.zip"), worldZip("Castle", "Castle yesterday", true));
        MapBackup backup = new MapBackup();
        backup.name = "Before the flood";
        backup.mapName = "Castle";
        backup.mapFolder = "Castle";
        backup.zipName = "1000.zip";
        // The createTime has the same number as zipName and the archive path above.
        backup.createTime = 1000;
        backup.type = 1;
        MapBackupDao dao = new MapBackupDao(app());
        // A new row makes insertBackupIfAbsent return true. The lookup below reads the last
        // element, so the row just inserted is expected to come last.
        assertTrue(dao.insertBackupIfAbsent(backup));
        List<MapBackup> stored = dao.listBackupsByMapFolder("Castle");
        assertEquals("Before the flood", stored.get(stored.size() - 1).name);

        MapBackupActivity list = start(MapBackupActivity.class);
        clickRow(list, "Castle");
        Activity detail = next(list);
        clickRow(detail, "Before the flood");
        // Recover is a button on the dialog that opens when the backup row is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_recover).performClick();
        settle();
        assertEquals("Castle yesterday", read(new File(ToolUtils.getWorldsPath(), "Castle/levelname.txt")));
        assertTrue(ShadowToast.showedToast("还原成功"));
    }

    @Test
    public void backupWhoseArchiveIsGoneIsDropped() throws Exception {
        // No zipName is set and no archive file is written, so opening this backup finds nothing
        // to restore.
        MapBackup backup = new MapBackup();
        backup.name = "Lost";
        backup.mapName = "Ghost";
        backup.mapFolder = "Ghost";
        backup.createTime = 2000;
        backup.type = 1;
        MapBackupDao dao = new MapBackupDao(app());
        dao.insertBackupIfAbsent(backup);
        MapBackupActivity list = start(MapBackupActivity.class);
        clickRow(list, "Ghost");
        Activity detail = next(list);
        clickRow(detail, "Lost");
        settle();
        assertTrue(ShadowToast.showedToast("没有地图备份"));
        // The missing backup is removed from the table as well as from the list on screen.
        assertTrue(dao.listBackupsByMapFolder("Ghost").isEmpty());
        // A null from text() means no view on the detail screen still shows the backup's name.
        assertNull(text(detail, "Lost"));
    }

    @Test
    public void databaseCreatesEveryTable() throws Exception {
        DatabaseHelper db = DatabaseHelper.getInstance(app());
        Class<?>[] tables = {ItemCollect.class, PlayerLocation.class, McResources.class, LocalSkin.class, JsItem.class,
                McPeServer.class, LocalTexture.class, McReadResources.class, VideoDownLoadItem.class, MessageCenterList.class,
                MessagePrivateList.class, MessageReplyList.class, MessageSystemList.class, MessageOfficialList.class,
                MessageUpdateTimeCounts.class, MapBackup.class, TBReview.class, VideoPlayRecord.class, AddonItem.class,
                CommandEntity.class};
        for (Class<?> table : tables) {
            // The simple class name is the assertion message, so a failure names the table that
            // was not created.
            assertTrue(table.getSimpleName(), db.getDao(table).isTableExists());
        }
        // The schema version is pinned, so changing the helper's version without updating this
        // number makes the test fail.
        assertEquals(38, db.getReadableDatabase().getVersion());
    }

    private static String read(File f) throws Exception {
        // Reads the whole file and decodes it as UTF-8, so a level name comes back as a plain
        // string.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
