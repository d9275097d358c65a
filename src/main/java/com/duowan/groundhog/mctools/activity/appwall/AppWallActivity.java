/*
 * Lists recommended apps in a paged load-more list with a banner ad as its header, marks entries
 * whose package is already installed, and shows progress for running system downloads. onCreate
 * builds the views and requests page 1. onSuccess stores or appends each page into appWallResult,
 * then markInstalledApps compares every entry with the package snapshot taken in onResume on an
 * executor thread and posts to updateHandler, which creates the adapter on first use or refreshes
 * it. Download percentages live in the adapter's downloadProgress map, keyed by download URI;
 * progressHandler polls DownloadManager every 2 seconds while that map is non-empty, and onPause
 * removes finished downloads from it.
 */
package com.duowan.groundhog.mctools.activity.appwall;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.adapter.AppWallAdapter;
import com.duowan.groundhog.mctools.activity.base.BaseActionBarActivity;
import com.selbezo.app.api.ServiceRegistry;
import com.selbezo.app.task.AdLoader;
import com.selbezo.app.util.McLauncherUtil;
import com.selbezo.app.widget.LoadMoreListview;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.callback.ApiCallback;
import com.selbezo.model.entity.AppWallInfo;
import com.selbezo.model.result.AppWallRelust;
import com.selbezo.netapi.response.ApiResponse;
import com.selbezo.util.NetToolUtil;
import com.selbezo.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class AppWallActivity extends BaseActionBarActivity implements LoadMoreListview.OnLoadMoreListener, ApiCallback<AppWallRelust> {

    protected static final String TAG = "AppWallActivity";
    private LoadMoreListview listView = null;
    /**
     * Package names of all installed apps, refilled on every onResume and read by the background
     * matching task.
     */
    private ArrayList<String> installedPackages = new ArrayList<String>();

    /**
     * 1-based page to request next; onLoadMore increments it before each request, and offline or
     * failed requests roll it back.
     */
    private int pageNumber = 1;
    /**
     * Null until the first successful response; after that it collects every loaded page in its
     * data list and supplies the page count that requestPage checks.
     */
    private AppWallRelust appWallResult = null;
    private AppWallAdapter adapter = null;
    private List<PackageInfo> packageInfos = null;
    private View loadingView17 = null;
    private Context context = null;
    private DownloadManager downloadManager;
    private RelativeLayout headerLayout;
    /**
     * Set in onDestroy and cleared in onResume; progressHandler skips polling while it is true.
     */
    private boolean destroyed;
    private int adId = 115;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_wall);
        this.setTitleText(getResources().getString(R.string.app_wall_title));
        context = this;
        initViews();
        requestPage();
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        McLauncherUtil.checkAndRequestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", new int[0]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        context = null;
        try {
            destroyed = true;
            if (adapter != null) {
                adapter.downloadProgress.clear();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void requestPage() {
        if (appWallResult != null) {
            // Once a result exists, a page beyond the page count ends loading with a no-more-data
            // toast. For example, with 3 pages, the load-more that raises pageNumber to 4 stops
            // here without a request.
            if (pageNumber > appWallResult.getPage().getPageCount()) {
                listView.finishLoading();
                ToastUtil.showToast(getApplicationContext(), getResources().getString(R.string.no_more_data));
                return;
            }
        } else {
            // Before the first result there is no list footer to spin, so the full-screen loading
            // view is shown instead.
            loadingView17.setVisibility(View.VISIBLE);
        }

        if (!NetToolUtil.isNetworkAvailable(this)) {
            ToastUtil.showToast(getApplicationContext(), R.string.connect_net);
            loadingView17.setVisibility(View.GONE);
            listView.finishLoading();
            // Undoes the increment from onLoadMore so the next load-more asks for the same page
            // again; page 1 is never lowered to 0.
            if (pageNumber > 1) {
                pageNumber--;
            }
            return;
        }
        // The activity is its own callback, so the response arrives in onSuccess or onFailure.
        ServiceRegistry.getAdApi().loadAppWall(4, 0, pageNumber, this);
    }

    private void initViews() {
        loadingView17 = findViewById(R.id.loading);
        listView = (LoadMoreListview) findViewById(R.id.app_list);
        listView.setOnLoadMoreListener(this);
        initAdHeader();
    }

    /**
     * The header is added before any adapter is set, and the banner ad is loaded into this empty
     * layout.
     */
    private void initAdHeader() {
        headerLayout = new RelativeLayout(this);
        listView.addHeaderView(headerLayout);
        AdLoader adLoader = new AdLoader();
        adLoader.showBannerAd(null, this, adId, headerLayout, 67, 10, 10, 10, 0, 10.0F);
    }

    private void loadInstalledPackages() {
        if (packageInfos != null) {
            packageInfos.clear();
        }
        PackageManager Pckman = getPackageManager();
        // Flags 0 requests only basic package info; only packageName is used.
        packageInfos = Pckman.getInstalledPackages(0);
        installedPackages.clear();
        for (int i = 0; i < packageInfos.size(); i++) {
            String packName = packageInfos.get(i).packageName;
            installedPackages.add(packName);
        }
    }

    private void refreshInstalledState() {
        if (appWallResult == null) {
            return;
        }
        markInstalledApps();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first after onCreate, so apps installed or removed
        // while the screen was away are re-marked; before the first result, refreshInstalledState
        // returns without work.
        destroyed = false;
        loadInstalledPackages();
        refreshInstalledState();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        removeCompletedDownloads();
    }

    /**
     * On an executor thread, every entry's installed flag is first reset and then set where its
     * code equals an installed package name, a scan of entries times packages. The adapter is only
     * touched afterwards, when updateHandler receives message 1 on the main thread.
     */
    private void markInstalledApps() {
        if (appWallResult == null) {
            return;
        }
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<AppWallInfo> adList = appWallResult.getData();
                for (int i = 0; i < adList.size(); i++) {
                    adList.get(i).setExitApp(false);
                }
                for (int i = 0; i < adList.size(); i++) {
                    AppWallInfo entity = adList.get(i);
                    for (int j = 0; j < installedPackages.size(); j++) {
                        if (entity.getCode().equals(installedPackages.get(j))) {
                            entity.setExitApp(true);
                        }
                    }
                }
                updateHandler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public boolean isCancelled() {
        return isFinishing();
    }

    @Override
    public void onSuccess(ApiResponse<AppWallRelust> t) {
        // Responses that arrive after onDestroy has cleared context, or while the activity is
        // finishing, are dropped.
        if (context == null || isFinishing()) {
            return;
        }
        loadingView17.setVisibility(View.GONE);
        listView.finishLoading();
        if (appWallResult == null) {
            appWallResult = t.getResult();
            refreshInstalledState();
        } else {
            for (int i = 0; i < t.getResult().getData().size(); i++) {
                appWallResult.getData().add(t.getResult().getData().get(i));
            }
            refreshInstalledState();
        }
    }

    @Override
    public void onFailure(int errorCode, String msg) {
        // Follows the offline path: the page number is rolled back but never below 1, the loading
        // UI is cleared, and a failure toast is shown.
        if (pageNumber > 1) {
            pageNumber--;
        }
        listView.finishLoading();
        loadingView17.setVisibility(View.GONE);
        Toast.makeText(AppWallActivity.this, getResources().getString(R.string.get_data_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * Created while the activity is constructed, so it is bound to the main looper. The first
     * message builds the adapter over appWallResult's data list and restores download progress;
     * later messages only notify it.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (adapter == null) {
                adapter = new AppWallAdapter(context, appWallResult.getData(), progressHandler);
                listView.setAdapter(adapter);
                restoreDownloadProgress();
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Each delayed message triggers one poll, which schedules the next only while the map is
     * non-empty. This forms a 2-second loop that ends when the map empties or destroyed is set.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!destroyed) {
                refreshDownloadProgress();
            }
        }
    };

    @Override
    public void onLoadMore() {
        pageNumber++;
        requestPage();
    }

    /**
     * Called on pause, this removes the URI of every successful download from the map so those
     * rows stop showing a percentage. Exceptions, such as those thrown before the adapter exists,
     * are caught and logged.
     */
    public void removeCompletedDownloads() {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
            Cursor c = downloadManager.query(query);
            while (c.moveToNext()) {
                String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                adapter.downloadProgress.remove(url);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            c.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void restoreDownloadProgress() {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
            Cursor c = downloadManager.query(query);
            while (c.moveToNext()) {
                long reference = Long.valueOf(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_URI)));
                String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                Long currentBytes = Long.valueOf(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                Long totalBytes = Long.valueOf(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                // Integer percent: 3,500,000 of 7,000,000 bytes gives 350,000,000 / 7,000,000 =
                // 50, stored as "50%"; a total of 0 or less shows "0%" and avoids dividing by
                // zero.
                int percent = totalBytes > 0 ? (int) ((currentBytes * 100 / totalBytes)) : 0;
                adapter.downloadProgress.put(url, percent + "%");
            }
            c.close();
            // Polling starts only if at least one running download was found.
            if (progressHandler != null && adapter.downloadProgress.size() > 0) {
                progressHandler.sendEmptyMessageDelayed(1, 2000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads all running downloads and overwrites their percentages; a URI whose download is no
     * longer running keeps its last value until removeCompletedDownloads clears it.
     */
    public void refreshDownloadProgress() {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            Cursor c = downloadManager.query(query);
            while (c.moveToNext()) {
                long reference = Long.valueOf(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
                Long currentBytes = Long.valueOf(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                Long totalBytes = Long.valueOf(c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
                int percent = totalBytes > 0 ? (int) ((currentBytes * 100 / totalBytes)) : 0;
                adapter.downloadProgress.put(url, percent + "%");
                Log.d(TAG, "id=" + reference + ",currentBytes=" + currentBytes + "" + ",totalBytes=" + totalBytes);
            }
            c.close();
            adapter.notifyDataSetChanged();
            if (progressHandler != null && adapter.downloadProgress.size() > 0) {
                progressHandler.sendEmptyMessageDelayed(1, 2000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
