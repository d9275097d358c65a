/*
 * Group of images paired with its Tuji header, which holds a serial number, a total and a title.
 */
package com.selbezo.model.entity.caricature;

import java.io.Serializable;
import java.util.List;

public class CaricatureTujiAll implements Serializable {
	public List<CaricatureImage> images;
	public Tuji tuji;

	public static class Tuji implements Serializable {
		public int serialNum;
		public int total;
		public String title;
	}
}
