/*
 * Serializable holder of one String field, canInform, kept as text rather than as a boolean.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class CommentFunctionStatus implements Serializable {
	public String canInform;
}
