/*
 * Single image URL entry, used in the CaricatureResult and CaricatureTujiAll lists.
 */
package com.selbezo.model.entity.caricature;

import java.io.Serializable;

public class CaricatureImage implements Serializable {
	public String imageUrl;
}
