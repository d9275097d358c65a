/*
 * Request body carrying one user name for the server to check.
 */
package com.norratia.android.server.model.sdk;

public class ValidateUsernameRequestEntityModel {
    public String username;

    public ValidateUsernameRequestEntityModel(String username) {
        this.username = username;
    }
}
