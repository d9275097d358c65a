/*
 * Serializable record of one light on a comment or reply: comment and reply ids, user identity
 * fields, the client IP and address, a creation time, a light type and a device id, each behind a
 * getter and setter that store values unchanged. Every field is a wrapper or a String, so anything
 * not set reads as null rather than zero.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

@SuppressWarnings("serial")
public class CommentReplyLight implements Serializable{

    /**
     * Keep this id stable, or previously serialized objects will no longer deserialize.
     */
    private static final long serialVersionUID = -4566020225209008294L;
    private Integer replyLightId;
    private Integer commentId;
    private Integer replyId;
    /**
     * Both yuid and userId are kept, and no setter relates them, so either may be set without the
     * other.
     */
    private Long yuid;
    private String userName;
    private String nickname;
    private Integer userId;
    private String identKey;
    private String lightIp;
    private String lightAddress;
    /**
     * createTime and deviceId are Long, so callers comparing or unboxing them must handle null
     * first.
     */
    private Long createTime;
    private Integer lightType;
    private Long deviceId;
    /**
     * Declaring the id constructor removes Java's implicit default constructor, so this explicit
     * no-argument one is what keeps new CommentReplyLight() compiling.
     */
    public CommentReplyLight(){}
    /**
     * Sets only the reply light id; all other fields stay null until their setters run.
     */
    public CommentReplyLight(Integer replyLightId) {
        this.replyLightId = replyLightId;
    }
    
    public Integer getReplyLightId() {
        return replyLightId;
    }
    
    public void setReplyLightId(Integer replyLightId) {
        this.replyLightId = replyLightId;
    }
    
    public Integer getCommentId() {
        return commentId;
    }
    
    public void setCommentId(Integer commentId) {
        this.commentId = commentId;
    }
    
    public Integer getReplyId() {
        return replyId;
    }
    
    public void setReplyId(Integer replyId) {
        this.replyId = replyId;
    }
    
    public Long getYuid() {
        return yuid;
    }
    
    public void setYuid(Long yuid) {
        this.yuid = yuid;
    }
    
    public String getUserName() {
        return userName;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    
    public String getNickname() {
        return nickname;
    }
    
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    
    public Integer getUserId() {
        return userId;
    }
    
    public void setUserId(Integer userId) {
        this.userId = userId;
    }
    
    public String getIdentKey() {
        return identKey;
    }
    
    public void setIdentKey(String identKey) {
        this.identKey = identKey;
    }
    
    public String getLightIp() {
        return lightIp;
    }
    
    public void setLightIp(String lightIp) {
        this.lightIp = lightIp;
    }
    
    public String getLightAddress() {
        return lightAddress;
    }
    
    public void setLightAddress(String lightAddress) {
        this.lightAddress = lightAddress;
    }
    
    public Long getCreateTime() {
        return createTime;
    }
    
    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }
    
    public Integer getLightType() {
        return lightType;
    }
    
    public void setLightType(Integer lightType) {
        this.lightType = lightType;
    }
    
    public Long getDeviceId() {
        return deviceId;
    }
    
    public void setDeviceId(Long deviceId) {
        this.deviceId = deviceId;
    }
}
