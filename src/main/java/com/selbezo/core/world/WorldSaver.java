/*
 * Holds the currently chosen world in static fields: the folder, the parsed Level, a key built
 * from the folder and level.dat's modification time. It runs reads and writes of level.dat and
 * entities.dat on ExecutorEngine's executor. Every file task except updateLastPlayed takes the
 * shared lock, so those run one at a time even if the executor has several threads. Results reach
 * the UI thread through runOnUiThread callbacks, toasts or a Handler message. loadLevel sets
 * worldFolder and fills level, which saveLevel and saveLevelWithCallback later write back; reset
 * clears all four fields.
 */
package com.selbezo.core.world;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.selbezo.base.ExecutorEngine;
import com.selbezo.core.R;
import com.selbezo.core.log.LogBuffer;
import com.selbezo.pesdk.archive.Level;
import com.selbezo.pesdk.archive.LevelDataLoadListener;
import com.selbezo.pesdk.archive.WorldItem;
import com.selbezo.pesdk.archive.io.EntityDataConverter;
import com.selbezo.pesdk.archive.io.LevelDataConverter;
import com.selbezo.util.ArgsCallback;
import com.selbezo.util.FileUtils;
import com.selbezo.util.StatisticsUtil;

import java.io.File;
import java.util.List;

/**
 * 世界处理类
 * 属于业务逻辑
 */
public class WorldSaver {

    /**
     * Taken only inside the executor tasks, never on the caller's thread, so callers of these
     * methods do not block on it.
     */
    private static Object lock = new Object();
    public static File worldFolder;
    public static Level level;
    public static String worldName;
    /**
     * Epoch millis of level.dat. It is kept at its old value when level.dat is missing or
     * worldFolder is null, and is null only after reset or before the first successful read.
     */
    public static Long lastModified;

    public static void reset() {
        worldName = null;
        worldFolder = null;
        level = null;
        lastModified = null;
    }

    /**
     * Builds a new WorldItem on each call from the static worldFolder; null when no world is
     * selected.
     */
    public static WorldItem getWorldItem() {
        if (worldFolder == null) {
            return null;
        }
        return new WorldItem(worldFolder);
    }

