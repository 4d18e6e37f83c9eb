/*
 * Holds shared constants: the project name, the database file name and root directory derived from
 * it, the package name, the schema version and a debug switch.
 */
package com.rensara.sky.common;

public class MGCst {

    public static final String TAG = "mingou";
    public static final String PROJECT = "mingou";

    public static final String IMAGE_ROOT_DIR = ".mingou";

    public static final String DB_NAME = PROJECT + ".db";
    public static final int DB_VERSION = 12;
    public static final String ROOT_DIR = "." + PROJECT;
    public static final String PACKAGE_NAME = "com.rensara." + PROJECT;

    public static final boolean DEBUG = true;

}
