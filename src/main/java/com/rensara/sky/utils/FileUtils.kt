/*
 * Works with files under the external storage root: building app folder paths, creating folders,
 * finding downloaded files, turning URIs into file names, saving bitmaps as JPEGs and grabbing a
 * frame from a video URL. Each storage method first reads sdCardPath, which is null unless
 * external storage is mounted. When it is null, each method falls back to a toast, null or an
 * empty string. bitmapToFile writes into the IMAGE folder but does not create it, so that folder
 * must already exist, for example through createFolder(IMAGE).
 */
package com.rensara.sky.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

object FileUtils {
    private val NAME = "TimeBankOrgan"
    /**
     * Both paths are relative to the storage root, e.g. "TimeBankOrgan/download" where the
     * separator is "/".
     */
    val DOWNLOAD = NAME + File.separator + "download"
    val IMAGE = NAME + File.separator + "image"

    /**
     * Null whenever the storage is not mounted, so callers must handle a missing download folder.
     */
    val downloadPath: String?
        get() {
            val sdCardPath = sdCardPath ?: return null
            return sdCardPath + File.separator + DOWNLOAD
        }

    /**
     * SD卡挂载时返回其根路径，否则返回null
     */
    private val sdCardPath: String?
        get() {
            val isMounted = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            return if (!isMounted) {
                null
            } else Environment.getExternalStorageDirectory().absolutePath
        }

    fun createFolder(folderPath: String) {
        val sdCardPath = sdCardPath
        if (sdCardPath == null) {
            Toasts.show("未检测到SD卡")
            return
        }
        val file = File(sdCardPath + File.separator + folderPath)
        if (!file.exists()) {
            // mkdirs also creates missing parent folders; its boolean result is ignored.
            file.mkdirs()
        }
    }

    fun getFilePath(fileName: String): String? {
        val sdCardPath = sdCardPath
        var filePath: String? = null
        if (sdCardPath != null) {
            // Gives the absolute path only if the file already exists in the download folder;
            // otherwise, or with no storage, null.
            val file = File(downloadPath + File.separator + fileName)
            if (file.exists()) {
                filePath = file.absolutePath
            }
        }
        return filePath
    }

    fun getFileName(uri: String): String {
        val fileUri = Uri.parse(uri)
        if (fileUri.getQueryParameter("fileName") == null) {
            val path = fileUri.path
            return if (path != null && path.startsWith("/")) {
                path.substring(1)
            } else {
                fileUri.toString()
            }
        } else {
            return fileUri.getQueryParameter("fileName")!!
        }
    }

    fun getFileName2(uri: String?): String {
        if (uri == null)
            return ""
        var index: Int = -1
        var index2: Int = uri.length - 1
        // Scans backwards and stops at the first '/' so a dot in a folder name is never taken as
        // the extension, e.g. "/x.y/z" yields no extension.
        while (index2 >= 0) {
            if (uri[index2] == '/') break
            if (uri[index2] == '.') {
                index = index2
                break
            }
            index2--
        }//获取图片后缀名
        var fileName = System.currentTimeMillis().toString()
        // index > 0 skips a dot at position 0, so ".jpg" alone gets no extension and the name is
        // just the millisecond count.
        if (index > 0) {
            val extension = uri.substring(index)
            fileName += extension
        }
        return fileName
    }

    @Throws(IOException::class)
    fun bitmapToFile(bitmap: Bitmap?): String {
        val sdCardPath = sdCardPath
        if (bitmap != null && sdCardPath != null) {
            // A random UUID keeps repeated saves from overwriting each other; quality 100 is the
            // highest JPEG setting.
            val imageName = UUID.randomUUID().toString()
            val file = File(sdCardPath + File.separator + IMAGE + File.separator + imageName + ".jpg")
            // use closes the stream even if compress or flush throws.
            FileOutputStream(file).use { out ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                out.flush()
            }
            return file.absolutePath
        }
        return ""
    }

    @Throws(IOException::class)
    fun getNetVideoBitmap(videoUrl: String): Bitmap? {
        var bitmap: Bitmap? = null
        val retriever = MediaMetadataRetriever()
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, HashMap())
            //获得第一帧图片
            bitmap = retriever.frameAtTime
        } catch (e: Exception) {
            // Any failure is only printed, so the caller receives null instead of an exception.
            e.printStackTrace()
        } finally {
            // release runs on both paths so the retriever's native resources are freed.
            retriever.release()
        }
        return bitmap
    }
}
