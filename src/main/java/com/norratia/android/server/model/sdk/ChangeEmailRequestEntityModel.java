/*
 * Request body for changing the account email, carrying both the current and the new address.
 */
package com.norratia.android.server.model.sdk;

public class ChangeEmailRequestEntityModel {
    public String old_email;
    public String new_email;

    public ChangeEmailRequestEntityModel(String oldEmail, String newEmail) {
        this.old_email = oldEmail;
        this.new_email = newEmail;
    }
}
