/*
 * Serializable wrapper whose public list holds ContributeTheme records.
 */
package com.selbezo.model.entity;

import java.io.Serializable;
import java.util.List;

public class ContributeThemeResult implements Serializable {
	public List<ContributeTheme> list;
}
