/*
 * Bundles a CommentResource with reply data in two shapes, a single CommentReplyItem and a list of
 * them, as a serializable holder with no logic.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.CommentReplyItem;
import com.selbezo.model.entity.CommentResource;

import java.io.Serializable;
import java.util.List;

public class CommentReplyResult implements Serializable{

    private static final long serialVersionUID = -2807340107620980788L;

    private CommentResource comment;

    /**
     * Nothing ties reply to replyList; a caller may fill either, both or neither, and any unset
     * field reads null.
     */
    private CommentReplyItem reply;

    private List<CommentReplyItem> replyList;

    public List<CommentReplyItem> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<CommentReplyItem> replyList) {
        this.replyList = replyList;
    }

    public CommentReplyItem getReply() {
        return reply;
    }

    public void setReply(CommentReplyItem reply) {
        this.reply = reply;
    }

    public CommentResource getComment() {
        return comment;
    }

    public void setComment(CommentResource comment) {
        this.comment = comment;
    }

}
