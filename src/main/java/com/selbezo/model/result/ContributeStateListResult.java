/*
 * Holds one page of ContributeDataItem entries and a hasPage value, kept as an Integer so it reads
 * null when never set.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.ContributeDataItem;

import java.io.Serializable;
import java.util.List;

public class ContributeStateListResult implements Serializable {

    private List<ContributeDataItem> dataItems;

    private Integer hasPage;

    public List<ContributeDataItem> getDataItems() {
        return dataItems;
    }

    public void setDataItems(List<ContributeDataItem> dataItems) {
        this.dataItems = dataItems;
    }

    public Integer getHasPage() {
        return hasPage;
    }

    public void setHasPage(Integer hasPage) {
        this.hasPage = hasPage;
    }
}
