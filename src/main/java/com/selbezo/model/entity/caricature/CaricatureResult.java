/*
 * Holds an object id, share data, the current serial number and image index, the current images,
 * every CaricatureTujiAll group, and the current Tuji.
 */
package com.selbezo.model.entity.caricature;

import java.io.Serializable;
import java.util.List;

public class CaricatureResult implements Serializable {
	public int objectId;
	public CaricatureShare share;
	public int curSerialNum;
	public int curImageIndex;
	public List<CaricatureImage> images;
	public List<CaricatureTujiAll> all;
	public CaricatureTujiAll.Tuji tuji;
}
