/*
 * Keeps log entries awaiting upload in a SQLite table, one row per entry with its text and how
 * many sends were tried. Callers insert rows, read them all in id order, then delete those that
 * were sent and bump the count of those that failed. Every access method is synchronized on the
 * helper, so these calls never interleave within one instance.
 */
package com.yy.udbauth.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 待上报日志的本地表：每行一条加密后的日志和已尝试上报的次数
 */
class DBLogManager extends SQLiteOpenHelper {
    private static final String TABLE = "udb_log";

    static class DataInfo {
        long id;
        String data;
        int attemptTimes;
    }

    DBLogManager(Context context) {
        super(context, "udbauth_log.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // attempt_times defaults to 0, so insert only has to supply the text.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, attempt_times INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    synchronized void insert(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        getWritableDatabase().insert(TABLE, null, values);
    }

    synchronized List<DataInfo> queryAll() {
        List<DataInfo> list = new ArrayList<DataInfo>();
        // Rows are ordered by the autoincrement _id, so the oldest come first; an empty table
        // gives an empty list.
        Cursor c = getReadableDatabase().query(TABLE, new String[]{"_id", "data", "attempt_times"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                DataInfo info = new DataInfo();
                info.id = c.getLong(0);
                info.data = c.getString(1);
                info.attemptTimes = c.getInt(2);
                list.add(info);
            }
        } finally {
            // Closed in finally, so a failed read still releases the cursor.
            c.close();
        }
        return list;
    }

    synchronized void delete(long id) {
        getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    synchronized void increaseAttemptTimes(long id) {
        // The increment happens inside SQL, so there is no separate read and write; an unknown id
        // updates no row.
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET attempt_times = attempt_times + 1 WHERE _id = ?", new Object[]{id});
    }
}
