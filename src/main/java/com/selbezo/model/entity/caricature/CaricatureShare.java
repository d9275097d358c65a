/*
 * Share URL, cover image and introduction text referenced by CaricatureResult.
 */
package com.selbezo.model.entity.caricature;

import java.io.Serializable;

public class CaricatureShare implements Serializable {
	public String shareUrl;
	public String coverImage;
	public String introduction;
}
