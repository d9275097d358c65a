/*
 * Serializable holder for one animal entry: a display name, its EntityType and a checked flag,
 * read and written through plain getters and setters, with a fixed serialVersionUID for its
 * serialized form.
 */
package com.duowan.groundhog.mctools.activity.item;

import com.selbezo.pesdk.archive.entity.EntityType;

import java.io.Serializable;

public class AnimalDataItem implements Serializable {

	private static final long serialVersionUID = 6972630769501787495L;

	private String name;
	private EntityType animalType;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public EntityType getAnimalType() {
		return animalType;
	}

	public void setAnimalType(EntityType animalType) {
		this.animalType = animalType;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
