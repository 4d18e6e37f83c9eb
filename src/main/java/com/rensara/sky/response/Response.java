/*
 * Carries a success flag, a message and a payload of type T.
 */
package com.rensara.sky.response;

public class Response<T> {

    public boolean success;
    public String message;
    public T value;

}
