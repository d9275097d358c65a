/*
 * Five public string fields, named as they stand, including the snake_case access_token.
 */
package com.selbezo.model.entity.loginentity;

import java.io.Serializable;

public class WXRespone implements Serializable {
	public String openid;
	public String unionid;
	public String access_token;
	public String nickname;
	public String headimgurl;
}
