/*
 * Shared helpers for the map tests. They build world data both as folders and as zip archives: a
 * level.dat whose little-endian NBT body holds a level name, a game type and a time, plus a
 * levelname.txt. They also write files, hash bytes, and walk view trees to find text, rows and
 * list items. The view helpers search depth-first from the decor view, and the list helpers ask
 * each shown adapter for fresh row views, so items off screen count too. newestList ties these
 * together: it stores a world zip at the path its listing's address ends with, serves that
 * listing, opens the map manager and turns to the newest tab.
 */
package com.duowan.groundhog.mctools.activity.map;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.duowan.groundhog.mctools.AppTest;
import com.duowan.groundhog.mctools.R;


import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Game folders, world archives and view lookups shared by the map tests. */
public abstract class MapTestBase extends AppTest {

    /** A level.dat as the game writes it: 8-byte header, then little-endian NBT. */
    protected static byte[] levelDat(String name) {
        // The header is two little-endian ints: 8, then a placeholder that is patched with the
        // body length below. The body opens with an NBT compound tag (id 10) that has an empty
        // name. The fixed part comes to 56 bytes, so names of up to 144 UTF-8 bytes fit in the
        // 200-byte buffer, and longer ones throw BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(8).putInt(0).put((byte) 10);
        str(b, "");
        b.put((byte) 8);
        str(b, "LevelName");
        str(b, name);
        b.put((byte) 3);
        str(b, "GameType");
        b.putInt(1).put((byte) 4);
        str(b, "Time");
        // The final tag 0 closes the compound.
        b.putLong(1000).put((byte) 0);
        // Overwrites the placeholder at offset 4 with the body size. For "Sky Castle" the position
        // is 66, so 58 is stored.
        b.putInt(4, b.position() - 8);
        // Only the bytes written are returned, not the rest of the 200-byte buffer.
        return Arrays.copyOf(b.array(), b.position());
    }

    private static void str(ByteBuffer b, String s) {
        // An NBT string is a two-byte length in the buffer's little-endian order followed by the
        // UTF-8 bytes. The length counts bytes, so a non-ASCII name takes more than its char
        // count.
        byte[] u = s.getBytes(StandardCharsets.UTF_8);
        b.putShort((short) u.length).put(u);
    }

    protected static File worlds() {
        return new File(gameDir(), "minecraftWorlds");
    }

    /** A world folder under parent: level.dat and levelname.txt. */
    protected static File world(File parent, String dir, String name) throws IOException {
        File w = new File(parent, dir);
        w.mkdirs();
        // level.dat and levelname.txt carry the same name, so a reader of either file sees the
        // same world title.
        Files.write(new File(w, "level.dat").toPath(), levelDat(name));
        write(new File(w, "levelname.txt"), name);
        return w;
    }

