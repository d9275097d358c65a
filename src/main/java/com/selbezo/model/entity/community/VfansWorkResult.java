/*
 * List of HeadlineEntity articles, null until assigned.
 */
package com.selbezo.model.entity.community;

import com.selbezo.model.entity.HeadlineEntity;

import java.io.Serializable;
import java.util.List;

public class VfansWorkResult implements Serializable {
	public List<HeadlineEntity> articles;
}
