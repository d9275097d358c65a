/*
 * Extends the client exception, so one catch covers both. Status, error code, raw body and the
 * side at fault are attached through setters after construction.
 */
package com.yy.yycloud.bs2;

/**
 * Error answered by (or on the way to) the BS2 service, with its HTTP status and error code.
 */
public class BS2ServiceException extends BS2ClientException {
    public enum ErrorType {
        Client, Service, Unknown
    }

    /**
     * Stays Unknown until a setter names Client or Service; statusCode stays 0 if it is never set.
     */
    private ErrorType errorType = ErrorType.Unknown;
    private int statusCode;
    private String errorCode;
    private String rawResponseContent;

    public BS2ServiceException(String message) {
        super(message);
    }

    public BS2ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setErrorType(ErrorType errorType) { this.errorType = errorType; }

    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }

    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }

    public void setRawResponseContent(String rawResponseContent) { this.rawResponseContent = rawResponseContent; }
}
