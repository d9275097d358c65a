/*
 * Persists MessagePrivateList rows through an ORMLite Dao keyed by Integer, with insert-or-update
 * chosen by a null id, delete by id, and one conversation query. Failures are printed rather than
 * thrown.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.MessagePrivateList;

import java.sql.SQLException;
import java.util.List;

public class MessagePrivateListDao {

  private Context context;
  private Dao<MessagePrivateList, Integer> dao = null;

  public MessagePrivateListDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(MessagePrivateList.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean saveMessage(MessagePrivateList messageList) {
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

  public List<MessagePrivateList> listConversation(long userId, long nativeUserId) {
    List<MessagePrivateList> list = null;
    try {
      // Ascending sendDate returns the conversation oldest first, unlike the newest-first lists of
      // the other message tables; rows must match both userId and nativeUserId.
      list = dao.queryBuilder().orderBy("sendDate", true).where().eq("userId", userId).and()
          .eq("nativeUserId", nativeUserId).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }
}
