// Stand-in for PictureSelector (com.luck.picture.lib), written for this project.
package com.luck.picture.lib;

import android.content.Intent;

/**
 * Settings of one pick. This stand-in has no camera and no crop engine: isCamera,
 * setOutputCameraPath, enableCrop and withAspectRatio change nothing, and a pick is always one picture.
 */
public final class PictureSelectionModel {
    private final PictureSelector selector;
    private boolean compress;

    PictureSelectionModel(PictureSelector selector) {
        this.selector = selector;
    }

    public PictureSelectionModel isCamera(boolean camera) {
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String path) {
        return this;
    }

    /** true: the result carries a JPEG copy of the picture (LocalMedia.getCompressPath). */
    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel selectionMode(int mode) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean crop) {
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        return this;
    }

    /** Starts PicturePickerActivity; its result goes to onActivityResult with this request code. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(selector.activity, PicturePickerActivity.class)
                .putExtra(PicturePickerActivity.EXTRA_COMPRESS, compress);
        if (selector.fragment != null) {
            selector.fragment.startActivityForResult(intent, requestCode);
        } else {
            selector.activity.startActivityForResult(intent, requestCode);
        }
    }
}
