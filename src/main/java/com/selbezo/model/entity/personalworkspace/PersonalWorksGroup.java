/*
 * PersonalWorksSummary list grouped under a timestamp held as a String rather than a number.
 */
package com.selbezo.model.entity.personalworkspace;

import java.io.Serializable;
import java.util.List;

public class PersonalWorksGroup implements Serializable {
	public String timestamp;
	public List<PersonalWorksSummary> dataItems;
}
