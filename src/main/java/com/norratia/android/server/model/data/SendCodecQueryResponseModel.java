/*
 * Holds the parsed codec-query reply, read as response.shouldSend to decide whether to send.
 */
package com.norratia.android.server.model.data;

/**
 * Reply of the codec query: {"response": {"shouldSend": true|false}}.
 */
public class SendCodecQueryResponseModel {
    public Response response;

    public static class Response {
        public boolean shouldSend;
    }
}
