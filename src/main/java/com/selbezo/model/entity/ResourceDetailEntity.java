/*
 * Carries the full detail view of one resource. It inherits the base resource record from
 * McResources and adds rating figures, the publisher's UserInfo, images, a video, download and
 * favourite statistics, tag lists, a version list and size-unit definitions. Some fields are
 * public and read directly, while others sit behind plain getters and setters that store and
 * return the given reference. Nothing is computed here, so whatever fills the object decides every
 * value.
 */
package com.selbezo.model.entity;

import com.selbezo.model.entity.loginentity.UserInfo;
import com.selbezo.model.persistence.McResources;

import java.io.Serializable;
import java.util.List;

public class ResourceDetailEntity extends McResources implements Serializable {

    /**
     * Fixed stream identifier; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -7332102711551541835L;

    // 参与评分的记录数
    private Integer ratingCount;
    // 资源评分
    private float ratingScore;
    // 详情发布人信息
    public UserInfo userSimple;
    // 资源图片数组
    private List<ResourcesImages> resourcesImages;
    // 资源视频
    public ResourcesVideo resourcesVideos;
    // 资源下载统计
    private ResourceStatModel statDl;
    // 收藏统计
    private ResourceStatModel statStore;
    // 玩法标签数组
    public List<McResourceAttrsEntity> wanfas;
    // 特性标签数组
    public List<McResourceAttrsEntity> texingLabel;
    // 角标类型
    public Definitions markLabel;
    // 游戏版本数组
    private List<McServerVersion> versions;
    // 资源大小单位换算列表
    private List<Definitions> definitions;
    public int refCount;// 引用量
    /**
     * Boxed, so it can also be null besides the listed statuses.
     */
    public Integer verifyStatus; // 资源的审核状态，0是未审核，1是审核通过，2是不通过
    public int payStatus; // 支付类型: 1 免费,2 付费,3 订阅,4 打赏
    public int discount; // 资源折扣

    public ResourceDetailEntity() {
    }

    /**
     * Returns null, not 0, when never set, because the field is a boxed Integer; unboxing that
     * into an int would throw.
     */
    public Integer getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    /**
     * A primitive float, so an unset score reads as 0.0 and cannot be told apart from a real zero
     * rating.
     */
    public float getRatingScore() {
        return ratingScore;
    }

    public void setRatingScore(float ratingScore) {
        this.ratingScore = ratingScore;
    }

    public UserInfo getUserSimple() {
        return userSimple;
    }

    public void setUserSimple(UserInfo userSimple) {
        this.userSimple = userSimple;
    }

    public List<ResourcesImages> getResourcesImages() {
        return resourcesImages;
    }

    public void setResourcesImages(List<ResourcesImages> resourcesImages) {
        this.resourcesImages = resourcesImages;
    }

    public ResourceStatModel getStatDl() {
        return statDl;
    }

    public void setStatDl(ResourceStatModel statDl) {
        this.statDl = statDl;
    }

    public ResourceStatModel getStatStore() {
        return statStore;
    }

    public void setStatStore(ResourceStatModel statStore) {
        this.statStore = statStore;
    }

    public List<McServerVersion> getVersions() {
        return versions;
    }

    public void setVersions(List<McServerVersion> versions) {
        this.versions = versions;
    }

    public List<Definitions> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(List<Definitions> definitions) {
        this.definitions = definitions;
    }
}
