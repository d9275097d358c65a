/*
 * Request body for creating an account from an email, a user name and a password, stored as given
 * without checks.
 */
package com.norratia.android.server.model.sdk;

public class CreateProfileRequestEntityModel {
    public String email;
    public String username;
    public String password;

    public CreateProfileRequestEntityModel(String email, String username, String password) {
        this.email = email;
        this.username = username;
        this.password = password;
    }
}