    /** A zipped world: dir/levelname.txt, and dir/level.dat when withLevel. */
    protected static byte[] worldZip(String dir, String name, boolean withLevel) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        // levelname.txt always comes first. With withLevel false, the archive holds a world folder
        // that has no level.dat.
        zip.putNextEntry(new ZipEntry(dir + "/levelname.txt"));
        zip.write(name.getBytes(StandardCharsets.UTF_8));
        if (withLevel) {
            zip.putNextEntry(new ZipEntry(dir + "/level.dat"));
            zip.write(levelDat(name));
        }
        // Closing writes the zip's central directory, so reading the bytes out before this would
        // give an incomplete archive.
        zip.close();
        return out.toByteArray();
    }

    protected static File put(File file, byte[] bytes) throws IOException {
        // Missing parent folders are made first. The file must have a parent, since getParentFile
        // is null for a bare name.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return file;
    }

    protected static String md5(byte[] bytes) throws Exception {
        StringBuilder s = new StringBuilder();
        // %02x prints a byte as its unsigned value, so each of the 16 digest bytes gives exactly
        // two lowercase hex digits (-1 becomes ff) and the result is 32 characters.
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    /** The shown text view with this text. */
    protected static TextView text(Activity a, String text) {
        // Returns null when no shown TextView matches. The cast holds because find only returns
        // TextViews.
        return (TextView) find(a.getWindow().getDecorView(), text, true);
    }

    protected static View find(View v, String text, boolean shown) {
        // Text is compared exactly after toString. With shown set, hidden TextViews are passed
        // over but the search goes on through their siblings.
        if (v instanceof TextView && (!shown || v.isShown()) && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // With shown false, adapter views are not entered, so a row built by an adapter is
        // searched without descending into lists nested inside it.
        if (v instanceof AdapterView && !shown) {
            return null;
        }
        if (v instanceof ViewGroup) {
            // Children are tried in order and the first match wins, so duplicate texts resolve to
            // the earliest one in the tree.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text, shown);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The list row showing text. */
    protected static View row(Activity a, String text) {
        View v = text(a, text);
        if (v == null) {
            // The failure message includes the screen's shown text, to make a missing label easy
            // to diagnose.
            throw new AssertionError("no \"" + text + "\" in:\n" + shown(a));
        }
        // Climbs to the child of the nearest enclosing AdapterView. The text must sit inside one,
        // or the climb runs out of the view tree.
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Taps the list item showing text, scrolled to if need be. */
    protected static void clickRow(Activity a, String text) {
        // The clicked row is not the on-screen child. listed builds it fresh from the adapter and
        // clicks by position, so an item outside the visible part can still be clicked.
        if (!listed(a.getWindow().getDecorView(), text, true)) {
            throw new AssertionError("no \"" + text + "\" in:\n" + shown(a));
        }
    }

    /** Whether a shown list has an item showing text (scrolled into view or not). */
    protected static boolean listed(Activity a, String text) {
        return listed(a.getWindow().getDecorView(), text, false);
    }

    private static boolean listed(View v, String text, boolean click) {
        // Every adapter position is requested, not just the laid-out children. Each row is made
        // with no convertView, so it is built new.
        if (v instanceof AdapterView && v.isShown()) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int p = 0; p < list.getCount(); p++) {
                View row = list.getAdapter().getView(p, null, list);
                if (find(row, text, false) != null) {
                    if (click) {
                        // Passes the fresh row, its position and the adapter's id for that
                        // position to the list's item-click handling.
                        list.performItemClick(row, p, list.getItemIdAtPosition(p));
                    }
                    return true;
                }
            }
        }
        // After an adapter's own positions, its children and any other groups are searched as
        // well, and the first hit ends the walk.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (listed(((ViewGroup) v).getChildAt(i), text, click)) {
                return true;
            }
        }
        return false;
    }

    /** A finger tap on the view (down and up at its left edge). */
    protected static void tap(View v) {
        // Both events are at (1, 1) in the view's own coordinates, with zero times and no meta
        // state.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    protected static String map(long id, String title, String md5) {
        // The title and md5 go in unescaped, so they must contain no double quote or backslash.
        // The address ends with mcresource/map/ plus the id and .zip, the same relative path
        // newestList writes under data.
        return "{\"id\":" + id + ",\"baseTypeId\":1,\"title\":\"" + title + "\",\"description\":\"A castle in the sky\","
                + "\"address\":\"http://files-primary.example/mcresource/map/" + id + ".zip\",\"md5\":\"" + md5
                + "\",\"encryptType\":0,\"status\":1,\"objectSize\":2048,\"createTime\":1500000000000}";
    }

    /** The map list with its newest tab shown, listing one map whose archive the server has. */
    protected MapManagerActivity newestList(String md5Override) throws Exception {
        byte[] zip = worldZip("SkyCastle", "Sky Castle", true);
        // Stored at mcresource/map/12.zip under data, matching the address that map(12, …) puts in
        // the listing.
        put(new File(data, "mcresource/map/12.zip"), zip);
        doc("api/m/mc/v6/1/getMcResSortedByConditionV2---20-1.html",
                "{\"dataItems\":[" + map(12, "Sky Castle", md5Override != null ? md5Override : md5(zip)) + "]}");
        MapManagerActivity a = start(MapManagerActivity.class);
        int tab = 0;
        // Scans tab titles from index 0 until the newest tab's title matches; that index picks the
        // pager page.
        while (!"最新".equals(a.getTabTitle(tab))) {
            tab++;
        }
        ((ViewPager) a.findViewById(R.id.detail_viewpager)).setCurrentItem(tab);
        settle();
        return a;
    }
}
