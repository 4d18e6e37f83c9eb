package com.rensara.sky.exception;

import com.rensara.sky.response.Response;

/**
 * Thrown by ResponseAdapter for a response with success false, with the server's code and
 * message.
 */
public class APIException extends RuntimeException {

    private final int errorCode;

    public APIException(int errorCode, String message, Response response) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
