/*
 * Holds a CommentRateItem and a single CommentResource together as one serializable value; both
 * fields start null and change only through their setters.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.CommentRateItem;
import com.selbezo.model.entity.CommentResource;

import java.io.Serializable;

public class CommentRateSubmitResult implements Serializable {

    private static final long serialVersionUID = -2807340107620980788L;

    private CommentRateItem rate;

    private CommentResource comment;

    public CommentRateItem getRate() {
        return rate;
    }

    public void setRate(CommentRateItem rate) {
        this.rate = rate;
    }

    public CommentResource getComment() {
        return comment;
    }

    public void setComment(CommentResource comment) {
        this.comment = comment;
    }
}
