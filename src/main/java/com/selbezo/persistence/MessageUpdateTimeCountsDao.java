/*
 * Stores MessageUpdateTimeCounts rows through an ORMLite Dao keyed by Integer. saveCounts inserts
 * a row with a null id and updates any other. listCountsByUser returns every row for a userId in
 * no set order, and findCountsByUserAndType returns the first row matching both userId and type.
 * Query failures are printed and give null.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.MessageUpdateTimeCounts;

import java.sql.SQLException;
import java.util.List;

public class MessageUpdateTimeCountsDao {

  private Context context;
  private Dao<MessageUpdateTimeCounts, Integer> dao = null;

  public MessageUpdateTimeCountsDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(MessageUpdateTimeCounts.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean saveCounts(MessageUpdateTimeCounts counts) {
    if (counts == null)
      return false;
    try {
      // A null id marks a row never stored, so it is created; any other id is updated in place.
      if (counts.id == null) {
        dao.create(counts);
      } else {
        dao.update(counts);
      }
      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * 根据用户id查询聊天条数
   *
   * @param userId
   * @return
   */
  public List<MessageUpdateTimeCounts> listCountsByUser(long userId) {
    try {
      return dao.queryBuilder().where().eq("userId", userId).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return null;
  }

  public MessageUpdateTimeCounts findCountsByUserAndType(long userId, long type) {
    try {
      // type is matched as a long here; when more than one row matches, only the first is
      // returned.
      List<MessageUpdateTimeCounts> list = dao.queryBuilder().where().eq("userId", userId).and().eq("type", type)
          .query();
      if (list != null && list.size() > 0) {
        return list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return null;
  }
}
