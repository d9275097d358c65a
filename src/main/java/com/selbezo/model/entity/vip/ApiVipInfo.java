/*
 * Matches ApiUserVipInfo without remainDays: a permDescUrl and the VIP item list.
 */
package com.selbezo.model.entity.vip;

import java.io.Serializable;
import java.util.List;

public class ApiVipInfo implements Serializable {
	public String permDescUrl;
	public List<ApiVipItemInfo> apiVipItemInfoList;
}
