/*
 * Holds the remaining VIP days, a permDescUrl and the VIP item list.
 */
package com.selbezo.model.entity.vip;

import java.io.Serializable;
import java.util.List;

public class ApiUserVipInfo implements Serializable {
	public int remainDays;
	public String permDescUrl;
	public List<ApiVipItemInfo> apiVipItemInfoList;
}
