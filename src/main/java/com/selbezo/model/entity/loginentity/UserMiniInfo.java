/*
 * Minimal user entry: a long userId and a permItemCodeStr string.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class UserMiniInfo implements Serializable {
	public long userId;
	public String permItemCodeStr;
}
