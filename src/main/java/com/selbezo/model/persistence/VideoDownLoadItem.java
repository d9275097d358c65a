/*
 * Tracks a video download as a row of tb_video_download with the vid, name, source URL, cover
 * image, local address, size, progress and status. ORMLite generates the id on insert. Size,
 * progress and status each have a getter and a setter, so they can change after the row exists.
 */
package com.selbezo.model.persistence;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "tb_video_download")
public class VideoDownLoadItem implements Serializable {
	@DatabaseField(generatedId = true)
	private Integer id;
	/**
	 * vid has a setter but no getter; ORMLite still reads it by field when saving.
	 */
	@DatabaseField
	private String vid;
	@DatabaseField
	private String name;
	@DatabaseField
	private String url;
	@DatabaseField
	private String imageUrl;
	@DatabaseField
	private String address;
	@DatabaseField
	private long size;
	@DatabaseField
	private int progress;
	@DatabaseField
	private int status;
	/**
	 * Public with no accessors, unlike the private columns around it.
	 */
	@DatabaseField
	public int definitionType;
	/**
	 * createTime and updateTime have setters only, like vid.
	 */
	@DatabaseField
	private long createTime;
	@DatabaseField
	private long updateTime;

	public Integer getId() {
		return id;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
