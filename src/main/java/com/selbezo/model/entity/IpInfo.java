/*
 * Serializable province, city and isp strings, all public fields.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class IpInfo implements Serializable {
	public String province;
	public String city;
	public String isp;
}
