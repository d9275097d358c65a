/*
 * Request body carrying one email address for the server to check.
 */
package com.norratia.android.server.model.sdk;

public class ValidateEmailRequestEntityModel {
    public String email;

    public ValidateEmailRequestEntityModel(String email) {
        this.email = email;
    }
}
