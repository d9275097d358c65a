/*
 * Manages backups of the currently open game world from a floating panel: a manual list of named
 * snapshots, a single rolling automatic snapshot, and restoring either one. Data goes from the
 * world folder under the worlds path, through backupWorld, into zip archives and preview images
 * under the map save path, in a subfolder named after worldDir. MapBackupDao keeps the metadata
 * rows and the per-world auto-save interval. loadBackupData must run before the panel is used,
 * since it sets worldDir, mapName and backupStore for the other methods, and saveAndRelease
 * persists the interval and stops the timer. Work runs on executor and timer threads and returns
 * to the UI thread through runOnUiThread, with isBackingUp and isManualBackingUp shared so the
 * automatic and manual paths do not overlap.
 */
package com.duowan.groundhog.mctools.mcfloat;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duowan.groundhog.mctools.MyApplication;
import com.duowan.groundhog.mctools.R;
import com.duowan.groundhog.mctools.activity.dialog.DialogHelper;
import com.duowan.screenrecorder.ScreenCapture;
import com.selbezo.app.util.GameUtils;
import com.selbezo.app.widget.TextLoadingDialog;
import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.core.prefs.AppPreferences;
import com.selbezo.core.prefs.ToolUtils;
import com.selbezo.core.world.WorldSaver;
import com.selbezo.model.persistence.MapBackup;
import com.selbezo.persistence.MapBackupDao;
import com.selbezo.pesdk.archive.Level;
import com.selbezo.pesdk.archive.entity.Options;
import com.selbezo.pesdk.archive.io.LevelDataConverter;
import com.selbezo.pesdk.archive.util.OptionsUtil;
import com.selbezo.pesdk.launcher.LauncherRuntime;
import com.selbezo.pesdk.mcfloat.func.DtContextHelper;
import com.selbezo.util.FileSizeFormatUtil;
import com.selbezo.pesdk.util.McInstallInfoUtil;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.BitmapUtils;
import com.selbezo.util.BitmapUtils2;
import com.selbezo.util.DateFormatUtils;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;
import com.selbezo.util.StringUtil;
import com.selbezo.util.ToastUtil;
import com.selbezo.util.ZipUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

/**
 * Acts as the click listener for the two tab buttons and the action button; one instance is bound
 * to a single rootView layout.
 */
public class MapBackupPanel implements View.OnClickListener {
    /**
     * Action selector for performBackup meaning restore; it is compared by value against
     * backupType, which keeps its default of 0, so the two modes differ.
     */
    private static int recoverType = 1;
    private static int backupType;
    /**
     * Only one loading dialog is tracked across all instances; showLoading replaces it and
     * hideLoading dismisses whichever one is current.
     */
    private static TextLoadingDialog loadingDialog;
    public static String logTag = "saveMapView";

