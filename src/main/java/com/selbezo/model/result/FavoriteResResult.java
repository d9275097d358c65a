/*
 * Has the same paging shape as FavoriteArticalResult (count, hasPage, lastId, items), but each
 * entry pairs a FavoriteResources object with a UserStore taken from FavoriteArticalResult.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.FavoriteResources;

import java.io.Serializable;
import java.util.List;

public class FavoriteResResult implements Serializable {

    private Integer count;

    private Integer hasPage;

    private Integer lastId;

    private List<StoreResource> items;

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

    public List<StoreResource> getItems() {
        return items;
    }

    public void setItems(List<StoreResource> items) {
        this.items = items;
    }


    /**
     * Inner non-static class, so instances need an enclosing FavoriteResResult; unlike
     * StoreArtical it declares no serialVersionUID, so Java derives one from the class shape.
     */
    public class StoreResource implements Serializable {


        private FavoriteResources storeObject;

        /**
         * UserStore is an inner class of FavoriteArticalResult, so a value for this field must be
         * created from a FavoriteArticalResult instance, not from this class.
         */
        private FavoriteArticalResult.UserStore userStore;

        public FavoriteResources getResource() {
            return storeObject;
        }

        public void setResource(FavoriteResources resource) {
            this.storeObject = resource;
        }

        public FavoriteArticalResult.UserStore getStore() {
            return userStore;
        }

        public void setStore(FavoriteArticalResult.UserStore store) {
            this.userStore = store;
        }


    }

}
