/*
 * Describes one VIP card entry using public fields, plus three type checks that compare typeId
 * with the fixed constants.
 */
package com.selbezo.model.entity.vip;

import java.io.Serializable;

public class ApiVipCardListItem implements Serializable {
	private static final long serialVersionUID = -1703416632104281970L;

	public static final int TYPE_ID_NORMAL_CARD = 1;//普通会员卡
	public static final int TYPE_ID_BUY_RESOURCE_CARD = 2;//购买某资源会员卡
	public static final int TYPE_ID_HEBI_CARD = 3;//金币卡
	
	public long ticketEntityId;
	public long objectId;
	public int ticketTypeId;
	public int typeId;
	public String name;
	public int subTypeId;
	public int status;
	public int hebi;
	public int counts;//数量
	public String iconUrl;

	/**
	 * A typeId outside 1 to 3 makes all three checks return false.
	 */
	public boolean isNormalCard() {
        return this.typeId == TYPE_ID_NORMAL_CARD;
    }

    public boolean isBuyResourceCard() {
        return this.typeId == TYPE_ID_BUY_RESOURCE_CARD;
    }
    
    public boolean isHebiCard() {
        return this.typeId == TYPE_ID_HEBI_CARD;
    }
    
    /**
     * Prints only the ids, name and hebi; subTypeId, status, counts and iconUrl are left out.
     */
    @Override
    public String toString() {
        return "Card { ticketEntityId:" + ticketEntityId + ", ticketTypeId:" + ticketTypeId + ", typeId:" + typeId + ", name:" + name + ", hebi:" + hebi + ", objectId:" + objectId +  "}";
    }
}
