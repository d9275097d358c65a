/*
 * Gathers contribution settings: an interval in days, two submit or contribute flags, a message,
 * rule text, a list of MapTypeDataItem and two ModVersionDataItem lists. It is a plain
 * serializable holder, and nothing here checks that the fields agree with each other.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.MapTypeDataItem;
import com.selbezo.model.entity.ModVersionDataItem;

import java.io.Serializable;
import java.util.List;

public class ContributeCheckAuthResult implements Serializable {
    private static final long serialVersionUID = -2807340107620980788L;

    private Integer intervalDays;

    /**
     * A String rather than a boolean, unlike isCanContribute below, so whatever fills it decides
     * which values mean yes.
     */
    private String canSubmit;

    private String extMsg;

    public Integer getIntervalDays() {
        return intervalDays;
    }

    public void setIntervalDays(Integer intervalDays) {
        this.intervalDays = intervalDays;
    }

    public String getCanSubmit() {
        return canSubmit;
    }

    public void setCanSubmit(String canSubmit) {
        this.canSubmit = canSubmit;
    }

    public String getExtMsg() {
        return extMsg;
    }

    public void setExtMsg(String extMsg) {
        this.extMsg = extMsg;
    }

    private String contributeInfo;//投稿说明规则

    private boolean isCanContribute;

    private List<MapTypeDataItem> types;

    /**
     * Public and without accessors, unlike the other fields, so these two lists are read and
     * written directly.
     */
    public List<ModVersionDataItem> attrPeqingxidu;

    public List<ModVersionDataItem> attrBb;

    public String getContributeInfo()
    {
        return contributeInfo;
    }

    public void setContributeInfo(String contributeInfo)
    {
        this.contributeInfo = contributeInfo;
    }


    public boolean getIsCanContribute()
    {
        return isCanContribute;
    }

    public void setIsCanContribute(boolean canContribute)
    {
        isCanContribute = canContribute;
    }

    public List<MapTypeDataItem> getTypes()
    {
        return types;
    }

    public void setTypes(List<MapTypeDataItem> types)
    {
        this.types = types;
    }
}
