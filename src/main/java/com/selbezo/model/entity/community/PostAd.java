package com.selbezo.model.entity.community;

import java.io.Serializable;

public class PostAd implements Serializable {
	public String imgUrl;
	public String linkUrl;
	public long adCode;
}
