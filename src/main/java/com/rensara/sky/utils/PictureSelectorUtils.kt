/*
 * Builds a PictureSelector set up for choosing one image from the gallery, with camera capture and
 * compression. Camera shots go to FileUtils.downloadPath. The returned model can be configured
 * further before the caller starts it.
 */
package com.rensara.sky.utils

import android.app.Activity
import android.support.v4.app.Fragment

import com.luck.picture.lib.PictureSelectionModel
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

object PictureSelectorUtils {
    fun open(activity: Activity): PictureSelectionModel {
        return open(activity, null)
    }

    fun open(fragment: Fragment): PictureSelectionModel {
        return open(null, fragment)
    }

    /**
     * When both hosts are given, the activity wins; otherwise the fragment is used even if it is
     * null.
     */
    fun open(activity: Activity?, fragment: Fragment?): PictureSelectionModel {
        val pictureSelector: PictureSelector
        if (activity != null) {
            pictureSelector = PictureSelector.create(activity)
        } else {
            pictureSelector = PictureSelector.create(fragment)
        }
        val it = pictureSelector
            .openGallery(PictureMimeType.ofImage())
            .isCamera(true)
            .setOutputCameraPath(FileUtils.downloadPath)
            .compress(true)//是否压缩
            .selectionMode(PictureConfig.SINGLE)
        return it
    }
}
