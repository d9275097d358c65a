/*
 * Serializable result carrying one public String field, selbezoToken.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ContributeThemeValidateResult implements Serializable {
	public String selbezoToken;
}
