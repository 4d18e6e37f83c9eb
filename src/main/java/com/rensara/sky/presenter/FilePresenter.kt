/*
 * Uploads an image file after shrinking it toward about 200 KB. Observable.create reads the file's
 * size and dimensions and decodes a downsampled bitmap. It writes that bitmap as JPEG into a temp
 * file and wraps it as a multipart "file" part. flatMap then sends that part through FileAPI, and
 * the result is narrowed to the response's String value.
 */
package com.rensara.sky.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.rensara.sky.api.FileAPI

import io.reactivex.Observable

import java.io.File
import java.io.FileOutputStream

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Retrofit

class FilePresenter(context: Context) : BasePresenter(context) {
    @Inject
    lateinit var mService: Retrofit

    private val mFileAPI: FileAPI

    init {
        component().inject(this)
        mFileAPI = mService.create(FileAPI::class.java)
    }

    fun upload(file: File): Observable<String> {
        return Observable.create<MultipartBody.Part> { emitter ->
            try {
                val path = file.path
                val name = file.name
                val length = file.length()
                val temp = File.createTempFile(System.currentTimeMillis().toString() + "-png", null)
                temp.deleteOnExit()

                val newFileSize: Long = 200 * 1024 // 定义新文件要满足的大小，用字节表示 200K

                val mOptions = BitmapFactory.Options()
                // 设置此属性说明只解析图片信息，而不是真正的加载图片
                mOptions.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, mOptions)
                val outHeight = mOptions.outHeight
                val outWidth = mOptions.outWidth
                // Pixel count grows with width times height, so the square root spreads the size
                // ratio over both sides. An 800 KB file gives a ratio of 4 and exp = 2, which
                // halves each side.
                var exp = Math.sqrt((length.toFloat() / newFileSize).toDouble())
                // 设置压缩图片的大小
                mOptions.outHeight = (outHeight / exp).toInt()
                mOptions.outWidth = (outWidth / exp).toInt()

                // 修改它的属性成员inSampleSize
                mOptions.inSampleSize = (exp + 0.5).toInt()

                // 查询图片
                mOptions.inJustDecodeBounds = false
                val mBitmap = BitmapFactory.decodeFile(file.absolutePath, mOptions)
                // If decodeFile cannot read the image it returns null, and compress then throws a
                // NullPointerException. The catch turns that into onError.
                FileOutputStream(temp).use { out ->
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out)
                }

                val filePart = MultipartBody.Part.createFormData(
                        "file",
                        name,
                        RequestBody.create(MediaType.parse("image/*"), temp)
                )
                emitter.onNext(filePart)
            } catch (t: Throwable) {
                emitter.onError(t)
            }
            // This also runs after onError, but the emitter ignores it once an error has ended the
            // stream.
            emitter.onComplete()
        }
        .flatMap {
            mFileAPI.upload(it)
        }
        .compose(applySchedulers())
        .map { it.value }
    }
}
