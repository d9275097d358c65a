package com.selbezo.model.entity.personalworkspace;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class ContributeYYCloudTokenResult implements Serializable {
	public ZZ bs2Token;
}
