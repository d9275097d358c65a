/*
 * Keeps a cache of which posts have been read, as one string that McReadResourcesDao loads for the
 * post type. isRead and markRead key a post as its id, a hyphen, then its title; for example id 42
 * with title Hello gives 42-Hello. markRead writes a new key to the store and appends it to the
 * cached string. Lookups are substring tests on that string. A single eagerly created instance
 * holds the cache.
 */
package com.duowan.groundhog.mctools.activity.community;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.model.entity.community.Post;
import com.selbezo.model.persistence.McReadResources;
import com.selbezo.persistence.McReadResourcesDao;
import com.selbezo.util.StringUtil;

public class PostReadManager {
    private static PostReadManager instance = new PostReadManager();

    public static PostReadManager getInstance(){
        return instance;
    }

    private String readRecords;

    private McReadResourcesDao readStore;

    public String getReadRecords() {
        // The store is queried whenever the cached string is empty, so an empty result is fetched
        // again on the next call.
        if(StringUtil.isEmpty(readRecords)){
            if(readStore==null){
                readStore = new McReadResourcesDao(MyApplication.getContext());
            }
            readRecords = readStore.getResourceNamesByType(McReadResources.ResourceReadType.post.getCode());
        }
        return readRecords;
    }

    public void appendRecord(String record){
        // A semicolon follows each appended name, so names are separated the same way as the
        // loaded records appear to be.
        readRecords += (record+";");
    }

    public void markRead(String name){
        if(StringUtil.isEmpty(name)){
            return;
        }
        String records = getReadRecords();
        // A name already present in the string is neither saved again nor appended, so repeat
        // marks do not write duplicates.
        if(!StringUtil.isEmpty(records) && records.contains(name)){
            return;
        }

        if(readStore==null){
            readStore = new McReadResourcesDao(MyApplication.getContext());
        }
        McReadResources record = new McReadResources();
        record.setName(name);
        record.setCreateTime(System.currentTimeMillis());
        record.setType(McReadResources.ResourceReadType.post.getCode());
        // The record is persisted before it is added to the in-memory string, so the store and the
        // cache stay in step after a successful save.
        readStore.saveResource(record);
        appendRecord(name);
    }

    public boolean isRead(Post post){
        if(post!=null){
            String name = post.id+"-"+post.title;
            String records = getReadRecords();
            if(!StringUtil.isEmpty(records) && records.contains(name)){
                return true;
            }
        }
        return false;
    }

    public void markRead(Post post){
        if(post!=null){
            String name = post.id+"-"+post.title;
            markRead( name);
        }
    }
}
