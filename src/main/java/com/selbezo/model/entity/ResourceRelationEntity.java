/*
 * Groups related resources: one ResourceRelationBagInfo describing the group and the list of
 * ResourceDetailEntity items in it, exposed through plain getters and setters.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape.
 */
public class ResourceRelationEntity implements Serializable {

    private ResourceRelationBagInfo bagInfo;
    private List<ResourceDetailEntity> resources;

    public ResourceRelationEntity() {
    }

    public List<ResourceDetailEntity> getResources() {
        return resources;
    }

    public void setResources(List<ResourceDetailEntity> resources) {
        this.resources = resources;
    }

    public ResourceRelationBagInfo getBagInfo() {
        return bagInfo;
    }

    public void setBagInfo(ResourceRelationBagInfo bagInfo) {
        this.bagInfo = bagInfo;
    }
}
