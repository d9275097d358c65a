/*
 * Holder for a single long tieCmtId value.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;

public class CommentId implements Serializable {
	public long tieCmtId;
}
