/*
 * Holds the app's custom permission names as string constants so code can refer to them without
 * retyping them.
 */
package com.rensara.sky;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.rensara.sky.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.rensara.sky.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.rensara.sky.permission.MIPUSH_RECEIVE";
    }
}
