/*
 * Downloads a file over HTTP on an AsyncTask background thread, resuming after any bytes already
 * present at filePath. doInBackground takes the existing file's length as the start offset and
 * calls downloadResumable. downloadResumable sends a Range request and writes the response at that
 * offset through a RandomAccessFile, publishing the byte count and percent after each read.
 * onProgressUpdate forwards those values to the listener on the UI thread, and stopDownload sets a
 * flag that is checked before every read.
 */
package com.duowan.groundhog.mctools.activity.switchversion;

import android.content.Context;
import android.os.AsyncTask;

import com.selbezo.netapi.http.HttpEngine;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask extends AsyncTask<String, Integer, Integer> {

    public interface DownloadListener2 {
        void onFinished();

        /**
         * downloadedBytes includes the resumed offset, so it counts the whole file on disk rather
         * than only this session's bytes.
         */
        void onProgress(int downloadedBytes, int progress, String url);
    }

    private String url;
    private long lastUpdateTime;
    private String filePath;
    private long totalSize;
    private DownloadListener2 listener;
    private boolean cancelled = false;

    public DownloadTask(Context context, String filePath, String url, long totalSize,
                        DownloadListener2 listener) {
        this.listener = listener;
        this.url = url;
        this.totalSize = totalSize;
        this.filePath = filePath;
    }

    public void stopDownload() {
        this.cancelled = true;
    }

    @Override
    protected Integer doInBackground(String... filePaths) {
        int result = 0;
        try {
            File file = new File(filePath);
            long downloadSize = 0;
            if (file.exists()) {
                downloadSize = file.length();
            }
            result = downloadResumable(url, url.substring(url.lastIndexOf("/") + 1), downloadSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Updates within 1500 ms of the last forwarded one are dropped unless values[0] equals
        // 100. lastUpdateTime starts at 0, so the first update always goes through.
        if (System.currentTimeMillis() - this.lastUpdateTime < 1500 && values[0] != 100) {
            return;
        }
        this.lastUpdateTime = System.currentTimeMillis();
        this.listener.onProgress(values[0], values[1], url);
    }

    /**
     * Returns the last computed percent. This is 0 if the request fails before any data is read.
     */
    private int downloadResumable(String fileUrl, String fileName, long from) {
        InputStream inputStream = null;
        RandomAccessFile output = null;
        int progress = 0;
        try {
            URL url = new URL(HttpEngine.localize(fileUrl));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("GET");

            // 断点续传; 不知道总大小时取回应的长度
            conn.setRequestProperty("Range", "bytes=" + from + "-" + (totalSize > 0 ? totalSize : ""));
            // With from=400 and totalSize=1000 the header is "bytes=400-1000". An unknown size
            // gives the open range "bytes=400-".
            int responseCode = conn.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_PARTIAL
                    || responseCode == HttpURLConnection.HTTP_OK) {
                inputStream = conn.getInputStream();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    from = 0; // the range was not served: the whole file came back
                }
                // Example: from=400 and a content length of 600 give totalSize=1000.
                if (totalSize <= 0) {
                    totalSize = from + conn.getContentLength();
                }
            } else {
                return progress;
            }

            // 将开始写入文件的位置修改from
            File file = new File(filePath);
            output = new RandomAccessFile(file, "rw");
            // Seeking places new bytes after the resumed data. After a 200 response, from is 0, so
            // the existing file is overwritten from its start.
            output.seek(from);

            byte[] buffer = new byte[1024];
            int len;
            long down = 0;
            while (true) {
                if (cancelled) {
                    return progress;
                }
                len = inputStream.read(buffer);
                if (len <= 0) {
                    break;
                }
                output.write(buffer, 0, len);
                down += len;

                // Example: from=400, down=100, totalSize=1000 gives (500*100)/1000 = 50.
                progress = (int) (((down + from) * 100) / totalSize);
                publishProgress((int) (down + from), progress);
            }

            // only a complete download counts as finished
            if (progress < 100) {
                return progress;
            }
            // This runs on the background thread, not the UI thread.
            listener.onFinished();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

        // Reached after normal completion or after an exception caught above.
        return progress;
    }

}
