/*
 * Serializable domain name with its IP lists grouped in the nested Ips under telecom, mobile and
 * unicom.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class DomainItem implements Serializable {
	public String domain;
	public Ips ips;

	public static class Ips implements Serializable {
		public List<String> telecom;
		public List<String> mobile;
		public List<String> unicom;
	}
}
