package com.selbezo.model.entity;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class ReviewStatusResult implements Serializable {
	public ZZ dataItems;

	public static class ReviewStatusItem implements Serializable {
		public int id;
		public int verify;
	}
}