    /**
     * Adapter for the manual-backup ListView. It reads straight from the outer backupList, so
     * refilling that list and calling notifyDataSetChanged redraws the rows.
     */
    class BackupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows until loadBackupData has filled backupList on its background thread.
            return backupList == null ? 0 : backupList.size();
        }

        @Override
        public Object getItem(int position) {
            return getBackup(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows carry no stable id; position is used everywhere instead, including the tags on
            // the row buttons.
            return 0;
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
            // Reuses the ViewHolder stored in the row tag, so findViewById runs only when a row is
            // first inflated.
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.mcfloat_map_backup_list_item, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.deleteBtn = (Button) convertView.findViewById(R.id.delt_btn);
                holder.recoverBtn = (Button) convertView.findViewById(R.id.recover_btn);
                holder.timeView = (TextView) convertView.findViewById(R.id.time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final MapBackup backup = getBackup(position);
            if (backup != null) {
                // After releaseBitmaps sets the flag, every row gets a null image, so no row keeps
                // drawing a recycled bitmap.
                if (!bitmapsReleased) {
                    // The cache key is the backup's createTime as a string, the same value used as
                    // the image file name; a cached entry is reused only while its bitmap is not
                    // recycled.
                    if (bitmapCache.containsKey(String.valueOf(backup.createTime)) && !bitmapCache.get(String.valueOf(backup.createTime)).isRecycled()) {
                        holder.icon.setImageBitmap(bitmapCache.get(String.valueOf(backup.createTime)));
                    } else {
                        // Looks for the preview as <createTime>.jpg first and falls back to
                        // <createTime>.png in the world's backup folder; for example, createTime
                        // 1700 tries .../1700.jpg, then .../1700.png.
                        File imageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator
                                + backup.createTime + ".jpg");
                        if (!imageFile.exists()) {
                            imageFile = new File(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder + File.separator
                                    + backup.createTime + ".png");
                        }
                        if (imageFile.exists()) {
                            // A decoded bitmap is cached for later binds; a failed decode shows
                            // the default drawable instead.
                            Bitmap bm = BitmapUtils.decodeFile(imageFile);
                            if (bm != null) {
                                holder.icon.setImageBitmap(bm);
                                bitmapCache.put(String.valueOf(backup.createTime), bm);
                            } else {
                                holder.icon.setImageResource(R.drawable.float_go_default);
                            }
                        }

                    }
                } else {
                    holder.icon.setImageBitmap(null);
                }

                holder.nameView.setText(backup.name);
                // Shows the creation time with the shared slash date-time format.
                holder.timeView.setText(DateFormatUtils.dateTimeSlash.format(backup.createTime));

            }
            // Stores the row position as a string tag so the shared click listener can find which
            // backup was tapped. It is rewritten on every bind because recycled views move between
            // positions.
            holder.deleteBtn.setTag(String.valueOf(position));
            holder.recoverBtn.setTag(String.valueOf(position));
            holder.deleteBtn.setOnClickListener(itemClickListener);
            holder.recoverBtn.setOnClickListener(itemClickListener);
            return convertView;
        }

        /**
         * One listener serves both row buttons and tells them apart by view id.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {

                // Parses the position tag written in getView back into an index into backupList.
                final int position = Integer.valueOf(v.getTag().toString());
                final MapBackup backup = getBackup(position);
                if (backup != null) {
                    switch (v.getId()) {
                        case R.id.delt_btn:
                            // Asks for confirmation with the backup name inserted into the
                            // message; the callback acts only on a single argument equal to "1".
                            DialogHelper.showConfirmDialog(
                                    context,
                                    String.format(
                                            context.getResources().getString(
                                                    R.string.mcfloat_mapbackup_delt), backup.name),
                                    new ArgsCallback() {

                                        @Override
                                        public void handle(Object... args) {
                                            if (args != null && args.length == 1) {
                                                // On confirm, removes the zip and both possible
                                                // image files, then the database row, then the
                                                // in-memory entry, so storage and the list stay in
                                                // step.
                                                if (args[0].toString().equals("1")) {
                                                    //删除文件
                                                    FileUtils.deleteFile(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder
                                                            + File.separator + backup.zipName);
                                                    FileUtils.deleteFile(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder
                                                            + File.separator + backup.createTime + ".png");
                                                    FileUtils.deleteFile(ToolUtils.getMapSavePath() + File.separator + backup.mapFolder
                                                            + File.separator + backup.createTime + ".jpg");
                                                    //删除数据库
                                                    backupStore.deleteBackup(backup.id);
                                                    //更新视图
                                                    backupList.remove(position);
                                                    // Removing the entry shifts later rows up; the
                                                    // refresh rebinds them and rewrites their position
                                                    // tags.
                                                    backupAdapter.notifyDataSetChanged();
                                                    // With the last backup gone, the empty-list hint is
                                                    // shown again.
                                                    if (backupAdapter.getCount() == 0) {
                                                        handTip.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                            }
                                        }
                                    });
                            break;
                        case R.id.recover_btn:
                            // Restores this backup by passing the full zip path and, as the second
                            // stored part, the map folder; no timestamp or name is needed for a
                            // restore.
                            performBackup(recoverType, backup.name, ToolUtils.getMapSavePath() + File.separator + backup.mapFolder
                                    + File.separator + backup.zipName, backup.mapFolder, 0, null);
                            break;
                    }
                }
            }
        };

        public MapBackup getBackup(int pos) {
            // Returns null only when the list has not been loaded; an index outside the list still
            // throws from List.get.
            return backupList == null ? null : backupList.get(pos);
        }

        /**
         * Holds the child views of one inflated row.
         */
        class ViewHolder {
            private ImageView icon;
            private TextView nameView;
            private TextView timeView;
            private Button deleteBtn;
            private Button recoverBtn;
        }
    }

    /**
     * Manual backups for the current world, loaded from backupStore and later refilled in place by
     * performBackup.
     */
    private List<MapBackup> backupList;
    private BackupAdapter backupAdapter;
    /**
     * Host view that is passed to the backup dialogs and told when capture permission has been
     * granted.
     */
    private FloatMainView2 backupCallback;
    private MapBackupDao backupStore;
    private Context context;
    private boolean autoSaveEnabled = true;
    /**
     * Auto-save interval in milliseconds: 0 (off), 60 000, 300 000 or 600 000 as set by the seek
     * bar. It is loaded from and saved to backupStore per world.
     */
    private long autoSaveDelayMs = 0l;
    private AutoSaveTask autoSaveTask;
    private View autoSaveLayout;
    private ListView handSaveListView;
    private Button handBtn;
    private Button autoBtn;
    private TextView handLine, autoLine;
    private TextView saveText;
    private TextView saveTime;
    private TextView saveSize;
    private View handTip, autoTip;
    /**
     * Upper limit on manual backups; the action button refuses a new backup once the list holds
     * this many.
     */
    private int maxBackupCount = 3;
    private Timer autoSaveTimer;
    /**
     * Seek-bar position matching autoSaveDelayMs, reused each time the timer is rescheduled.
     */
    private int autoSaveProgress = 0;
    private SeekBar autoTimeSeekBar;
    private Button actionBtn;
    private View rootView;
    private LauncherRuntime launcherRuntime;
    /**
     * isBackingUp marks an automatic backup, from the timer firing until backupWorld finishes or
     * fails. isManualBackingUp covers a manual backup from performBackup until its worker
     * finishes.
     */
    private boolean isBackingUp, isManualBackingUp;
    private String mapName;
    /**
     * Folder name of the open world, used both under the worlds path (source) and under the map
     * save path (backup destination).
     */
    private String worldDir;
    /**
     * Preview bitmaps for list rows keyed by createTime string; weak keys let entries go once the
     * key strings are no longer referenced elsewhere.
     */
    public WeakHashMap<String, Bitmap> bitmapCache = new WeakHashMap<String, Bitmap>();
    /**
     * Set by releaseBitmaps and cleared by loadBackupData; while it is set, rows show no image.
     */
    private boolean bitmapsReleased;

    private ImageView previewImage;
    /**
     * Null when GameUtils reports an unsupported Android version; screenshots are then taken
     * through launcherRuntime instead.
     */
    private ScreenCapture screenRecorder;

    /**
     * Bound to the constructing thread's looper; onActivityResult uses it to delay work by 200 ms.
     */
    Handler handler = new Handler();

    /**
     * Marks bitmaps as released and refreshes the list before recycling, so rows drop their
     * references first and never draw a recycled bitmap.
     */
    public void releaseBitmaps() {
        bitmapsReleased = true;
        backupAdapter.notifyDataSetChanged();
        if (bitmapCache != null && bitmapCache.size() > 0) {
            for (String key : bitmapCache.keySet()) {
                Bitmap bm = bitmapCache.get(key);
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match against the names of the loaded manual backups; returns false
     * while the list is not loaded.
     */
    public boolean hasBackupName(String name) {
        if (backupList != null) {
            for (MapBackup backup : backupList) {
                if (backup.name.equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Binds all views at once; backup data is not read until loadBackupData is called.
     */
    public MapBackupPanel(Context context, View rootView, LauncherRuntime launcherRuntime, FloatMainView2 backupCallback) {
        this.context = context;
        this.launcherRuntime = launcherRuntime;
        this.rootView = rootView;
        this.backupCallback = backupCallback;
        initViews();

    }

    public void initViews() {
        this.autoSaveLayout = rootView.findViewById(R.id.auto_save_ly);
        this.handSaveListView = (ListView) rootView.findViewById(R.id.hand_save_listview);
        this.handBtn = (Button) rootView.findViewById(R.id.hand_btn);
        this.autoBtn = (Button) rootView.findViewById(R.id.auto_btn);
        this.handLine = (TextView) rootView.findViewById(R.id.hand_line);
        this.autoLine = (TextView) rootView.findViewById(R.id.auto_line);
        this.saveText = (TextView) rootView.findViewById(R.id.save_txt);
        this.saveTime = (TextView) rootView.findViewById(R.id.save_time);
        this.saveSize = (TextView) rootView.findViewById(R.id.save_size);
        this.handTip = rootView.findViewById(R.id.hand_tip);
        this.autoTip = rootView.findViewById(R.id.auto_tip);
        this.autoTimeSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_auto_time);
        this.actionBtn = (Button) rootView.findViewById(R.id.action_btn);
        previewImage = (ImageView) rootView.findViewById(R.id.img);
        backupAdapter = new BackupAdapter();
        handSaveListView.setAdapter(backupAdapter);
        handBtn.setOnClickListener(this);
        autoBtn.setOnClickListener(this);
        actionBtn.setOnClickListener(this);
        // Screen capture is set up only on Android versions GameUtils accepts, and it needs the
        // context to be an Activity.
        if (GameUtils.isSupportedAndroid()) {
            screenRecorder = new ScreenCapture((Activity) context);
        }
        // Consumes every touch on the panel so touches do not pass through to what lies behind it.
        rootView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.autoTimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the raw position picks an interval and the thumb snaps to a fixed
                // stop: below 20 is off (0); 20–49 is 1 minute (snaps to 30); 50–79 is 5 minutes
                // (60); 80 and above is 10 minutes (90). For example, releasing at 45 sets 60 000
                // ms and moves the thumb to 30.
                int progress = seekBar.getProgress();
                if (progress < 20) {
                    autoSaveDelayMs = 0;
                    saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), ":关闭"));
                    seekBar.setProgress(0);
                } else {
                    if (progress < 50) {
                        autoSaveDelayMs = 60 * 1000;
                        saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), ":1m"));
                        seekBar.setProgress(30);
                    } else if (progress < 80) {
                        autoSaveDelayMs = 5 * 60 * 1000;
                        saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), ":5m"));
                        seekBar.setProgress(60);
                    } else {
                        autoSaveDelayMs = 10 * 60 * 1000;
                        saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), ":10m"));
                        seekBar.setProgress(90);

                    }
                }
                // Compares the raw pre-snap position with the stored one and reschedules with that
                // raw value. startAutoSaveTimer cancels any pending run first, and with the
                // interval at 0 it schedules nothing.
                if (autoSaveProgress != progress) {
                    startAutoSaveTimer(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
    }


    /**
     * One-shot task scheduled by startAutoSaveTimer. Each run ends by scheduling the next one,
     * either here, at the end of autoBackup or in onActivityResult, which makes the timer repeat.
     */
    class AutoSaveTask extends TimerTask {

        @Override
        public void run() {
            // When auto-save is off or any backup is running, this run is skipped and another is
            // scheduled. With the interval at 0, startAutoSaveTimer schedules nothing, so the
            // chain stops until the seek bar or loadBackupData starts it again.
            if (autoSaveDelayMs == 0 || isManualBackingUp || isBackingUp) {
                startAutoSaveTimer(autoSaveProgress);
            } else {
                // Claims the automatic slot before the three-second wait, so a manual backup from
                // the action button is refused during the countdown.
                isBackingUp = true;
                ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_mapbackup_time);
                try {
                    // Sleeps on the timer thread, leaving three seconds between the toast and the
                    // capture or backup.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With ScreenCapture, the backup continues only after the capture result reaches
                // onActivityResult with request code 10012. Without it, the backup runs right here
                // on the timer thread.
                if (screenRecorder!=null) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            screenRecorder.requestCaptureIntent(10012);
                        }
                    });
                } else {
                    autoBackup();
                }
            }


        }

    }

    /**
     * Always cancels first, so at most one timer and task are pending. A new one-shot run is
     * scheduled only for a positive interval, and only then is the given progress stored.
     */
    public void startAutoSaveTimer(int progress) {
        try {
            cancelAutoSaveTimer();
            if (autoSaveTimer == null && autoSaveDelayMs > 0) {
                this.autoSaveProgress = progress;
                autoSaveTimer = new Timer();
                autoSaveTask = new AutoSaveTask();
                autoSaveTimer.schedule(autoSaveTask, autoSaveDelayMs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels both the task and its Timer thread and clears them, so startAutoSaveTimer creates
     * fresh ones; a cancelled Timer cannot be reused.
     */
    public void cancelAutoSaveTimer() {
        if (autoSaveTimer != null && autoSaveTask != null) {
            autoSaveTask.cancel();
            autoSaveTimer.cancel();
            autoSaveTimer = null;
            autoSaveTask = null;
        }
    }

    /**
     * Runs on a background thread (the timer thread or the executor) and blocks through
     * backupWorld; the loading dialog is shown and hidden by posting to the UI thread.
     */
    public void autoBackup() {
        try {
            showLoading(context.getResources().getString(R.string.mcfloat_save_auto_tip), context);
            LogBuffer.getInstance().append(logTag, "开始进行自动备份");
            // Writes autoSaveNew.zip, which backupWorld renames to autoSave.zip, and uses
            // autoImg.jpg as the screenshot name.
            backupWorld("autoSaveNew.zip", "autoImg.jpg");
            hideLoading(context);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Once the backup is done, refreshes the action button colour and auto hint
                    // and schedules the next run on the UI thread.
                    updateActionState();
                    startAutoSaveTimer(autoSaveProgress);
                }
            });
        } catch (Exception e) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // backupWorld catches its own failures, so this path only covers errors raised
                    // around it; it still hides the dialog and reschedules so auto-save keeps
                    // running.
                    hideLoading(context);
                    startAutoSaveTimer(autoSaveProgress);
                }
            });
            LogBuffer.getInstance().append(logTag, "自动备份失败 error:" + e.getMessage());
            e.printStackTrace();
        } finally {
            // LogBuffer entries are written out whether the backup succeeded or not.
            LogBuffer.getInstance().flush();
        }
    }

    /**
     * Must be called before the methods that use worldDir or backupStore. It reads the current
     * world's folder and name on the caller's thread and loads the rest on the executor.
     */
    public void loadBackupData() {
        this.bitmapsReleased = false;
        this.worldDir = DtContextHelper.getGameWorldDir();
        this.mapName = DtContextHelper.getGameWorldName();
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The DAO is created on the worker thread; until this line runs, backupStore is
                // null and saveAndRelease skips persisting the interval.
                backupStore = new MapBackupDao(context);
                autoSaveDelayMs = backupStore.getAutoBackupTime(worldDir);
                backupList = backupStore.listBackupsByMapFolder(worldDir);
                ((Activity) context).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        backupAdapter.notifyDataSetChanged();
                        updateActionState();
                        // Makes sure the world's backup folder exists under the map save path
                        // before any backup writes into it.
                        File file = new File(ToolUtils.getMapSavePath() + File.separator + worldDir);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        // Maps the stored interval back to a seek-bar stop: 0 → 0, 60 000 → 30,
                        // 300 000 → 60, and any other value, including 600 000, shows 10 minutes
                        // at 90.
                        if (autoSaveDelayMs == 0) {
                            autoSaveProgress = 0;
                            saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), "关闭"));
                        } else if (autoSaveDelayMs == 60 * 1000) {
                            autoSaveProgress = 30;
                            saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), ":1m"));
                        } else if (autoSaveDelayMs == 5 * 60 * 1000) {
                            saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), ":5m"));
                            autoSaveProgress = 60;
                        } else {
                            saveText.setText(String.format(context.getString(R.string.mcfloat_save_map), ":10m"));
                            autoSaveProgress = 90;
                        }
                        autoTimeSeekBar.setProgress(autoSaveProgress);
                        // Starts the auto-save chain with the loaded interval; nothing is
                        // scheduled when it is 0.
                        startAutoSaveTimer(autoSaveProgress);
                    }
                });
            }
        });
        // Runs at once on the caller's thread, since it only needs worldDir, which is already set
        // above.
        refreshPreview();
    }

    /**
     * Persists the interval for this world, releases row bitmaps and stops the timer; failures are
     * only printed, so the caller can carry on.
     */
    public void saveAndRelease() {
        try {
            if (backupStore != null) {
                backupStore.saveAutoBackupTime(worldDir, autoSaveDelayMs);
            }
            releaseBitmaps();
            cancelAutoSaveTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes off the UI thread and delivers the result on it; the bitmap passed to the callback
     * may be null if decoding fails.
     */
    private void loadPreview(final File file, final BitmapCallback callback) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = BitmapUtils.decodeFile(file);
                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        callback.onBitmap(bitmap);
                    }
                });
            }
        });
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    /**
     * Shows the auto-backup preview and its time, depending on whether autoSave.zip exists for
     * this world.
     */
    public void refreshPreview() {

        File autoSaveFile = getAutoSaveFile();
        if (autoSaveFile.exists()) {
            // Prefers autoImg.jpg and falls back to autoImg.png.
            File imageFile = getAutoImageFile();
            if (!imageFile.exists()) {
                imageFile = getAutoImagePngFile();
            }
            if (imageFile.exists()) {
                //先回收已经存在的缓存bitmap
                Drawable originDrawable = previewImage.getDrawable();
                // Recycles the bitmap currently shown before loading a new one, clearing the
                // ImageView first so it never draws a recycled bitmap.
                if (originDrawable != null && originDrawable.getIntrinsicWidth() > 0) {
                    Bitmap originBitmap = BitmapUtils2.drawableToBitmap(originDrawable);
                    if (originBitmap != null && !originBitmap.isRecycled()) {
                        previewImage.setImageBitmap(null);
                        originBitmap.recycle();
                    }
                }
                loadPreview(imageFile, new BitmapCallback() {
                    @Override
                    public void onBitmap(Bitmap bitmap) {
                        previewImage.setImageBitmap(bitmap);
                    }
                });
            }
            // The last auto-backup time shown is the zip's file modification time.
            long lastmodify = autoSaveFile.lastModified();
            autoTip.setVisibility(android.view.View.GONE);
            saveTime.setText(String.format(context.getString(R.string.mcfloat_save_map_last_time), DateFormatUtils.dateTimeSlash.format(lastmodify)));
        } else {
            //若改存档没有自动备份则不会有存档文件
            autoTip.setVisibility(android.view.View.VISIBLE);
            saveTime.setText(String.format(context.getString(R.string.mcfloat_save_map_last_time), "无"));
            // With no auto backup, shows the hint, a "none" time text and the placeholder image.
            previewImage.setImageResource(R.drawable.toumeng);
        }
    }

    /**
     * Switches between the auto tab, where the action button restores, and the manual tab, where
     * it makes a new backup. updateActionState reads the list visibility set here, so it must run
     * last.
     */
    public void switchMode(boolean isAuto) {
        if (isAuto) {
            actionBtn.setText(R.string.recover);
            autoLine.setVisibility(View.VISIBLE);
            handLine.setVisibility(View.INVISIBLE);
            autoSaveLayout.setVisibility(View.VISIBLE);
            handSaveListView.setVisibility(View.GONE);
            updateActionState();
        } else {
            actionBtn.setText(R.string.save_anthor);
            autoLine.setVisibility(View.INVISIBLE);
            handLine.setVisibility(View.VISIBLE);
            autoSaveLayout.setVisibility(View.GONE);
            autoTip.setVisibility(View.GONE);
            handSaveListView.setVisibility(View.VISIBLE);
            updateActionState();
        }
    }

    /**
     * Blocking backup of the world folder into <map save path>/<worldDir>/<zipName>. The image
     * name "autoImg.jpg" marks an automatic backup, and the zip name "autoSaveNew.zip" selects the
     * auto bookkeeping.
     */
    public void backupWorld(String zipName, String imageName) {
        File sourceFolder = new File(ToolUtils.getWorldsPath() + File.separator + worldDir);
        File zipFile = new File(ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + zipName);
        try {
            // Creates the world's backup folder if loadBackupData has not already done so.
            if (!new File(ToolUtils.getMapSavePath() + File.separator + worldDir).exists()) {
                new File(ToolUtils.getMapSavePath() + File.separator + worldDir).mkdirs();
            }
            try {
                StatisticsUtil.onEvent(context, "mcfloat_backup", null);
                if (imageName.indexOf("autoImg.jpg") > -1) {
                    StatisticsUtil.onEvent(context, "mcfloat_backup_auto", null);
                } else {
                    StatisticsUtil.onEvent(context, "mcfloat_backup_hand", null);
                }
                LogBuffer.getInstance().append(logTag, "开始保存游戏");
                // Asks the game to save, then waits six seconds so the files on disk are written
                // before they are zipped.
                launcherRuntime.saveGameData();
                Thread.sleep(6000);
                LogBuffer.getInstance().append(logTag, "开始备份游戏");
                ZipUtils.zipFolder(sourceFolder, zipFile, "");
            } catch (Exception e) {
                // One retry after a two-second pause. If the retry throws as well, control goes to
                // the outer catch; the first error is only printed.
                LogBuffer.getInstance().append(logTag, "备份游戏失败 error:" + e.getMessage());
                Thread.sleep(2000);
                LogBuffer.getInstance().append(logTag, "再次备份游戏");
                ZipUtils.zipFolder(sourceFolder, zipFile, "");
                e.printStackTrace();
            }
            LogBuffer.getInstance().append(logTag, "备份游戏成功");
            // For automatic backups: clears isBackingUp, and takes the screenshot through
            // launcherRuntime only when there is no ScreenCapture (otherwise onActivityResult has
            // already written autoImg.jpg). It then renames autoSaveNew.zip to autoSave.zip, the
            // name that restore and the preview look for.
            if (imageName.indexOf("autoImg.jpg") > -1) {
                isBackingUp = false;
                if(screenRecorder==null)
                {
                    launcherRuntime.takeScreenShot(ToolUtils.getMapSavePath() + File.separator + worldDir +
                            File.separator + imageName, false);
                }

                zipFile.renameTo(new File(ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + "autoSave.zip"));
            }

            ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_mapbackup_success);
            if (zipName.indexOf("autoSaveNew.zip") > -1) {
                StatisticsUtil.onEvent(context, "mcfloat_auto_backup_success", null);
                String size = FileSizeFormatUtil.formatFileSizeString(context, String.valueOf(zipFile.length()));
                // Records the auto backup for this world with the map name, a formatted size and
                // the current time.
                backupStore.saveAutoBackup(worldDir, mapName, size, System.currentTimeMillis());
                LogBuffer.getInstance().append(logTag, "自动备份改名成功");
            } else {
                StatisticsUtil.onEvent(context, "mcfloat_hand_backup_success", null);
            }

        } catch (Exception e) {
            // Any failure clears the automatic flag, so the next timer run is not blocked.
            isBackingUp = false;
            String error = e.getMessage();
            LogBuffer.getInstance().append(logTag, "备份游戏再次失败：" + e.getMessage());
            // Picks the toast from substrings of the exception message (missing file, full device,
            // or a general failure); an empty message shows no toast.
            if (!StringUtil.isEmpty(error)) {
                if (error.indexOf("No such file or directory)") > -1) {
                    ToastUtil.showToast(context.getApplicationContext(), "备份失败,文件未找到,请重试");
                } else if (error.indexOf("No space left on device") > -1) {
                    ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_mapbackup_fail);
                } else {
                    ToastUtil.showToast(context.getApplicationContext(), "备份失败");
                }
            }

            // Deletes the partial zip. Manual backups also lose their screenshot, while the auto
            // screenshot autoImg.jpg is kept.
            FileUtils.deleteRecursively(zipFile);
            if (zipName.indexOf("autoSaveNew.zip") > -1) {
                StatisticsUtil.onEvent(context, "mcfloat_auto_backup_faild", null);
            } else {
                FileUtils.deleteRecursively(new File(ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + imageName));
                StatisticsUtil.onEvent(context, "mcfloat_hand_backup_faild", null);
            }
            e.printStackTrace();
        }
    }

    /**
     * Receives the screen-capture permission result. Request code 10012 continues the automatic
     * backup begun by AutoSaveTask; any other code continues a manual backup begun from the action
     * button.
     */
    public synchronized void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_CANCELED && data != null) {

            // When permission is granted, the host is told and the capture starts 200 ms later on
            // the UI thread.
            backupCallback.onCapturePermissionGranted();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(screenRecorder!=null) {
                                // Sends a Back key press from a worker thread before the
                                // screenshot is taken, since Instrumentation's synchronous key
                                // injection cannot be called from the main thread.
                                sendBackKey();
                                if(requestCode==10012){
                                    // Automatic path: the screenshot is written to autoImg.jpg,
                                    // and the callback gets exactly one argument on success.
                                    final File file=getAutoImageFile();
                                    screenRecorder.startScreenshot(resultCode, data, file, new ArgsCallback() {
                                        @Override
                                        public void handle(Object... args) {
                                            if (args!=null&&args.length==1){
                                                // Runs the whole automatic backup on the executor,
                                                // since autoBackup blocks for several seconds, then
                                                // refreshes the preview on the UI thread.
                                                ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        autoBackup();
                                                        ((Activity)context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                refreshPreview();
                                                            }
                                                        });
                                                    }
                                                });

                                            }
                                            else{
                                                // Capture failed: releases the automatic slot and
                                                // schedules the next run so auto-save does not
                                                // stall.
                                                isBackingUp = false;
                                                startAutoSaveTimer(autoSaveProgress);
                                                ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_mapbackup_fail2);
                                            }
                                        }
                                    });
                                }else{

                                    // Manual path: one timestamp names the screenshot, the zip and
                                    // the database row, so they stay matched; for example,
                                    // timestamp 1700 gives 1700.jpg and 1700.zip.
                                    final long timestamp=System.currentTimeMillis();
                                    final File file=new File(ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + timestamp + ".jpg");
                                    screenRecorder.startScreenshot(resultCode, data, file, new ArgsCallback() {
                                        @Override
                                        public void handle(Object... args) {
                                                if (args!=null&&args.length==1){
                                                    // The default name is the backup string followed by
                                                    // list size plus one, so with two backups it ends in
                                                    // 3; the dialog returns the chosen name as its first
                                                    // argument.
                                                    DialogHelper.showMapBackupEditDialog((Activity)context, context.getResources().getString(R.string.backup) + ((backupList == null ? 0 : backupList.size()) + 1),
                                                            file, backupCallback, new ArgsCallback() {
                                                                @Override
                                                                public void handle(Object... args) {
                                                                    if (args != null) {
                                                                        final String name = args[0].toString();
                                                                        String zipName = timestamp + ".zip";
                                                                        String imageName = timestamp + ".jpg";
                                                                        // Starts the manual backup with zip and image names
                                                                        // relative to the world's backup folder.
                                                                        performBackup(backupType, null, zipName, imageName, timestamp, name);
                                                                    }
                                                                }
                                                            });
                                                }else{
                                                    ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_mapbackup_fail2);
                                                }
                                        }
                                    });

                                }
                            }
                        }
                    });
                }
            },200);

        } else {
            // Capture refused or cancelled: for the automatic request, the slot is released and
            // the next run scheduled; a toast is shown in both cases.
            if (requestCode == 10012) {
                isBackingUp = false;
                startAutoSaveTimer(autoSaveProgress);
            }
            ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_no_screenreshort_permission);
        }
    }

    /**
     * Injects a Back key press on the executor; any failure is only printed.
     */
    public void sendBackKey() {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Has two modes chosen by actionType. Backup mode treats zipPath and imagePath as file names
     * inside the world's backup folder and runs backupWorld on the executor. Restore mode treats
     * zipPath as a full path and hands it on through a stored preference before closing the
     * activity.
     */
    public void performBackup(int actionType, final String title, final String zipPath,
                              final String imagePath, long timestamp, final String name) {
        if (actionType == backupType) {
            // Stops the auto-save timer from starting a run while this manual backup is in
            // progress.
            isManualBackingUp = true;
            final long createTime = timestamp;
            final String zipFilePath = ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + zipPath;
            showLoading(context.getResources().getString(R.string.mcfloat_save_auto_tip), context);
            ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogBuffer.getInstance().append(logTag, "开始主动备份");
                        backupWorld(zipPath, imagePath);
                        // Success is judged by whether the zip exists, since backupWorld reports
                        // errors only through logs and toasts.
                        if (new File(zipFilePath).exists()) {
                            LogBuffer.getInstance().append(logTag, "主动备份成功");
                            String size = FileSizeFormatUtil.formatFileSizeString(context, String.valueOf(new File(zipFilePath).length()));
                            MapBackup backup = new MapBackup();
                            backup.name = name;
                            backup.mapName = mapName;
                            backup.zipName = zipPath;
                            backup.mapFolder = worldDir;
                            backup.createTime = createTime;
                            backup.size = size;
                            // Manual backups are stored with type 1 and the shared timestamp as
                            // createTime.
                            backup.type = 1;
                            backupStore.insertBackupIfAbsent(backup);

                            ((Activity) context).runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Reloads from the DAO and refills the existing list object,
                                    // which the adapter reads, instead of assigning a new one.
                                    List<MapBackup> list = backupStore.listBackupsByMapFolder(worldDir);
                                    if (list != null) {
                                        backupList.clear();
                                        backupList.addAll(list);
                                        backupAdapter.notifyDataSetChanged();
                                    }
                                }
                            });

                        }
                        // Releases the manual slot and hides the dialog once the worker is done.
                        isManualBackingUp = false;
                        hideLoading(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        LogBuffer.getInstance().flush();
                    }
                }
            });
        } else if (actionType == recoverType) {
            // Nothing to restore when the archive is missing.
            if (!new File(zipPath).exists()) {
                ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_recover_none);
                return;
            }
            DialogHelper.showRecoverDialog(
                    context, title, new ArgsCallback() {

                        @Override
                        public void handle(Object... args) {
                            if (!isBackingUp) {
                                // Stores "zipPath;imagePath" as the pending restore; in both
                                // callers shown, the second part is the world folder name.
                                // saveAndRelease then persists settings and stops the timer before
                                // the activity closes. The restore is refused while an automatic
                                // backup is running.
                                AppPreferences.setMapBackupPath(MyApplication.getInstance(), zipPath + ";" + imagePath);
                                //保存设置
                                saveAndRelease();
                                ((Activity) context).finish();
                            } else {
                                ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_mapbackuping);
                            }
                        }
                    });
        }
    }

    /**
     * Restores a world from a zip into the worlds path under mapFolder, then optionally starts the
     * game. isMapBackup chooses between two flows: update last-played and launch automatically, or
     * replace the world and ask before launching. Runs on the executor and reports through toasts
     * and the loading dialog.
     */
    public static void recoverMap(final Context context, final String zipPath, final String mapFolder, final boolean isMapBackup) {
        // Clears the stored restore path first, so the request is used up whether or not the
        // restore succeeds.
        AppPreferences.setMapBackupPath(context, null);
        if (!new File(zipPath).exists()) {
            ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_no_mapbackup);
            return;
        } else {

            if (isMapBackup) {
                StatisticsUtil.onEvent(context, "mcfloat_recover_mapbackup", null);
            } else {
                StatisticsUtil.onEvent(context, "recource_recover_mapbackup", null);
            }

        }
        MapBackupPanel.showLoading(context.getResources().getString(R.string.mcfloat_recoving_tip), context);
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The archive is expected to hold a top-level folder named after the world: with
                // map save path S and folder w1, it extracts into S/w1, reads S/w1/w1, and that
                // folder later replaces <worlds path>/w1.
                final File destFile = new File(ToolUtils.getWorldsPath() + File.separator + mapFolder);
                final String unzipPath = ToolUtils.getMapSavePath() + File.separator + mapFolder + File.separator + mapFolder;
                try {
                    // Entry names are decoded as GBK.
                    ZipUtils.extractZip(zipPath, ToolUtils.getMapSavePath() + File.separator + mapFolder, "GBK");
                    //验证level.dat是否存在
                    File levelFile = new File(unzipPath, "level.dat");
                    // A folder without level.dat is not treated as a world; the exception takes
                    // the failure path, which deletes the extracted folder.
                    if (!levelFile.exists()) {
                        throw new Exception(context.getResources().getString(R.string.mcfloat_lack_file));
                    }
                    final Level level = LevelDataConverter.read(levelFile);
                    if (isMapBackup) {
                        // A single callback argument equal to 1 means the last-played update
                        // succeeded; only then is the old world deleted and replaced by renaming
                        // the extracted folder.
                        WorldSaver.updateLastPlayed((Activity) context, unzipPath, level,new ArgsCallback() {
                            @Override
                            public void handle(Object... args) {
                                if (args != null && args.length == 1) {
                                    if (Integer.valueOf(args[0].toString()) == 1) {
                                        FileUtils.deleteRecursively(destFile);
                                        File srcFile = new File(unzipPath);
                                        srcFile.renameTo(new File(ToolUtils.getWorldsPath() + File.separator + mapFolder));
                                        hideLoading(context);
                                        if (new File(ToolUtils.getWorldsPath() + File.separator + mapFolder).exists()) {
                                            StatisticsUtil.onEvent(context, "mcfloat_recover_mapbackup_success", null);
                                            //修改设置，进入世界时自动加载存档
                                            try {
                                                // For game versions other than those four checks,
                                                // turns on the option that loads the world
                                                // automatically on entry; errors here do not stop
                                                // the launch.
                                                if (!McInstallInfoUtil.isV6() && !McInstallInfoUtil.isV16() && !McInstallInfoUtil.isV17() && !McInstallInfoUtil.isV100()) {
                                                    Options mcOptions = OptionsUtil.getInstance().getOptions();
                                                    mcOptions.setDev_autoloadlevel("1");
                                                    OptionsUtil.getInstance().writeOptions(mcOptions);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            hideLoading(context);
                                            // Launches only if the renamed world folder is
                                            // present.
                                            GameUtils.startGameWithArgs((Activity) context, false);
                                        }

                                    } else {
                                        // If the update failed, removes the extracted copy and
                                        // reports a missing file.
                                        File f = new File(unzipPath);
                                        FileUtils.deleteRecursively(f);
                                        hideLoading(context);
                                        ToastUtil.showToast(context, R.string.mcfloat_lack_file);
                                        StatisticsUtil.onEvent(context, "mcfloat_recover_mapbackup_faild", null);
                                    }
                                }
                            }
                        });
                    } else {
                        // Non-map-backup flow: replaces the world immediately without touching
                        // last-played, then asks whether to start the game.
                        FileUtils.deleteRecursively(destFile);
                        File srcFile = new File(unzipPath);
                        srcFile.renameTo(new File(ToolUtils.getWorldsPath() + File.separator + mapFolder));
                        hideLoading(context);
                        ToastUtil.showToast(context.getApplicationContext(), "还原成功");
                        StatisticsUtil.onEvent(context, "resource_recover_mapbackup_success", null);
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showConfirmDialog(context,
                                        context.getResources().getString(R.string.mcfloat_map_start_game),
                                        new ArgsCallback() {
                                            @Override
                                            public void handle(Object... args) {
                                                if (args != null) {
                                                    if (args[0].toString().equals("1")) {
                                                        try {
                                                            final File destFile = new File(ToolUtils.getWorldsPath() + File.separator + mapFolder);
                                                            // Reads level.dat again from the installed world,
                                                            // since the extracted folder was renamed into place.
                                                            Level level = LevelDataConverter.read(new File(destFile, "level.dat"));
                                                            WorldSaver.updateLastPlayed((Activity) context, destFile.getAbsolutePath(), level
                                                                    , new ArgsCallback() {
                                                                        @Override
                                                                        public void handle(final Object... args) {
                                                                            try {
                                                                                if (args != null && args.length == 1) {
                                                                                    if (Integer.valueOf(args[0].toString()) == 1) {
                                                                                        // As in the map-backup flow, sets autoload where the
                                                                                        // version allows and launches, but only when the
                                                                                        // update reported 1 and the world folder exists.
                                                                                        if (destFile.exists()) {

                                                                                            //修改设置，进入世界时自动加载存档
                                                                                            try {
                                                                                                if (!McInstallInfoUtil.isV6() && !McInstallInfoUtil.isV16() && !McInstallInfoUtil.isV17() && !McInstallInfoUtil.isV100()) {
                                                                                                    Options mcOptions = OptionsUtil.getInstance().getOptions();
                                                                                                    mcOptions.setDev_autoloadlevel("1");
                                                                                                    OptionsUtil.getInstance().writeOptions(mcOptions);
                                                                                                }
                                                                                            } catch (Exception e) {
                                                                                                e.printStackTrace();
                                                                                            }

                                                                                            GameUtils.startGameWithArgs((Activity) context, false);
                                                                                        }
                                                                                    }
                                                                                }
                                                                            } catch (Exception e) {
                                                                                ToastUtil.showToast(context.getApplicationContext(), "启动游戏失败" + e.getMessage());
                                                                                e.printStackTrace();
                                                                            }
                                                                        }
                                                                    });
                                                        } catch (Exception e) {
                                                            ToastUtil.showToast(context.getApplicationContext(), "启动游戏失败" + e.getMessage());
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }
                                            }
                                        });
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure deletes the extracted folder and shows the error text, or only
                    // the prefix when the message is null.
                    File f = new File(unzipPath);
                    FileUtils.deleteRecursively(f);
                    hideLoading(context);
                    ToastUtil.showToast(context.getApplicationContext(), "还原失败 " + (e.getMessage() == null ? "" : e.getMessage()));
                    if (isMapBackup) {
                        StatisticsUtil.onEvent(context, "mcfloat_recover_mapbackup_faild", null);
                    } else {
                        StatisticsUtil.onEvent(context, "resource_recover_mapbackup_faild", null);
                    }
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Sets the hints and action button colour for the visible tab. On the manual tab, the hint
     * shows only when the list is empty and the button is always green. On the auto tab, the
     * button is green only when autoSave.zip exists; otherwise it is grey and the auto hint shows.
     */
    public void updateActionState() {
        if (this.handSaveListView.getVisibility() == View.VISIBLE) {
            if (this.backupAdapter.getCount() > 0) {
                this.handTip.setVisibility(View.GONE);
            } else {
                this.handTip.setVisibility(View.VISIBLE);
            }
            this.autoTip.setVisibility(View.GONE);
            this.actionBtn.setBackgroundResource(R.color.much_green);
        } else {
            this.handTip.setVisibility(View.GONE);
            File autoSaveFile = getAutoSaveFile();
            if (autoSaveFile.exists()) {
                this.actionBtn.setBackgroundResource(R.color.much_green);
                this.autoTip.setVisibility(View.GONE);
            } else {
                this.actionBtn.setBackgroundResource(R.color.desc_grey);
                this.autoTip.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {

        if (v.equals(this.handBtn)) {
            switchMode(false);
        } else if (v.equals(this.autoBtn)) {
            switchMode(true);
        } else if (v.equals(this.actionBtn)) {
            // One timestamp per click, used for the dialog title and the file names of a new
            // manual backup.
            final long timestamp = System.currentTimeMillis();
            //主动备份
            if (this.handSaveListView.getVisibility() == View.VISIBLE) {
                // Hides the empty-list hint as soon as a backup is requested.
                if (this.handTip.getVisibility() == View.VISIBLE) {
                    this.handTip.setVisibility(View.GONE);
                }
                // Refuses a new backup once maxBackupCount (3) backups exist, showing the limit in
                // the toast.
                if (backupList != null && backupList.size() >= maxBackupCount) {
                    ToastUtil.showToast(context.getApplicationContext(), String.format(context.getString(R.string.mcfloat_save_map_max), maxBackupCount));
                } else {
                    if (isBackingUp) {
                        ToastUtil.showToast(context.getApplicationContext(), R.string.mcfloat_mapbackuping);
                    } else {
                        // With ScreenCapture, the backup continues in onActivityResult under
                        // request code 10013. Otherwise a dialog asks for the name, titled
                        // "mapbackup" plus the timestamp.
                        if(screenRecorder!=null){
                            screenRecorder.requestCaptureIntent(10013);
                        }else{
                            DialogHelper.showMapBackupDialog((Activity) context,
                                    context.getResources().getString(R.string.backup) + ((backupList == null ? 0 : backupList.size()) + 1), null, "mapbackup"+String.valueOf(timestamp),
                                    backupCallback, new ArgsCallback() {
                                        @Override
                                        public void handle(Object... args) {
                                            if (args != null) {
                                                final String name = args[0].toString();
                                                String zipName = timestamp + ".zip";
                                                String imageName = timestamp + ".jpg";
                                                performBackup(backupType, null, zipName, imageName, timestamp, name);
                                            }
                                        }
                                    });
                        }

                    }
                }

                //恢复至自动备份
            } else {
                // On the auto tab, the action restores autoSave.zip, passing the world folder name
                // as the second stored part.
                String zipPath = ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + "autoSave.zip";
                String imagePath = worldDir;

                performBackup(recoverType, "自动备份", zipPath, imagePath, timestamp, null);
            }
        }
    }

    /**
     * A non-null bitmap with a title containing "mapbackup", the prefix onClick gives its dialog,
     * reopens the backup dialog with that screenshot; anything else just refreshes the list.
     */
    public void onBackupResult(Bitmap bitmap, String title) {

        if (bitmap != null && title != null && title.indexOf("mapbackup") > -1) {
            DialogHelper.showMapBackupDialog((Activity) context, null, bitmap, null, backupCallback, null);
        } else {
            if (backupAdapter != null) {
                backupAdapter.notifyDataSetChanged();
            }
        }
    }

    public File getWorldDirectory() {
        return new File(ToolUtils.getMapSavePath() + File.separator + worldDir);
    }

    /**
     * Creates a new dialog on the UI thread each time and replaces the shared reference. The
     * context must be an Activity; otherwise the cast fails and the error is only printed.
     */
    public static void showLoading(final String msg, final Context context) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog = new TextLoadingDialog((Activity) context);
                    loadingDialog.show(msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses only the dialog the shared reference points to and clears it, so a second call
     * does nothing.
     */
    public static void hideLoading(final Context context) {
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed name of the single automatic backup per world; backupWorld renames each new auto zip
     * to it.
     */
    public File getAutoSaveFile() {
        return new File(ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + "autoSave.zip");
    }

    public File getAutoImageFile() {
        return new File(ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + "autoImg.jpg");
    }

    public File getAutoImagePngFile() {
        return new File(ToolUtils.getMapSavePath() + File.separator + worldDir + File.separator + "autoImg.png");
    }
}
