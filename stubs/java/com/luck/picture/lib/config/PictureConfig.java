// Stand-in for PictureSelector (com.luck.picture.lib), written for this project.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** One picture per pick (the only mode this stand-in offers). */
    public static final int SINGLE = 1;

    private PictureConfig() {
    }
}
