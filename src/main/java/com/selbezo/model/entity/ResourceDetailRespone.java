/*
 * Bundles what a resource detail request returns. The resource itself, the recommended resources
 * and the linked items are held as ResourceDetailEntity, the related groups as
 * ResourceRelationEntity, plus one AdInfo block.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class ResourceDetailRespone implements Serializable {

    private static final long serialVersionUID = 38001710462794306L;
    // 资源详情
    private ResourceDetailEntity resources;
    // 推荐
    private List<ResourceDetailEntity> recommend;
    // 相关资源
    private List<ResourceRelationEntity> releations;

    /**
     * Public and without accessors, so ads and extPkgs are set and read directly on the field.
     */
    public AdInfo ads;// 详情广告

    public List<ResourceDetailEntity> extPkgs;// 外链道具列表

    public ResourceDetailRespone() {
    }

    public List<ResourceRelationEntity> getReleations() {
        return releations;
    }

    public void setReleations(List<ResourceRelationEntity> releations) {
        this.releations = releations;
    }

    public ResourceDetailEntity getResources() {
        return resources;
    }

    public void setResources(ResourceDetailEntity resources) {
        this.resources = resources;
    }

    public List<ResourceDetailEntity> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<ResourceDetailEntity> recommend) {
        this.recommend = recommend;
    }
}
