/*
 * List of PersonalWorksGroup entries plus a list of Integer base type ids.
 */
package com.selbezo.model.entity.personalworkspace;

import java.io.Serializable;
import java.util.List;

public class PersonalWorksListResult implements Serializable {
	public List<PersonalWorksGroup> items;
	public List<Integer> baseTypeItems;
}
