/*
 * Holds the parsed sign-in reply, pairing the session token with its user.
 */
package com.norratia.android.server.model.sdk;

/**
 * Reply of a sign-in: the token to send as "user-token" and the signed-in user.
 */
public class AuthTokenModel {
    public String token;
    public UserModel user;
}
