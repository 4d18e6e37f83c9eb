/*
 * Lets the user add a new room or edit an existing one, depending on the room index passed through
 * start. A preset picker and an image-source sheet both report back through onAction, which fills
 * the name field and sets mPicture. A cropped gallery image is uploaded first and mPicture becomes
 * the value the upload returns, while the photo-pick screen returns a URL that is used directly.
 * Confirming checks the name, writes the room into the application's shared data and saves it
 * before closing.
 */
package com.rensara.sky.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.luck.picture.lib.PictureSelector
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.popuwindow.PickRoomPopupWindow
import com.rensara.sky.presenter.FilePresenter
import com.rensara.sky.sheetdialog.SimpleBottomSheetDialogFragment
import com.rensara.sky.utils.GlideApp
import com.rensara.sky.utils.PictureSelectorUtils
import com.rensara.sky.utils.Toasts

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_add_room.*

import java.io.File

class AddRoomActivity : BaseActivity(), OnActionListener {
    private val mFilePresenter by lazy { FilePresenter(this) }
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    /**
     * The picture reference that gets saved with the room; an empty string means no picture.
     */
    private var mPicture = ""
    private val REQUEST_CODE_PICK_IMAGE = 2
    /**
     * A value of -1 means add mode; any other value is the index of the room being edited.
     */
    private val mRoomIndex by lazy { intent.getIntExtra("roomIndex", -1) }
    private val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val REQUEST_WRITE_EXTERNAL_STORAGE = 16
    private val REQUEST_SELECT_IMAGE = 1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_room)
    }

    /**
     * Runs after setContentView, so the synthetic view references resolve here; in edit mode it
     * fills the name and picture from the stored room.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        tv_toolbar_title.text = "添加房间"
        if (mRoomIndex != -1){
            tv_toolbar_title.text = "修改房间"
            val roomBean = myApp.allDatas.getRoomBean(mRoomIndex)
            edit_name.setText(roomBean.name)
            // A null stored picture becomes "" so saving without picking a new image still passes
            // a non-null value.
            mPicture = roomBean.roomPicture ?: ""
            GlideApp.with(iv_banner).load(roomBean.roomPicture).centerCrop().placeholder(R.drawable.bg_temp).into(iv_banner)
        }
        view_3.setOnClickListener {
            PickRoomPopupWindow(this, this).showAsDropDown(view_5, 0, 0)
        }

        layout_change_image.setOnClickListener {
            SimpleBottomSheetDialogFragment.start(supportFragmentManager, "TYPE_IMAGE", this)
        }
        btn_confirm.setOnClickListener {
            val name = edit_name.text.toString()
            // The checks run in this order: the reserved name, then more than 10 characters (an
            // 11-character name is rejected), then empty.
            if (name == "时序电源"){
                Toasts.show("无法添加时序电源")
                return@setOnClickListener
            }
            if (name.length > 10){
                Toasts.show("房间名不能超过10个字")
                return@setOnClickListener
            }
            if (name.isEmpty()){
                Toasts.show("请填写房间名")
                return@setOnClickListener
            }
            if (mRoomIndex == -1)
                myApp.allDatas.addNewRoom(name, mPicture)
            else
                myApp.allDatas.setRoomName2(mRoomIndex, name, mPicture)


            // The in-memory room list changes first, and this call then persists it before the
            // screen closes.
            myApp.saveDataFile()
            finish()
        }


    }


    /**
     * The progress bar is hidden on both success and error; on success the returned string becomes
     * mPicture, and failures go to ExceptionHandler.
     */
    private fun uploadImage(path: String) {
        progressbar.visibility = View.VISIBLE
        mFilePresenter.upload(File(path))
                .doOnTerminate { progressbar.visibility = View.GONE }
                .subscribe(Consumer {
                    mPicture = it
                    GlideApp.with(iv_banner).load(mPicture).centerCrop().into(iv_banner)
                }, { it -> ExceptionHandler.capture(it) })


    }

    override fun onAction(action: String?, obj: Any?) {
        if (action == PickRoomPopupWindow.CLICK){
            val roomNames = resources.getStringArray(R.array.room_default_names)

            // Position 0 clears the name and the picture and shows the placeholder; any other
            // position indexes both resource arrays, so they must share the same order.
            val i = obj as Int
            if (i == 0){
                edit_name.setText("")
            } else {
                edit_name.setText(roomNames[i])
            }

            val pictures = resources.getStringArray(R.array.room_default_picture)
            if (i == 0){
                mPicture = ""
                GlideApp.with(iv_banner).load(R.drawable.bg_temp).centerCrop().into(iv_banner)
            } else {
                mPicture = pictures[i]
                GlideApp.with(iv_banner).load(mPicture).centerCrop().into(iv_banner)
            }


        } else if (action == "TYPE_IMAGE"){
            // Position 0 opens the gallery with a 4:3 crop; any other value opens
            // PickPhotoActivity.
            if ((obj as Int) == 0){
                PictureSelectorUtils
                        .open(this)
                        .enableCrop(true)
                        .withAspectRatio(4, 3)
                        .forResult(REQUEST_CODE_PICTURE)
            } else {
                PickPhotoActivity.start(this, REQUEST_CODE_PICK_IMAGE)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled or failed results are ignored, so mPicture keeps its previous value.
        if (resultCode == Activity.RESULT_OK){
            if (requestCode == REQUEST_CODE_PICTURE){
                val list = PictureSelector.obtainMultipleResult(data)
                // Only the first selected item's compressed file is uploaded.
                val path = list[0].compressPath
                uploadImage(path)
            } else if (requestCode == REQUEST_CODE_PICK_IMAGE){
                // PickPhotoActivity returns a ready URL under "imageUrl", so no upload is needed.
                mPicture = data!!.getStringExtra("imageUrl")
                GlideApp.with(iv_banner).load(mPicture).centerCrop().into(iv_banner)
            }
        }
    }

    companion object {
        private const val REQUEST_CODE_PICTURE = 16
        /**
         * Pass -1 to add a room, or an existing room's index to edit it.
         */
        fun start(context: Context, roomIndex: Int){
            val intent = Intent(context, AddRoomActivity::class.java)
            intent.putExtra("roomIndex", roomIndex)
            context.startActivity(intent)
        }
    }
}
