// Stand-in for PictureSelector (com.luck.picture.lib), written for this project.
package com.luck.picture.lib.entity;

import java.io.Serializable;

/** A picked picture. */
public class LocalMedia implements Serializable {
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    /** The JPEG copy made when compress(true) was asked, else null. */
    public String getCompressPath() {
        return compressPath;
    }
}
