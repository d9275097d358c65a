/*
 * ResourceDetailEntity subclass adding unpaidResEntitys, a public Set of ResourceDetailEntity.
 */
package com.selbezo.model.entity;

import java.util.Set;

public class ExpResourceDetailEntity extends ResourceDetailEntity {
	public Set<ResourceDetailEntity> unpaidResEntitys;
}
