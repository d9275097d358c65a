/*
 * The two request methods; name() is sent as the method and is also signed.
 */
package com.norratia.auth.oauth.model;

public enum HttpVerb {
    GET, POST;
}
