/*
 * Process-wide singleton that tracks plug-in state: which script titles the user has opened and
 * which downloaded scripts are switched on. init must run before the title methods do anything;
 * until then they return "" or return early. Opened titles are stored through McReadResourcesDao
 * under the script read type and cached as a ";"-joined string. Enabled scripts are kept in shared
 * preferences as a comma-separated list of file names.
 */
package com.duowan.groundhog.mctools.activity.plug;

import android.content.Context;
import android.content.SharedPreferences;

import com.selbezo.model.persistence.McReadResources;
import com.selbezo.persistence.McReadResourcesDao;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.util.StringUtil;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * JS 插件：下载完成后启用脚本，记录看过的插件标题（列表里标为已读）。
 */
public class PluginManager {

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static PluginManager instance = new PluginManager();

    private McReadResourcesDao store;
    private String clickedTitles;

    public static PluginManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the first call creates the DAO, and it uses the application context so the
        // singleton does not hold on to an activity.
        if (store == null) {
            store = new McReadResourcesDao(context.getApplicationContext());
        }
    }

    /**
     * Titles of the plug-ins the user opened, joined by ";".
     */
    public String getClickedTitles() {
        if (store == null) {
            return "";
        }
        // The store is queried only while the cache is null or empty, so an empty result is
        // queried again on every call.
        if (StringUtil.isEmpty(clickedTitles)) {
            clickedTitles = store.getResourceNamesByType(McReadResources.ResourceReadType.script.getCode());
        }
        return clickedTitles == null ? "" : clickedTitles;
    }

    public void addClickedTitle(String title) {
        if (store == null || title == null) {
            return;
        }
        McReadResources res = new McReadResources();
        res.setName(title);
        res.setCreateTime(System.currentTimeMillis());
        res.setType(McReadResources.ResourceReadType.script.getCode());
        store.addResourceIfAbsent(res);
        // getClickedTitles runs first, so an empty cache is loaded from the store before the new
        // title is appended; for example, a cache of "a;" plus "b" gives "a;b;".
        clickedTitles = getClickedTitles() + title + ";";
    }

    /**
     * A downloaded script is switched on for the next game start: its file name joins the
     * "js_opened" list and its id the caller's list of opened ids.
     */
    public void enableScript(Context context, long id, String name, List<String> openedIds, String path) {
        String key = String.valueOf(id);
        // The id is added only when it is absent, so repeated calls leave a single entry.
        if (openedIds != null && !openedIds.contains(key)) {
            openedIds.add(key);
        }
        // With a path, only its last segment is used, e.g. "/sdcard/js/fly.js" gives "fly.js";
        // without a path, name is used as it is.
        String fileName = path == null ? name : new File(path).getName();
        if (StringUtil.isEmpty(fileName)) {
            return;
        }
        SharedPreferences prefs = ToolUtils.getPreferences(Context.MODE_PRIVATE);
        if (prefs == null) {
            return;
        }
        String opened = prefs.getString("js_opened", null);
        // A stored "a.js,b.js" with fileName "c.js" becomes "a.js,b.js,c.js"; passing "b.js"
        // leaves it unchanged, because matching is exact on the split entries.
        if (opened == null || opened.trim().length() == 0) {
            opened = fileName;
        } else if (!Arrays.asList(opened.split(",")).contains(fileName)) {
            opened = opened + "," + fileName;
        }
        // commit writes synchronously on the calling thread before it returns.
        prefs.edit().putString("js_opened", opened).commit();
    }
}
