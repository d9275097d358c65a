/*
 * Persists MessageOfficialList rows through an ORMLite Dao keyed by Integer. saveMessage inserts a
 * row with a null id and updates any other, findMessageByMessageId returns the first row with that
 * messageId, and listMessagesByUser returns one user's rows by sendDate, newest first. Failed
 * queries are printed and give null.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.MessageOfficialList;

import java.sql.SQLException;
import java.util.List;

public class MessageOfficialListDao {

  private Context context;
  private Dao<MessageOfficialList, Integer> dao = null;

  public MessageOfficialListDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(MessageOfficialList.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean saveMessage(MessageOfficialList messageList) {
    if (messageList == null)
      return false;
    try {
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

  public MessageOfficialList findMessageByMessageId(int messageId) {
    // A negative message id returns null at once, without querying.
    if (messageId < 0)
      return null;
    try {
      List<MessageOfficialList> list = dao.queryBuilder().where().eq("messageId", messageId)
          .query();
      // When several rows share the messageId, only the first returned is used.
      if (list != null && list.size() > 0) {
        return list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return null;
  }

  public List<MessageOfficialList> listMessagesByUser(long userId) {
    List<MessageOfficialList> list = null;
    try {
      // Descending sendDate puts the latest message at index 0.
      list = dao.queryBuilder().orderBy("sendDate", false).where().eq("userId", userId).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }
}
