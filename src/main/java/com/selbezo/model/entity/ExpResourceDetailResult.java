/*
 * Serializable pair of an ExpResourceDetailEntity and its ExpDetailResListEntity item lists.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ExpResourceDetailResult implements Serializable {
	public ExpResourceDetailEntity resources;
	public ExpDetailResListEntity items;
}
