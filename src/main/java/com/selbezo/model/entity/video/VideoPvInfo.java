package com.selbezo.model.entity.video;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class VideoPvInfo implements Serializable {
	public ZZ totalCount;
}
