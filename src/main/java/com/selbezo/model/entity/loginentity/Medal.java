/*
 * Medal record: a got flag, three icon URLs, a name and a long id.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class Medal implements Serializable {
	public boolean got;
	public String bigIconUrl;
	public String unavailableIconUrl;
	public String name;
	public long id;
	public String iconUrl;
}
