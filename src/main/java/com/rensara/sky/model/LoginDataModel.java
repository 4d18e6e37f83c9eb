package com.rensara.sky.model;

/**
 * Result of the old /user/login call.
 */
public class LoginDataModel {

    public String userId;
}
