/*
 * Generic over the body type, so one envelope class serves every SDK reply.
 */
package com.norratia.android.server.model.sdk;

/**
 * Envelope of every SDK server reply: a status and, on success, the typed response body.
 */
public class GenericResponseModel<T> {
    public StatusModel status;
    public T response;
}
