/*
 * Request body carrying one password for the server to check.
 */
package com.norratia.android.server.model.sdk;

public class ValidatePasswordRequestEntityModel {
    public String password;

    public ValidatePasswordRequestEntityModel(String password) {
        this.password = password;
    }
}
