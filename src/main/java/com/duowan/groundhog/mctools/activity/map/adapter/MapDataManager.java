/*
 * Keeps one process-wide cache of the names stored as map-type read resources, loaded on demand
 * from McReadResourcesDao with the application context. getDownloadedIds fills the cache, refresh
 * empties it, and addResource writes a record before appending its title, so rows that call
 * getDownloadedIds see the title without another query.
 */
package com.duowan.groundhog.mctools.activity.map.adapter;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.persistence.McReadResourcesDao;
import com.selbezo.util.StringUtil;

public class MapDataManager {
    public static MapDataManager instance = new MapDataManager();

    public static MapDataManager getInstance() {
        return instance;
    };

    private String downloadedIds;
    private McReadResourcesDao store;
    public String getDownloadedIds() {
        if (store == null) {
            store = new McReadResourcesDao(MyApplication.getInstance());
        }
        // A null or empty cache triggers a new query, so a store with no map names is queried
        // again on every call.
        if (StringUtil.isEmpty(downloadedIds)) {
            downloadedIds = store.getResourceNamesByType(McReadResources.ResourceReadType.map.getCode());
        }
        return downloadedIds;
    }

    /**
     * Drops the cached titles so the next read comes from the store again.
     */
    public void refresh() {
        downloadedIds = null;
    }

    public void appendDownloadedId(String downloadedId) {
        String current = getDownloadedIds();
        // If the query itself returned null, the list starts from the new title alone: appending
        // "Castle" gives "Castle;".
        downloadedIds = (current == null ? "" : current) + downloadedId + ";";
    }

    public void addResource(String title) {
        if (store == null) {
            store = new McReadResourcesDao(MyApplication.getInstance());
        }
        McReadResources res = new McReadResources();
        res.setName(title);
        res.setCreateTime(System.currentTimeMillis());
        res.setType(McReadResources.ResourceReadType.map.getCode());
        store.addResourceIfAbsent(res);
        appendDownloadedId(title);
    }

}
