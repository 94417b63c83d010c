package com.brineren.athavannews.api;

/**
 * A failed request. code: -1 no network, -2 server status not "success" (errorCode and message
 * are the server's), -3 malformed JSON, -4 HTTP or transport failure, -5 body read failure.
 */
public class ApiError {
    public final int code;
    public final String errorCode;
    public final String message;

    /**
     * CategoryViewModel fills errorCode and message only for -2 and passes null for every other
     * code.
     */
    public ApiError(int code, String errorCode, String message) {
        this.code = code;
        this.errorCode = errorCode;
        this.message = message;
    }
}
