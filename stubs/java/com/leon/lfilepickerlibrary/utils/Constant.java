// Stand-in for LFilePicker (com.leon.lfilepickerlibrary), written for this project.
package com.leon.lfilepickerlibrary.utils;

public final class Constant {
    /** Result extra: ArrayList<String> of the chosen file paths. */
    public static final String RESULT_INFO = "paths";

    private Constant() {
    }
}
