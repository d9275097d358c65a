/*
 * Persists MessageCenterList rows through an ORMLite Dao keyed by Integer. saveMessage inserts
 * when the id is null and updates otherwise. The lookups return the first row matching
 * nativeUserId plus either a userId or a type, while the list, page and count queries filter on
 * nativeUserId alone, listing by sendDate newest first. Query failures are printed and give null,
 * or 0 for the count.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.MessageCenterList;

import java.sql.SQLException;
import java.util.List;

public class MessageCenterListDao {

  private Context context;
  private Dao<MessageCenterList, Integer> dao = null;

  public MessageCenterListDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(MessageCenterList.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean saveMessage(MessageCenterList messageList) {
    // A null message is refused before the database is touched.
    if (messageList == null)
      return false;
    try {
      // A null id marks a row that was never stored, so it is inserted rather than updated.
      if (messageList.id == null) {
        dao.create(messageList);
      } else {
        dao.update(messageList);
      }
      return true;
    } catch (SQLException e) {
      e.printStackTrace();
      return false;
    }
  }

  public boolean deleteMessage(int id) {
    try {
      dao.deleteById(id);
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return true;
  }

  public MessageCenterList findMessageByUserId(long nativeUserId, long userId) {
    try {
      // Both userId and nativeUserId must match; if several rows do, the first one returned is
      // used.
      List<MessageCenterList> list = dao.queryBuilder().where().eq("userId", userId).and()
          .eq("nativeUserId", nativeUserId).query();
      if (list != null && list.size() > 0) {
        return list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return null;
  }

  public MessageCenterList findMessageByType(long nativeUserId, int type) {
    try {
      List<MessageCenterList> list = dao.queryBuilder().where().eq("type", type).and()
          .eq("nativeUserId", nativeUserId).query();
      if (list != null && list.size() > 0) {
        return list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return null;
  }

  public List<MessageCenterList> listMessagesByUser(long nativeUserId) {
    List<MessageCenterList> list = null;
    try {
      list = dao.queryBuilder().orderBy("sendDate", false).where().eq("nativeUserId", nativeUserId)
          .query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public List<MessageCenterList> listMessagesPage(long nativeUserId, long page, long limit) {
    List<MessageCenterList> list = null;
    try {
      // offset skips page rows, not pages: page 40 with limit 20 returns rows 41 to 60 of the
      // newest-first order.
      list = dao.queryBuilder().offset(page).limit(limit).orderBy("sendDate", false).where()
          .eq("nativeUserId", nativeUserId).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public long countMessagesByUser(long nativeUserId) {
    try {
      // countOf runs a count query, so no rows are loaded to get the number.
      return dao.queryBuilder().where().eq("nativeUserId", nativeUserId).countOf();
    } catch (SQLException e) {
      e.printStackTrace();
      return 0;
    }
  }
}
