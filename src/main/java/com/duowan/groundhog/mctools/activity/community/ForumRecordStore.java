/*
 * Keeps, per forum, the time of the last update and how many times something counted as a tie (by
 * the code's own naming) was recorded, persisted in the "ForumRecord" shared preferences. It works
 * as a singleton list: getRemainingTieCount loads from preferences when the list is empty and
 * subtracts today's recorded count from an allowance. recordTieCount updates or adds the forum's
 * entry and rewrites the stored list.
 */
package com.duowan.groundhog.mctools.activity.community;

import android.content.Context;
import android.content.SharedPreferences;

import com.duowan.groundhog.mctools.MyApplication;
import com.selbezo.util.DateFormatUtils;

import java.util.ArrayList;

public class ForumRecordStore {
    private static ForumRecordStore instance = new ForumRecordStore();

    public static ForumRecordStore getInstance() {
        return instance;
    }

    /**
     * An empty list is how getRemainingTieCount decides that preferences still need to be read.
     */
    private ArrayList<ForumRecord> records = new ArrayList<>();

    private void loadRecords() {
        records.clear();
        SharedPreferences prefs = MyApplication.getContext().getSharedPreferences("ForumRecord", Context.MODE_PRIVATE);
        String ids = prefs.getString("ForumIdList","");
        // Ids are stored comma-separated; any token that is not a valid long is skipped by the
        // catch.
        String[] idStr = ids.split(",");
        if (idStr != null && idStr.length>0){
            for (String str : idStr){
                try {
                    long id = Long.valueOf(str);
                    ForumRecord r = new ForumRecord();
                    r.forumId = id;
                    // Key prefixes here must match saveRecords exactly, including the missing
                    // underscore after DailyTieCounts.
                    r.updateTime = prefs.getLong("UpdateTime_" + id, 0);
                    r.dailyTieCount = prefs.getInt("DailyTieCounts"+id, 0);
                    records.add(r);
                }catch (NumberFormatException e){
                }
            }
        }
    }

    private void saveRecords() {
        SharedPreferences.Editor editor = MyApplication.getContext().getSharedPreferences("ForumRecord", Context.MODE_PRIVATE).edit();
        // The file is cleared first, so after a save the stored ids are exactly the in-memory
        // list.
        editor.clear();
        if ( records != null && records.size()>0){
            StringBuilder sb = new StringBuilder();
            for (ForumRecord r : records) {
                sb.append(r.forumId+",");
                editor.putLong("UpdateTime_"+r.forumId, r.updateTime);
                editor.putInt("DailyTieCounts"+r.forumId,r.dailyTieCount);
            }
            editor.putString("ForumIdList",sb.toString());
        }
        editor.commit();
    }

    /**
     * A record counts only if it is for this forum and was updated on the same day as currentTime.
     * For example, an initCount of 5 with 3 recorded today gives 2, 7 recorded gives 0, and a
     * record from another day gives 5. The result is never negative.
     */
    public int getRemainingTieCount(long forumId, long currentTime,int initCount) {
        if (records == null || records.size() == 0){
            loadRecords();
        }
        if (records != null && records.size()>0){
            for (ForumRecord r : records){
                if (r.forumId == forumId && DateFormatUtils.isSameDay(currentTime, r.updateTime)){ //找到记录
                    int remain = initCount-r.dailyTieCount;
                    return remain <=0 ? 0 : remain;
                }
            }
        }
        return initCount <=0 ? 0 : initCount;
    }

    /**
     * tieCount replaces the stored daily count rather than adding to it, and the update time
     * becomes currentTime.
     */
    public void recordTieCount(long forumId, long currentTime,int tieCount) {
        if (records == null) {
            records = new ArrayList<>();
        }
        boolean found = false;
        ForumRecord r = null;
        for (ForumRecord r2 : records){
            if (r2.forumId == forumId){
                r2.updateTime = currentTime;
                r2.dailyTieCount = tieCount;
                r = r2;
                found = true;
                break;
            }
        }
        if (!found){
            r = new ForumRecord();
            r.forumId = forumId;
            r.updateTime = currentTime;
            r.dailyTieCount = tieCount;
            records.add(r);
        }
        saveRecords();
    }

    public class ForumRecord {
        private long forumId;
        private long updateTime;
        private int dailyTieCount;
    }

}
