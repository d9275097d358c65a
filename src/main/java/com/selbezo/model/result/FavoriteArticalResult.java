/*
 * Describes a page of favorited articles: count, hasPage and lastId for paging, and a list of
 * StoreArtical entries, each pairing a FavoriteArtical with the UserStore record that links a user
 * to it. UserStore and StoreArtical are inner, non-static classes, so each instance needs an
 * enclosing FavoriteArticalResult and is created as outer.new UserStore(). FavoriteResResult
 * reuses UserStore the same way.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.FavoriteArtical;

import java.io.Serializable;
import java.util.List;

public class FavoriteArticalResult implements Serializable {

    private Integer count;

    private Integer hasPage;

    /**
     * Boxed like count and hasPage, so an unset value reads null rather than 0.
     */
    private Integer lastId;

    private List<StoreArtical> items;

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getHasPage() {
        return hasPage;
    }

    public void setHasPage(Integer hasPage) {
        this.hasPage = hasPage;
    }

    public Integer getLastId() {
        return lastId;
    }

    public void setLastId(Integer lastId) {
        this.lastId = lastId;
    }

    public List<StoreArtical> getItems() {
        return items;
    }

    public void setItems(List<StoreArtical> items) {
        this.items = items;
    }


    /**
     * As an inner class, a UserStore written with Java serialization also writes its enclosing
     * FavoriteArticalResult, so the outer class has to stay Serializable.
     */
    public class UserStore implements Serializable {

        private static final long serialVersionUID = -2927983195603742221L;

        /**
         * 主键
         */
        private Integer id;
        /**
         * 用户Id
         */
        private Integer userId;
        /**
         * 对象类型
         */
        private Integer objectType;
        /**
         * 平台类型
         */
        private Integer platformType;
        /**
         * 收藏对象Id
         */
        private Long objectId;
        /*
         * 子对象类型
         */
        private Integer subObjectType;
        /**
         * 创建时间
         */
        private long createTime;

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public Integer getUserId() {
            return userId;
        }

        public void setUserId(Integer userId) {
            this.userId = userId;
        }

        public Integer getObjectType() {
            return objectType;
        }

        public void setObjectType(Integer objectType) {
            this.objectType = objectType;
        }

        public Integer getPlatformType() {
            return platformType;
        }

        public void setPlatformType(Integer platformType) {
            this.platformType = platformType;
        }

        /**
         * objectId is a Long while id and userId are Integers, so ids of favorited objects can go
         * beyond the int range.
         */
        public Long getObjectId() {
            return objectId;
        }

        public void setObjectId(Long objectId) {
            this.objectId = objectId;
        }

        public Integer getSubObjectType() {
            return subObjectType;
        }

        public void setSubObjectType(Integer subObjectType) {
            this.subObjectType = subObjectType;
        }

        /**
         * createTime is a primitive long, so an unset value reads 0 instead of the null that the
         * boxed fields give.
         */
        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }
    }

    public class StoreArtical implements Serializable {

        private static final long serialVersionUID = -6346819680170638922L;

        private FavoriteArtical storeObject;

        private UserStore userStore;

        /**
         * The accessors are named artical and store while the fields are storeObject and
         * userStore, so field-based mapping and bean-style access see different property names.
         */
        public FavoriteArtical getArtical() {
            return storeObject;
        }

        public void setArtical(FavoriteArtical artical) {
            this.storeObject = artical;
        }

        public UserStore getStore() {
            return userStore;
        }

        public void setStore(UserStore store) {
            this.userStore = store;
        }

    }
}
