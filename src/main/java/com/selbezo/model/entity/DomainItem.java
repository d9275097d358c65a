package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class DomainItem implements Serializable {
	public String domain;
	public Ips ips;

	public static class Ips implements Serializable {
		public ZZ telecom;
		public ZZ mobile;
		public ZZ unicom;
	}
}
