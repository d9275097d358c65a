/*
 * Maps a saved server entry of tb_mcpe_server with a name, an ip string and an int port; the class
 * declares no accessors.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_mcpe_server")
public class McPeServer implements Serializable {
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String name;
	@DatabaseField
	private String ip;
	@DatabaseField
	private int port;
}
