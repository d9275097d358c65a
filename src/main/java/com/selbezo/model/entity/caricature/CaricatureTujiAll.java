package com.selbezo.model.entity.caricature;

import com.selbezo.model.ZZ;

import java.io.Serializable;
import java.util.List;

public class CaricatureTujiAll implements Serializable {
	public List<CaricatureImage> images;
	public Tuji tuji;

	public static class Tuji implements Serializable {
		public ZZ serialNum;
		public ZZ total;
		public ZZ title;
	}
}
