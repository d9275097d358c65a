/*
 * One VIP item with an isShow int flag, name, icon, description and permDescUrl.
 */
package com.selbezo.model.entity.vip;

import java.io.Serializable;

public class ApiVipItemInfo implements Serializable {
	public int isShow;
	public String name;
	public String permDescUrl;
	public String icon;
	public String desc;
}
