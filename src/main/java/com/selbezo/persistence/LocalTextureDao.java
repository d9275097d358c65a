/*
 * Wraps an ORMLite Dao for LocalTexture rows keyed by Long, fetched once from the DatabaseHelper
 * singleton in the constructor. Saving stamps the create and update times and chooses insert or
 * update by whether the id is null. Reads return all rows, a newest-first list, the first row with
 * a given name, or the rows carrying one fixed remark value. SQL errors are printed and turned
 * into false or null returns, so callers must check the lists they get back for null.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.selbezo.model.enums.McResourceBaseTypeEnums;
import com.selbezo.model.persistence.LocalTexture;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class LocalTextureDao {

  private Context context;
  /**
   * Null until the constructor's lookup through the shared DatabaseHelper succeeds.
   */
  private Dao<LocalTexture, Long> dao = null;

  public LocalTextureDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(LocalTexture.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean saveTexture(LocalTexture texture) {
    if (texture == null)
      return false;
    try {
      long currentTime = System.currentTimeMillis();
      // A null id means the row was never stored, so both stamps get the same time t; a stored row
      // keeps its createTime and only moves updateTime to t.
      if (texture.getId() == null) {
        texture.setCreateTime(currentTime);
        texture.setUpdateTime(currentTime);
        dao.create(texture);
      } else {
        texture.setUpdateTime(currentTime);
        dao.update(texture);
      }
      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }

  public List<LocalTexture> listAllTextures() {
    List<LocalTexture> list = null;
    try {
      list = dao.queryForAll();
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return list;
  }

  public List<LocalTexture> listTexturesByCreateTime() {
    List<LocalTexture> list = null;
    try {
      // Passing false sorts descending, so the texture with the newest createTime is at index 0.
      list = dao.queryBuilder().orderBy("createTime", false).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public boolean deleteTexturesByIds(Collection<Long> ids) {
    try {
      if (dao.deleteIds(ids) <= -1)
        return false;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public LocalTexture findTextureByName(String name) {
    if (name == null || name.isEmpty())
      return null;
    try {
      List<LocalTexture> list = null;
      list = dao.queryBuilder().where().eq("name", name).query();
      // Name uniqueness is not enforced here; when several rows match, the first row the query
      // returns wins.
      if (list != null && list.size() > 0) {
        return list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  public List<LocalTexture> findTexturesByRemark() {
    try {
      QueryBuilder<LocalTexture, Long> queryBuilder = dao.queryBuilder();
      // The remark must equal the texture type code joined to a fixed suffix by a comma, exactly;
      // rows with any other remark are left out.
      queryBuilder.where().eq("remark",
          McResourceBaseTypeEnums.Texture.getCode() + ",0.15");
      PreparedQuery<LocalTexture> q = queryBuilder.prepare();
      return dao.query(q);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  public void deleteTextures(List<LocalTexture> list) {
    try {
      if (list != null)
        dao.delete(list);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
