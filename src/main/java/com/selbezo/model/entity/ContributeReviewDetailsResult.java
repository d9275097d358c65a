/*
 * Serializable wrapper whose one public field holds a ContributeReviewDetailsEntity.
 */
package com.selbezo.model.entity;

import java.io.Serializable;

public class ContributeReviewDetailsResult implements Serializable {
	public ContributeReviewDetailsEntity resources;
}
