/*
 * Buffers reports in a SQLite-backed RecordStore and uploads them in batches to the endpoint
 * through NetUtil. report() serializes params on the Make thread and inserts a record. A flush
 * task on the work thread sends batches of up to 400 records and reschedules itself with a delay
 * that grows linearly with failCount. At construction a separate thread drains records stored
 * before this class loaded, and a connectivity receiver cuts the backoff short when the network
 * returns. upload() packs a batch into one SDKReport, posts it and marks the batch ids as sent or
 * failed.
 */
package com.dallevex.statistics.report;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.duowan.taf.jce.JceInputStream;
import com.dallevex.statistics.jce.DataInfo;
import com.dallevex.statistics.jce.SDKReport;
import com.dallevex.statistics.log.LogHelper2;
import com.dallevex.statistics.scheduler.NetUtil;
import com.dallevex.statistics.scheduler.ParamUtil;
import com.dallevex.statistics.scheduler.WorkerThreads;
import com.dallevex.statistics.storage.CachedRecord;
import com.dallevex.statistics.storage.RecordStore;
import com.dallevex.statistics.storage.SqliteRecordStore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ReportUploader {
    /**
     * Cutoff passed to store.queryBefore by the startup drain; it is fixed once when the class
     * loads.
     */
    private static final long startTime = System.currentTimeMillis() - 1;
    private Context context;
    /**
     * Sent unchanged as the header of every SDKReport this uploader builds.
     */
    private DataInfo header = new DataInfo();
    private RecordStore store;
    private String endpoint;
    private String tag = ReportUploader.class.getSimpleName();
    private long intervalMillis = 1000 * 5;
    /**
     * Consecutive failure count. The flush task and the network receiver both read and write it,
     * and it scales the next flush delay.
     */
    private int failCount = 0;
    private Runnable flushTask = new Runnable() {

        @Override
        public void run() {
            if (NetUtil.isNetworkAvailable(context)) {
                // i runs from 0 to 5, so one run sends at most six batches of up to 400 records
                // (2400). An empty query or a failed upload ends the run early.
                for (int i = 0; i <= 5; i++) {
                    Collection<CachedRecord> list = store.query(400);
                    if (list == null || list.size() == 0) {
                        break;
                    }
                    if (!upload(list, false)) {
                        failCount++;
                        break;
                    }
                    // 清空失败
                    failCount = 0;
                }
            } else {
                // A missing network counts as a failure, so the next run is pushed further out.
                failCount++;
            }
            // Always reschedules. The delay is 5000 ms × (failCount + 1): after 3 failures it is
            // 20000 ms, and after a successful batch it is back to 5000 ms.
            WorkerThreads.postWorkDelayed(flushTask, intervalMillis * (failCount + 1));
        }
    };

    public ReportUploader(Context context, String endpoint) {
        this.store = new SqliteRecordStore(context);
        this.context = context;
        this.endpoint = endpoint;
        // The first flush runs 5 seconds after construction, on the work thread.
        WorkerThreads.postWorkDelayed(flushTask, intervalMillis);
        startUploadThread();
        registerNetworkReceiver();
    }

    public void report(final ReportParams params) {
        // Serialization and storage run on the Make thread, so report() returns right away.
        WorkerThreads.postMake(new Runnable() {

            @Override
            public void run() {
                CachedRecord record = new CachedRecord();
                DataInfo info = new DataInfo(params.getValues());
                // Keeps both the serialized bytes and the DataInfo. upload uses the in-memory info
                // when present and decodes the bytes otherwise.
                record.setData(info.toByteArray());
                record.setUuid(ParamUtil.formatUuid(params.getUuid()));
                record.setTime(System.currentTimeMillis());
                record.setInfo(info);
                store.insert(record);
            }
        });
    }

    private void startUploadThread() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Waits 2 seconds and calls store.prepare() before the first historical query.
                    Thread.sleep(2000);
                    store.prepare();
                    // 先将历史的数据上传一次
                    while (true) {
                        // Loops until queryBefore returns nothing. A failed batch is retried after
                        // 5 seconds, with no retry limit.
                        Collection<CachedRecord> list = store.queryBefore(400, startTime);
                        if (list == null || list.size() == 0) {
                            break;
                        }
                        if (!upload(list, true)) {
                            Thread.sleep(5000);
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an interrupted sleep, ends the drain thread; the
                    // flush task keeps its own schedule.
                    e.printStackTrace();
                }
            }
        }, tag).start();
    }

    /**
     * 直接在当前线程上传
     */
    private boolean upload(Collection<CachedRecord> records, boolean is) {
        // Returns true only when records is non-empty and NetUtil.post returns non-null; c is used
        // only to log the time spent.
        long c = System.currentTimeMillis();
        if (records != null && records.size() > 0) {
            Iterator<CachedRecord> it = records.iterator();
            ArrayList<DataInfo> list = new ArrayList<>();
            int size = records.size();
            // ids[i] holds the id of the i-th record, so the status updates cover exactly this
            // batch.
            Object[] ids = new Object[size];
            for (int i = 0; i < size; i++) {
                CachedRecord record = it.next();
                DataInfo info = record.getInfo();
                // When a record carries no DataInfo, it is rebuilt by reading the record's stored
                // JCE bytes.
                if (record.getInfo() == null) {
                    JceInputStream input = new JceInputStream(
                            record.getData());
                    info = new DataInfo();
                    info.readFrom(input);
                }
                list.add(info);
                ids[i] = record.getId();
            }

            SDKReport report = new SDKReport();
            report.setVBody(list);
            report.setTHeader(header);
            byte[] body = report.toByteArray();
            if (NetUtil.post(endpoint, body, 1) != null) {
                store.updateStatus(ids, true);
                // The startup drain passes true and only marks records uploaded; the flush path
                // also calls removeUploaded(size).
                if (!is) {
                    store.removeUploaded(size);
                }
                LogHelper2.info(tag, "CostTime:"
                        + (System.currentTimeMillis() - c) + " size"
                        + list.size());
                return true;
            }
            // On a failed post the batch ids are marked as not uploaded and the method returns
            // false.
            store.updateStatus(ids, false);
        }
        return false;
    }

    private void registerNetworkReceiver() {
        IntentFilter f = new IntentFilter();
        f.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Checks the outer context field, not the receiver's argument. It acts only when
                // the network is up after at least one failure: it cancels the pending flush,
                // clears failCount and reschedules at the base 5 s delay.
                if (NetUtil.isNetworkAvailable(ReportUploader.this.context)
                        && failCount > 0) {
                    WorkerThreads.removeWork(flushTask);
                    failCount = 0;
                    WorkerThreads.postWorkDelayed(flushTask, intervalMillis);
                }
            }
        }, f);
    }
}
