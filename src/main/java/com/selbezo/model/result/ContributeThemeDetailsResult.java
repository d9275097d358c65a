/*
 * Exposes one ContributeThemeResource as a public field that any caller can overwrite.
 */
package com.selbezo.model.result;

import com.selbezo.model.entity.ContributeThemeResource;

import java.io.Serializable;

public class ContributeThemeDetailsResult implements Serializable {
	public ContributeThemeResource resources;
}
