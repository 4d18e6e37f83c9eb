package com.rensara.sky.exception;

import com.rensara.sky.utils.Toasts;

/**
 * Reports request errors to the user: the server's message for an APIException, a generic
 * failure text for anything else (network, parsing).
 */
public class ExceptionHandler {

    public interface ExternalExceptionHandler {
        void handleException(APIException exception);
    }

    public static void capture(Throwable throwable) {
        throwable.printStackTrace();
        if (throwable instanceof APIException) {
            Toasts.show(throwable.getMessage());
        } else {
            Toasts.show("接口调用失败，请重试");
        }
    }

    /**
     * An APIException goes to the given handler instead of being shown.
     */
    public static void capture(Throwable throwable, ExternalExceptionHandler handler) {
        if (throwable instanceof APIException) {
            handler.handleException((APIException) throwable);
        } else {
            capture(throwable);
        }
    }
}
