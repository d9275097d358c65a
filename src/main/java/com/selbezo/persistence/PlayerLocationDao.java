/*
 * Records PlayerLocation rows through an ORMLite Dao keyed by Integer. Each save inserts a new
 * row, deletes take a batch of ids, and reads list every location for one world name.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.PlayerLocation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PlayerLocationDao {

  private Context context;
  private Dao<PlayerLocation, Integer> dao = null;

  public PlayerLocationDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(PlayerLocation.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void savePlayerLocation(PlayerLocation loc) {
    try {
      // Always a plain insert with no update path; a failure is only printed, since the method
      // returns nothing.
      dao.create(loc);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  public boolean deletePlayerLocations(Collection<Integer> ids) {
    try {
      if (dao.deleteIds(ids) <= -1)
        return false;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public List<PlayerLocation> listPlayerLocationsByWorld(String worldName) {
    try {
      // Matches the world name exactly and applies no ordering.
      return dao.queryBuilder().where().eq("worldName", worldName).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    // A failed query yields an empty list, so callers can iterate without a null check.
    return new ArrayList<PlayerLocation>();
  }
}
