/*
 * Keeps McReadResources rows in an ORMLite Dao keyed by Integer, offering insert-if-absent,
 * insert-or-update and by-type listing. getResourceNamesByType builds on listResourcesByType to
 * pack the names of one type into a single delimited string. deleteExpiredResources removes every
 * row whose createTime is more than thirty days before the current time.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.selbezo.model.persistence.McReadResources;

import java.sql.SQLException;
import java.util.List;

public class McReadResourcesDao {

  private Context context;
  private Dao<McReadResources, Integer> dao = null;

  public McReadResourcesDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(McReadResources.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean addResourceIfAbsent(McReadResources resources) {
    try {
      dao.createIfNotExists(resources);
      return true;
    } catch (SQLException e1) {
      e1.printStackTrace();
    }
    return false;
  }

  /**
   * Updates when the id is already stored and inserts otherwise, so a resource whose id was
   * deleted from the table is created again.
   */
  public boolean saveResource(McReadResources resources) {
    try {
      // A new row has a null id and is created; idExists cannot take null.
      if (resources.getId() != null && dao.idExists(resources.getId()))
        dao.update(resources);
      else
        dao.create(resources);
      return true;
    } catch (SQLException e1) {
      e1.printStackTrace();
    }
    return false;
  }

  public List<McReadResources> listResourcesByType(int type) {
    List<McReadResources> list = null;
    try {
      // Descending createTime puts the newest resource of the type first.
      list = dao.queryBuilder().orderBy("createTime", false).where().eq("type", type).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public String getResourceNamesByType(int type) {
    String names = "";
    try {
      List<McReadResources> resources = listResourcesByType(type);
      if (resources != null) {
        // A leading ';' plus one after each name gives ';a;b;' for names a and b, so every name
        // sits between two separators; an empty list gives ';' and a failed query gives the empty
        // string.
        StringBuffer sb = new StringBuffer();
        sb.append(";");
        for (McReadResources res : resources) {
          sb.append(res.getName() + ";");
        }
        return sb.toString();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return names;
  }

  public void deleteExpiredResources() {
    try {
      DeleteBuilder<McReadResources, Integer> deleteBuilder = dao.deleteBuilder();
      // 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, above the int maximum of 2,147,483,647, so
      // the long suffixes keep the product from wrapping.
      long timeStamp = System.currentTimeMillis() - 30l * 24l * 60l * 60l * 1000l;
      // lt is strict, so a row stamped exactly at the cutoff is kept.
      deleteBuilder.where().lt("createTime", timeStamp);
      deleteBuilder.delete();
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }
}
