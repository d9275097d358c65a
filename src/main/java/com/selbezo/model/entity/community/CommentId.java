package com.selbezo.model.entity.community;

import com.selbezo.model.ZZ;

import java.io.Serializable;

public class CommentId implements Serializable {
	public ZZ tieCmtId;
}
