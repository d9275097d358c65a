/*
 * One workshop attribute that carries only its name, used in studioAttrs.
 */
package com.selbezo.model.entity.workshop;

import java.io.Serializable;

public class WorkshopAttribute implements Serializable {
	public String attributeName;
}
