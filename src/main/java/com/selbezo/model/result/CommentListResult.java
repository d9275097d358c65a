/*
 * Carries one comment listing as a CommentRateItem next to two separate CommentResource lists, the
 * top ones and the common ones. It holds no logic, so ordering, duplicates between the lists and
 * null lists are left to whoever fills it.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.CommentRateItem;
import com.selbezo.model.entity.CommentResource;

import java.io.Serializable;
import java.util.List;

public class CommentListResult implements Serializable{

    private static final long serialVersionUID = -2807340107620980788L;

    private CommentRateItem rate;

    private List<CommentResource> topCommentList;

    /**
     * Stored as passed, not copied, so later changes to the caller's list show through here.
     */
    private List<CommentResource> commonCommentList;

    public CommentRateItem getRate() {
        return rate;
    }

    public void setRate(CommentRateItem rate) {
        this.rate = rate;
    }

    public List<CommentResource> getTopCommentList() {
        return topCommentList;
    }

    public void setTopCommentList(List<CommentResource> topCommentList) {
        this.topCommentList = topCommentList;
    }

    public List<CommentResource> getCommonCommentList() {
        return commonCommentList;
    }

    public void setCommonCommentList(List<CommentResource> commonCommentList) {
        this.commonCommentList = commonCommentList;
    }

}