    /**
     * @param folder专用于常用地图
     * @param newName
     * @param activity
     * @param callback
     */
    public static void changeMapName(final File folder, final String newName, final Activity activity, final ArgsCallback callback) {

        // The caller learns the result only through callback: code 0 on success and 1 on failure,
        // each with folder as the second argument. This is the reverse of the 1/0 codes used by
        // saveLevelWithCallback, updateLastPlayed and renameWorld.
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    LogBuffer.getInstance().append("savemap", "WorldMapHandler->changeMapName loadLock");
                    synchronized (lock) {
                        LogBuffer.getInstance().append("savemap", "WorldMapHandler->changeMapName unloadLock");
                        // A folder without level.dat is not treated as an error: nothing is
                        // written and the success callback still runs.
                        if (new File(folder, "level.dat").exists()) {
                            LogBuffer.getInstance().append("savemap", "WorldMapHandler->changeMapName level.dat is exists");
                            // If read returns null, setLevelName throws and the catch reports code
                            // 1.
                            Level level = LevelDataConverter.read(new File(folder, "level.dat"));
                            level.setLevelName(newName);
                            LevelDataConverter.write(level, new File(folder, "level.dat"));
                        }
                        // With a null activity the callback is skipped, on success as on failure.
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.handle(0, folder);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Logged under key "WorldMapHandler", not "savemap", so on flush it goes to a
                    // different file.
                    LogBuffer.getInstance().append("WorldMapHandler", "WorldMapHandler->changeMapName Exception:" + e.getMessage());
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.handle(1, folder);
                            }
                        });
                    }
                    // Runs even when activity is null. The error key is "Save_Mc_map_error/"
                    // followed by the new name, e.g. "Save_Mc_map_error/My World".
                    StatisticsUtil.reportError(activity, new StringBuilder("Save_Mc_map_error").append("/").append(newName).toString(), e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Scans the running processes visible to this app for one whose processName equals the given
     * package string. A null ActivityManager, a null or empty list, or any exception gives false.
     */
    public static boolean isMinecraftRunning(Context m_context) {
        boolean b = false;
        try {
            ActivityManager am = (ActivityManager) m_context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> apps = am.getRunningAppProcesses();
                if (apps != null && apps.size() > 0) {
                    for (ActivityManager.RunningAppProcessInfo app : apps) {
                        if ("com.mojang.minecraftpe".equals(app.processName)) {
                            b = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return b;
    }

    /**
     * worldName is rebuilt from the folder's name and its modification time, so it differs
     * whenever the folder's timestamp does.
     */
    public static void setWorldFolder(File worldFolder) {
        WorldSaver.worldFolder = worldFolder;
        if (worldFolder != null) {
            worldName = buildWorldKey(WorldSaver.worldFolder);
        } else {
            worldName = null;
        }
        updateLastModified();
    }

    /**
     * Only level.dat's time is recorded, even after an entities.dat write; a missing level.dat
     * keeps the previous value.
     */
    private static void updateLastModified() {
        if (worldFolder == null) {
            return;
        }
        File levelFile = new File(worldFolder, "level.dat");
        if (levelFile.exists()) {
            lastModified = levelFile.lastModified();
        }
    }

    public static void saveLevel(final Activity activity) {
        final Level levelToSave = level;
        final File folderToSave = worldFolder;
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        System.out.println("Saving level.dat for Activity " + activity);
                        // This writes the level and worldFolder held when the task was queued, so
                        // a later loadLevel cannot change them in between.
                        LevelDataConverter.write(levelToSave, new File(folderToSave, "level.dat"));
                    }
                    // Runs after the lock is released and reads the static worldFolder, not
                    // folderToSave, so it records the time of whichever world is selected at that
                    // moment.
                    updateLastModified();
                } catch (Exception e) {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, R.string.savefailed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Uses the current static level's name, not levelToSave's, and reports only
                    // when it is non-null; the failure toast above does not depend on this check.
                    if (level != null) {
                        StatisticsUtil.reportError(activity, new StringBuilder("Save_Mc_map_error").append("/").append(level.getLevelName()).toString(), e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Same locked write as saveLevel, but success is signalled with callback.handle(1) on the UI
     * thread. On failure only the trace and the save-failed toast appear, and the callback is not
     * called.
     */
    public static void saveLevelWithCallback(final Activity activity, final ArgsCallback callback) {
        final Level levelToSave = level;
        final File folderToSave = worldFolder;
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        System.out.println("Saving level.dat for Activity " + activity);
                        LevelDataConverter.write(levelToSave, new File(folderToSave, "level.dat"));
                    }
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.handle(1);
                                }
                            }
                        });
                    }
                    updateLastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(activity, R.string.savefailed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * worldFolder and worldName change at once, before the task is queued, while level keeps its
     * old value until the task assigns it.
     */
    public static void loadLevel(final Activity activity, final LevelDataLoadListener listener, String worldPath) {
        setWorldFolder(new File(worldPath));
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        FileUtils.writeLog(1, "come into choiceMap  to loadLevelData worldFolder path=" + worldFolder.getAbsolutePath());
                        // level is replaced inside the lock. A null result is only logged and the
                        // listener is still told, so the listener must check level itself.
                        level = LevelDataConverter.read(new File(worldFolder, "level.dat"));

                        if (level == null) {
                            FileUtils.writeLog(1, "come into choiceMap  to WorldMapHandler.level is null");
                        }
                        // Unlike most other methods here, activity is used without a null check;
                        // onLevelDataLoad is called on both success and failure.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onLevelDataLoad();
                            }
                        });
                    }
                } catch (Exception e) {
                    FileUtils.writeLog(2, "come into choiceMap  e=" + e.getMessage());
                    e.printStackTrace();
                    // Cleared so the listener sees null rather than the previous world's Level.
                    level = null;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            listener.onLevelDataLoad();
                        }
                    });
                }
            }
        });
    }

    /**
     * Sets lastPlayed to the current time in whole seconds, e.g. 1700000000123 ms gives
     * 1700000000, writes level.dat under folderPath, and reports 1 or 0 through callback. It does
     * not take lock, and activity is used without a null check. The one-second sleep only delays
     * the success callback.
     */
    public static void updateLastPlayed(final Activity activity, final String folderPath, final Level level,
                                        final ArgsCallback callback) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long lp = System.currentTimeMillis() / 1000;
                    level.setLastPlayed(lp);
                    LevelDataConverter.write(level, new File(folderPath, "level.dat"));
                    Thread.sleep(1000);
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.handle(1);
                            }

                        }
                    });

                } catch (Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.handle(0);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes every hyphen from the folder name and appends # and the folder's modification
     * millis, e.g. folder "a-b-c" modified at 1500 gives "abc#1500".
     */
    public static String buildWorldKey(File folder) {
        if (folder == null) {
            return null;
        } else {
            return folder.getName().replace("-", "") + "#" + folder.lastModified();
        }
    }

    /**
     * Writes the given level's entities and tile entities to entities.dat in worldItem's folder
     * under lock; level here is the parameter, not the static field. The finally block sends
     * message 1 to hasFinish on failure as well as on success, so only the toast tells the two
     * apart.
     */
    public static void saveEntities(final Level level, final WorldItem worldItem, final Activity activity, final Handler hasFinish) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        EntityDataConverter.write(level.getEntities(), level.getTileEntities(),
                                new File(worldItem.getFolder(), "entities.dat"));
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, R.string.saved, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                        updateLastModified();
                    } catch (final Exception e) {
                        e.printStackTrace();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(activity, R.string.savefailed, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    } finally {
                        if (hasFinish != null) {
                            hasFinish.sendEmptyMessage(1);
                        }
                    }
                }

            }
        });
    }

    /**
     * Unlike saveEntities, this sends 1 on success and 0 on failure and shows no UI. hasFinish is
     * messaged before updateLastModified runs.
     */
    public static void saveEntitiesAsync(final Level level, final WorldItem worldItem, final Handler hasFinish) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        EntityDataConverter.write(level.getEntities(), level.getTileEntities(),
                                new File(worldItem.getFolder(), "entities.dat"));
                        if (hasFinish != null) {
                            hasFinish.sendEmptyMessage(1);
                        }
                        updateLastModified();
                    } catch (Exception e) {
                        if (hasFinish != null) {
                            hasFinish.sendEmptyMessage(0);
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * @param worldItem该地图实体
     * @param newName新的名称
     */
    public static void renameWorld(final Activity activity, final WorldItem worldItem, final String newName,
                                   final ArgsCallback callback) {
        ExecutorEngine.getInstance().getExecutor().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        // levelname.txt is rewritten only if it already exists as a file; it is
                        // never created here.
                        File nameTxtFile = new File(worldItem.getFolder().getAbsolutePath(), "levelname.txt");
                        if (nameTxtFile.isFile() && nameTxtFile.exists()) {
                            FileUtils.writeToFile(nameTxtFile, newName, false);
                        }
                        // A null read skips the level.dat write but still counts as success.
                        Level level = LevelDataConverter.read(new File(worldItem.getFolder().getAbsolutePath(),
                                "level.dat"));
                        if (level != null) {
                            level.setLevelName(newName);
                            LevelDataConverter.write(level,
                                    new File(worldItem.getFolder().getAbsolutePath(), "level.dat"));
                        }
                    }
                    // The callback runs after the lock is released. With a null callback a failure
                    // falls back to the save-failed toast, while a success shows nothing.
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.handle(1);
                                }
                            }
                        });
                    }
                    // Refreshes lastModified for the current worldFolder, which need not be
                    // worldItem's folder.
                    updateLastModified();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (callback != null) {
                                    callback.handle(0);
                                } else {
                                    Toast.makeText(activity, R.string.savefailed, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            }
        });

    }
}
