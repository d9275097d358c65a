/*
 * Holder for one operationCode string.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;

public class ForumOperationRole implements Serializable {
	public String operationCode;
}
