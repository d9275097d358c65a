/*
 * Stores map backup records through an ORMLite Dao keyed by Integer, telling rows apart by the
 * type column. listBackupsByMapFolder reads a folder's type-1 rows oldest first, and
 * listNonAutoBackups reads every row whose type is not 2, newest first. A folder's type-2 row
 * holds only the autoTime that saveAutoBackupTime writes and getAutoBackupTime reads. Both save
 * methods find the first matching row, then update it or create one, so repeated calls refresh
 * that row instead of adding more.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.MapBackup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MapBackupDao {

  private Context context;
  private Dao<MapBackup, Integer> dao = null;

  public MapBackupDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(MapBackup.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * createIfNotExists inserts only when no row has the backup's id, so a repeat call with a stored
   * id leaves the existing row unchanged and still returns true.
   */
  public boolean insertBackupIfAbsent(MapBackup backup) {
    try {
      dao.createIfNotExists(backup);
      return true;
    } catch (SQLException e1) {
      e1.printStackTrace();
      return false;
    }
  }

  public List<MapBackup> listBackupsByMapFolder(String mapFolder) {
    try {
      // Ascending order puts the oldest backup first; a SQL failure yields an empty list rather
      // than null.
      return dao.queryBuilder().orderBy("createTime", true).where().eq("mapFolder", mapFolder).and()
          .eq("type", 1).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return new ArrayList<MapBackup>();
  }

  public List<MapBackup> listNonAutoBackups() {
    List<MapBackup> list = null;
    try {
      list = dao.queryBuilder().orderBy("createTime", false).where().ne("type", 2).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * 保存自动备份的时间，用于地图自动备份
   * 
   * @param mapFolder
   * @param autoTime
   * @return
   */
  public boolean saveAutoBackupTime(String mapFolder, long autoTime) {
    try {
      // queryForFirst gives null while the folder has no type-2 row, sending control to the create
      // branch; later calls then find and update that same row.
      MapBackup backup = dao.queryBuilder().where().eq("mapFolder", mapFolder).and().eq("type", 2)
          .queryForFirst();
      if (backup != null) {
        backup.autoTime = autoTime;
        dao.update(backup);
      } else {
        backup = new MapBackup();
        backup.type = 2;
        backup.autoTime = autoTime;
        backup.mapFolder = mapFolder;
        dao.create(backup);
      }
      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean saveAutoBackup(String mapFolder, String mapName, String size,
      long createTime) {
    try {
      // Looks up the folder's type-0 row; when found, only createTime and size are refreshed, so
      // its name and mapName stay as first saved.
      MapBackup backup = dao.queryBuilder().where().eq("mapFolder", mapFolder).and().eq("type", 0)
          .queryForFirst();
      if (backup != null) {
        backup.createTime = createTime;
        backup.size = size;
        dao.update(backup);
      } else {
        backup = new MapBackup();
        backup.name = "自动";
        backup.mapName = mapName;
        backup.createTime = createTime;
        backup.size = size;
        backup.mapFolder = mapFolder;
        dao.create(backup);
      }
      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 获取保存的地图自动备份时间
   * 
   * @param mapFolder
   * @return
   */
  public long getAutoBackupTime(String mapFolder) {
    try {
      MapBackup backup = dao.queryBuilder().where().eq("mapFolder", mapFolder).and().eq("type", 2)
          .queryForFirst();
      if (backup != null) {
        return backup.autoTime;
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // Zero comes back both when the folder has no stored time and when the query fails, so callers
    // cannot tell the two apart.
    return 0l;
  }

  public boolean deleteBackup(int id) {
    try {
      if (dao.deleteById(id) <= -1)
        return false;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }
}
