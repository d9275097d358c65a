/*
 * Pairs int codes with message text for the submit and forum-change checks, plus an int
 * isTiePrevious flag and a token string.
 */
package com.selbezo.model.entity.community;

import java.io.Serializable;

public class PostCanComment implements Serializable {
	public int canSubmitCode;
	public String canSubmitMsg;
	public int canChangeTieba;
	public String canChangeTiebaMsg;
	public int isTiePrevious;
	public String selbezoToken;
}
