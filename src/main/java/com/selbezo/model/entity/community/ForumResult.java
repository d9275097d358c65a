/*
 * Empty Serializable type with no fields or methods.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;

public class ForumResult implements Serializable {
}
