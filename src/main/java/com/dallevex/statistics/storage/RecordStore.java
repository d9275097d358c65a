/*
 * Contract for the upload queue: a query moves records from pending to handed out, and
 * updateStatus moves them on to uploaded or back to pending.
 */
package com.dallevex.statistics.storage;

import java.util.Collection;

/**
 * Records waiting for upload. A query hands its records out (they are not returned again) until
 * updateStatus says whether their upload worked.
 */
public interface RecordStore {
    /** Clears what an earlier run left: uploaded records are removed, handed-out ones are pending again. */
    void prepare();

    /**
     * SqliteRecordStore also writes the new row id into the record.
     */
    void insert(CachedRecord record);

    /** Up to limit pending records, oldest first. */
    Collection<CachedRecord> query(int limit);

    /** Up to limit pending records made before time. */
    Collection<CachedRecord> queryBefore(int limit, long time);

    /** Marks the records uploaded, or pending again when uploaded is false. */
    void updateStatus(Object[] ids, boolean uploaded);

    /** Removes up to count uploaded records. */
    void removeUploaded(int count);
}
