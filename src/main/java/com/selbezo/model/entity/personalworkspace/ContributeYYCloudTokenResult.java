/*
 * Holder for a single bs2Token string, null until assigned.
 */
package com.selbezo.model.entity.personalworkspace;

import java.io.Serializable;

public class ContributeYYCloudTokenResult implements Serializable {
	public String bs2Token;
}
