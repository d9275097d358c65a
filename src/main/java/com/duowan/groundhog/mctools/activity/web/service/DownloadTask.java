/*
 * Downloads one URL into a local file on a background thread, resuming from however many bytes the
 * file already holds. doInBackground measures the existing file and hands that length to
 * transferFile, which requests the remaining byte range, writes each chunk at the right position
 * and publishes a percentage after every chunk. onProgressUpdate and onPostExecute run on the UI
 * thread and forward through onDownloadProgress and onDownloadFinished to the listener, with the
 * progress path dropping most updates. cancelDownload only sets a flag that the copy loop checks
 * before each read.
 */
package com.duowan.groundhog.mctools.activity.web.service;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Set from the caller's thread and read by the copy loop; once true the loop stops before its
     * next read, and the partial file stays on disk to be resumed later.
     */
    private boolean cancelled = false;

    /**
     * Time of the last progress value forwarded to the listener, used for throttling; it starts at
     * zero, so the first update always passes.
     */
    private long lastPublishTime;

    private DownloadListener2 listener;

    private String url;
    /**
     * Expected full size in bytes, used as the divisor for every progress percentage and as the
     * upper end of the requested range.
     */
    private long totalSize;

    private String savePath;

    public DownloadTask(Context context,String savePath, String url, long totalSize, DownloadListener2 listener) {
        this.listener = listener;
        this.url = url;
        this.totalSize = totalSize;
        this.savePath = savePath;

    }

    public void cancelDownload() {
        this.cancelled = true;
    }

    @Override
    protected Integer doInBackground(String... arg0) {
        int progressTmp = 0;
        try {
            File saveFile = new File(savePath);
            // The current file length becomes the resume offset; it is zero when no file exists
            // yet, so a fresh download starts at byte 0.
            long localSize = 0;
            if (saveFile.exists()) {
                localSize = saveFile.length();
            }
            progressTmp = transferFile(url, url.substring(url.lastIndexOf("/") + 1), localSize);
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure here reports 0 to onPostExecute.
            progressTmp = 0;
        }
        return progressTmp;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        onDownloadFinished(result);

    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        super.onProgressUpdate(values);
        onDownloadProgress(values);
    }

    protected void onDownloadFinished(Integer resultCode) {
        listener.onFinished(resultCode, url);
    }

    protected void onDownloadProgress(Integer... values) {
        // Throttle updates to one per 1.5 s, except for completion
        if (System.currentTimeMillis() - lastPublishTime < 1500 && values[0] != 100) {
            return;
        }
        // Only forwarded updates reset the timer: updates at 0, 900 and 1600 ms forward the first
        // and third, while a value of 100 passes even 10 ms after the last one.
        lastPublishTime = System.currentTimeMillis();
        listener.onProgress(values[0], url);
    }

    public interface DownloadListener2 {
        public void onProgress(int progress, String url);

        public void onFinished(int resultCode, String url);
    }

    /**
     * Returns the last percentage computed, which stays 0 when no bytes arrive or the request
     * fails; errors are printed rather than thrown.
     */
    private int transferFile(String httpUrl, String fileName, long localSize) {
        int progressTmp = 0;
        InputStream is = null;
        RandomAccessFile os = null;
        try {

            HttpClient hc = new DefaultHttpClient();
            HttpGet hg = new HttpGet(httpUrl);
            // When the size is known and already fully on disk, the transfer is skipped and
            // reported as complete without contacting the server.
            if (totalSize != 0 && totalSize == localSize) {
                return 100;
            }
            // Requests only the missing bytes; with 500 bytes local and totalSize 2000, the header
            // is bytes=500-2000.
            hg.addHeader(new BasicHeader("Range", "bytes=" + localSize + "-" + totalSize));
            HttpResponse he = hc.execute(hg);

            HttpEntity entity = he.getEntity();
            is = entity.getContent();
            if (is == null) {
                throw new RuntimeException("stream is null");
            }
            File saveFile = new File(savePath);
            os = new RandomAccessFile(saveFile, "rw");
            // Writing starts right after the bytes already saved, so the resumed data extends the
            // file instead of overwriting its start.
            os.seek(localSize);
            long downloadLength = 0;
            byte[] buffer = new byte[1024];
            while (!cancelled) {
                int offset = is.read(buffer);
                // A read of -1 marks the end of the stream; the loop also ends on a zero-byte
                // read.
                if (offset <= 0) {
                    break;
                }
                os.write(buffer, 0, offset);
                downloadLength += offset;
                // Adds saved and new bytes in long arithmetic before narrowing; 500 local plus 500
                // new out of 2000 gives 1000*100/2000 = 50.
                progressTmp = (int) ((downloadLength + localSize) * 100 / totalSize);
                publishProgress(progressTmp);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            try {
                is.close();
                os.close();
            } catch (Exception ex0) {
                ex0.printStackTrace();
            }
        }
        return progressTmp;

    }

}
