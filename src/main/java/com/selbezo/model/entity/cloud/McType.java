/*
 * Describes one category row, with its id, parent id, code, sort position, enabled flag and
 * display name; the getters and setters store values as given.
 */
package com.selbezo.model.entity.cloud;

import java.io.Serializable;

/**
 * 资源 - 分类表
 */
public class McType implements Serializable {
    private static final long serialVersionUID = -335069853689973279L;
    /**
     * Read only through getId; no setter is declared here, so it stays 0 unless it is assigned by
     * other means.
     */
    private int id;
    // 上级ID
    private int baseTypeId;
    // 代码 如服务器 1.0.5
    private String typeCode;
    // 顺序
    private int typeOrder;
    private int enable; // 是否启用:0表示停用，1表示启用

    // 名称 常规
    private String typeName;

    public McType() {
    }

    public int getId() {
        return id;
    }

    public int getBaseTypeId() {
        return baseTypeId;
    }

    public void setBaseTypeId(int baseTypeId) {
        this.baseTypeId = baseTypeId;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * The order value is returned unchanged; the class does no sorting itself.
     */
    public int getTypeOrder() {
        return typeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        this.typeOrder = typeOrder;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
