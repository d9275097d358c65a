/*
 * Holds the API's status values as shared constants, each pairing a numeric code with a reason
 * text. Several constants share a code (2 and 12) and differ only in their reason. Equality
 * compares both code and reason, while the hash uses the reason alone, so equal objects always
 * hash alike.
 */
package com.norratia.android.server.model.sdk;

/**
 * This model represents the status code returned by the API.
 * 
 */
public class StatusModel {
	/**
	 * Code 0 marks success; every other constant here carries a nonzero code.
	 */
	public static final StatusModel ERROR_CODE_OK = new StatusModel(0, "All ok.");
	
	/**
	 * Generic errors
	 */
	public static final StatusModel INTERNAL_ERROR = new StatusModel(1, "Internal error.");
	
	/**
	 * The seven constants from here share code 2, so a client reading only status_code cannot tell
	 * them apart. equals still separates them, because it also compares status_reason.
	 */
	public static final StatusModel ERROR_MISSING_USER_AGENT = new StatusModel(2, "User agent is missing.");
	public static final StatusModel ERROR_MISSING_DEVICE_TOKEN = new StatusModel(2, "Device token is missing.");
	public static final StatusModel ERROR_MISSING_SIGNATURE = new StatusModel(2, "Message signature is missing.");
	public static final StatusModel ERROR_INVALID_SIGNATURE = new StatusModel(2, "Message signature is not valid.");
	public static final StatusModel ERROR_MISSING_DEVELOPER_KEY = new StatusModel(2, "Developer key is missing.");
	public static final StatusModel ERROR_INVALID_DEVELOPER_KEY = new StatusModel(2, "Developer key is not valid.");
	public static final StatusModel ERROR_INVALID_USER_TOKEN = new StatusModel(2, "User token key is not valid.");
	
	/**
	 * Codes 3 through 11 each belong to exactly one constant.
	 */
	public static final StatusModel ERROR_CODE_INVALID_CREDENTIALS = new StatusModel(3, "User or password is not valid.");
	public static final StatusModel ERROR_CODE_USER_NOT_AUTHORIZED = new StatusModel(4, "User not authorized for action."); 
	public static final StatusModel ERROR_CODE_COULD_NOT_SET_TOKEN = new StatusModel(5, "Could not set device token.");
	public static final StatusModel ERROR_CODE_INSUFFICIENT_PARAMETERS = new StatusModel(6, "Insufficient parameters.");
	public static final StatusModel ERROR_CODE_UNABLE_TO_DELETE_TOKEN = new StatusModel(7, "Unable to delete token.");
	public static final StatusModel ERROR_CODE_PAGE_OUT_OF_BOUNDS = new StatusModel(8, "Page out of bounds.");
	public static final StatusModel ERROR_CODE_GENERIC_ERROR = new StatusModel(9, "Error completing action.");
	public static final StatusModel ERROR_CODE_ENTITY_NOT_FOUND = new StatusModel(10, "Entity not found.");
	public static final StatusModel ERROR_DEVICE_CONFIG_NOT_FOUND = new StatusModel(11, "Device configuration not found.");
	
	/**
	 * All validation failures share code 12; only the reason text says which field failed.
	 */
	public static final StatusModel INVALID_CODE_EMAIL_LONG = new StatusModel(12, "Email too long.");
	public static final StatusModel INVALID_CODE_EMAIL_TAKEN = new StatusModel(12, "Email taken.");
	public static final StatusModel INVALID_CODE_EMAIL_INVALID = new StatusModel(12, "Invalid email.");
	public static final StatusModel INVALID_CODE_PASSWORD_SHORT = new StatusModel(12, "Password too short.");
	public static final StatusModel INVALID_CODE_PASSWORD_LONG = new StatusModel(12, "Password too long.");
	public static final StatusModel INVALID_CODE_PASSWORD_INVALID = new StatusModel(12, "Invalid password.");
	public static final StatusModel INVALID_CODE_USERNAME_SHORT = new StatusModel(12, "Username too short.");
	public static final StatusModel INVALID_CODE_USERNAME_LONG = new StatusModel(12, "Username too long.");
	public static final StatusModel INVALID_CODE_USERNAME_INALID_CHARS = new StatusModel(12, "Invalid characters in username.");
	public static final StatusModel INVALID_CODE_USERNAME_TAKEN = new StatusModel(12, "Username taken.");
	
	/**
	 * An instance made through the public constructor reports -1 until a code is assigned, and no
	 * constant uses -1.
	 */
	public int status_code = -1;
	public String status_reason;
	
	/**
	 * Used only by the constants above; other code builds an empty instance through the public
	 * constructor and sets the public fields.
	 */
	private StatusModel(int code, String reason){
		this.status_code = code;
		this.status_reason = reason;
	}
	
	public StatusModel(){
		
	}

	@Override
	public boolean equals(Object o){
		// Two null reasons count as equal. For example, ERROR_MISSING_USER_AGENT and
		// ERROR_MISSING_DEVICE_TOKEN both have code 2, but their reasons differ, so the result is
		// false.
		if (o != null && o instanceof StatusModel) {
			return this.status_code == ((StatusModel) o).status_code
					&& (this.status_reason == null ? ((StatusModel) o).status_reason == null : this.status_reason
							.equals(((StatusModel) o).status_reason));
		} else {
			return false;
		}
	}

	@Override
	public int hashCode(){
		// Equal objects have equal reasons, so they hash alike. Two models with the same reason
		// but different codes share a hash, which is allowed.
		return (this.status_reason != null) ? this.status_reason.hashCode() : 0;
	}
}
