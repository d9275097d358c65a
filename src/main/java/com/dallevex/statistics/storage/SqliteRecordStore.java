/*
 * Keeps report records in one SQLite table and moves each row through a status column: insert adds
 * it pending, a query hands rows out by marking them sending, and updateStatus settles them. The
 * query wrappers go straight into the synchronized take, so each select and its marking act as one
 * step for other callers.
 */
package com.dallevex.statistics.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collection;

/**
 * RecordStore in a SQLite table; status 0 pending, 1 uploaded, 2 handed out for upload.
 */
public class SqliteRecordStore extends SQLiteOpenHelper implements RecordStore {
    private static final String TABLE = "record";
    private static final int PENDING = 0;
    private static final int UPLOADED = 1;
    private static final int SENDING = 2;

    public SqliteRecordStore(Context context) {
        super(context, "dallevex_statistics.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT ids grow with insert order, which the _id ordering in take and
        // removeUploaded relies on for oldest first.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT, data BLOB, time INTEGER, status INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void prepare() {
        // Deleting uploaded rows and setting sending rows back to pending lets records handed out
        // by a run that stopped mid-upload be sent again.
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE, "status = ?", new String[]{String.valueOf(UPLOADED)});
        ContentValues values = new ContentValues();
        values.put("status", PENDING);
        db.update(TABLE, values, "status = ?", new String[]{String.valueOf(SENDING)});
    }

    @Override
    public synchronized void insert(CachedRecord record) {
        ContentValues values = new ContentValues();
        values.put("uuid", record.getUuid());
        values.put("data", record.getData());
        values.put("time", record.getTime());
        values.put("status", PENDING);
        record.setId(getWritableDatabase().insert(TABLE, null, values));
    }

    @Override
    public Collection<CachedRecord> query(int limit) {
        return take("status = ?", new String[]{String.valueOf(PENDING)}, limit);
    }

    @Override
    public Collection<CachedRecord> queryBefore(int limit, long time) {
        // Only rows older than time are taken: with time 1000, a row at 999 qualifies and one at
        // 1000 does not.
        return take("status = ? AND time < ?", new String[]{String.valueOf(PENDING), String.valueOf(time)}, limit);
    }

    private synchronized Collection<CachedRecord> take(String where, String[] args, int limit) {
        SQLiteDatabase db = getWritableDatabase();
        ArrayList<CachedRecord> list = new ArrayList<CachedRecord>();
        // Ordered by _id ascending, with the limit passed as a string: pending ids 4, 7 and 9 with
        // limit 2 return 4 and 7.
        Cursor c = db.query(TABLE, new String[]{"_id", "uuid", "data", "time"}, where, args, null, null, "_id", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                CachedRecord r = new CachedRecord();
                r.setId(c.getLong(0));
                r.setUuid(c.getString(1));
                r.setData(c.getBlob(2));
                r.setTime(c.getLong(3));
                list.add(r);
            }
        } finally {
            c.close();
        }
        // Marking the rows right after the select, under the same lock, keeps a second query from
        // handing out the same rows; each record is updated by its own statement.
        setStatus(db, list.toArray(), SENDING);
        return list;
    }

    private void setStatus(SQLiteDatabase db, Object[] ids, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        for (Object id : ids) {
            // Accepts either CachedRecord objects, as take passes them, or raw id values from
            // callers of updateStatus.
            Object key = id instanceof CachedRecord ? ((CachedRecord) id).getId() : id;
            db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(key)});
        }
    }

    @Override
    public synchronized void updateStatus(Object[] ids, boolean uploaded) {
        setStatus(getWritableDatabase(), ids, uploaded ? UPLOADED : PENDING);
    }

    @Override
    public synchronized void removeUploaded(int count) {
        // Deletes the lowest-id uploaded rows first: with count 5 and eight uploaded rows, the
        // five oldest go.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE _id IN (SELECT _id FROM " + TABLE + " WHERE status = ? ORDER BY _id LIMIT ?)",
                new Object[]{UPLOADED, count});
    }
}
