package com.selbezo.model.entity.community;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class MPostResult implements Serializable {
	public ZZ tiebaTopicItems;
	public ZZ tiebaTopic;
}
