/*
 * Persists MessageReplyList rows through an ORMLite Dao keyed by Integer, with insert-or-update
 * chosen by a null id and lookup of the first row for a messageId. Listing, paging and counting
 * filter on userId together with either one subType or two subTypes, and the three list queries
 * order by sendDate newest first. On a failed query the count methods return 0 and the others
 * return null.
 */
package com.selbezo.persistence;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.selbezo.model.persistence.MessageReplyList;

import java.sql.SQLException;
import java.util.List;

public class MessageReplyListDao {

  private Context context;
  private Dao<MessageReplyList, Integer> dao = null;

  public MessageReplyListDao(Context context) {
    this.context = context;
    try {
      dao = DatabaseHelper.getInstance(context).getDao(MessageReplyList.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean saveMessage(MessageReplyList messageList) {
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

  public MessageReplyList findMessageByMessageId(int messageId) {
    // A negative message id returns null at once, without querying.
    if (messageId < 0)
      return null;
    try {
      List<MessageReplyList> list = dao.queryBuilder().where().eq("messageId", messageId).query();
      if (list != null && list.size() > 0) {
        return list.get(0);
      }
    } catch (SQLException e) {
      e.printStackTrace();
    }

    return null;
  }

  public List<MessageReplyList> listMessagesByUserAndSubType(long userId, int subType) {
    List<MessageReplyList> list = null;
    try {
      // Both userId and subType must match; descending sendDate puts the newest reply first.
      list = dao.queryBuilder().orderBy("sendDate", false).where().eq("userId", userId).and()
          .eq("subType", subType).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public List<MessageReplyList> listMessagesPage(long userId, int subType, long page, long limit) {
    List<MessageReplyList> list = null;
    try {
      // offset skips page rows, not pages: page 20 with limit 10 returns rows 21 to 30 of the
      // newest-first order.
      list = dao.queryBuilder().offset(page).limit(limit).orderBy("sendDate", false).where()
          .eq("userId", userId).and().eq("subType", subType).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public List<MessageReplyList> listMessagesPageBySubTypes(long userId, int subTypeOne, int subTypeTwo, long page,
                                                           long limit) {
    List<MessageReplyList> list = null;
    try {
      // Pages over the rows of two subTypes at once, with the same row-based offset as
      // listMessagesPage.
      list = dao.queryBuilder().offset(page).limit(limit).orderBy("sendDate", false)
          .where().eq("subType", subTypeTwo).or().eq("subType", subTypeOne).and().eq("userId", userId).query();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return list;
  }

  public long countMessagesByUserAndSubType(long userId, int subType) {
    try {
      // Uses the same filter as listMessagesPage and loads no rows, so it can size the pages that
      // method returns.
      return dao.queryBuilder().where().eq("userId", userId).and().eq("subType", subType).countOf();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }

  public long countMessagesBySubTypes(long userId, int subTypeOne, int subTypeTwo) {
    try {
      // Counts the rows that listMessagesPageBySubTypes pages over.
      return dao.queryBuilder().where().eq("subType", subTypeTwo).or().eq("subType", subTypeOne).and().eq("userId", userId).countOf();
    } catch (SQLException e) {
      e.printStackTrace();
    }
    return 0;
  }
}
