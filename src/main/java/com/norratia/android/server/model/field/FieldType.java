/*
 * Names the three account fields: user name, email and password.
 */
package com.norratia.android.server.model.field;

public enum FieldType {
    USERNAME, EMAIL, PASSWORD;
}
