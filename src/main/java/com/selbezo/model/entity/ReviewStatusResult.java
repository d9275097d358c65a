/*
 * List of id and verify pairs held as Integer, so either may be null, and unboxing a null throws
 * NullPointerException.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class ReviewStatusResult implements Serializable {
	public List<ReviewStatusResult.ReviewStatusItem> dataItems;

	public static class ReviewStatusItem implements Serializable {
		public Integer id;
		public Integer verify;
	}
}
