// Stand-in for PictureSelector (com.luck.picture.lib), written for this project.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    /** Gallery of still images (the only kind this stand-in offers). */
    public static int ofImage() {
        return 1;
    }
}
