/*
 * Shows a list of images and returns the one the user taps to the activity that started it.
 * onContentChanged wires a MultiTypeAdapter over mRoomItems and then loads the list from
 * DevicePresenter.photoListAll. PickPhotoProvide is handed this activity as its OnActionListener,
 * so a tap comes back through onAction. onAction puts the value in the "imageUrl" extra, sets
 * RESULT_OK and closes the screen.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.PickPhotoProvide
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.PickPhotoModel
import com.rensara.sky.presenter.DevicePresenter

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class PickPhotoActivity :BaseActivity(),OnActionListener{

    private val mRoomItems: Items by lazy { Items() }

    private val mMultiTypeAdapter:MultiTypeAdapter by lazy {
        MultiTypeAdapter(mRoomItems)
    }

    private val mDevicePresenter:DevicePresenter by lazy {
        DevicePresenter(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pick_photo)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        val tvTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        tvTitle.text ="系统图片"

        findViewById<RecyclerView>(R.id.recycler_view).run {
            adapter = mMultiTypeAdapter
        }

        // The PickPhotoModel binder is registered before photoListAll runs, so the adapter can
        // bind the items when they arrive.
        mMultiTypeAdapter.register(PickPhotoModel::class.java, PickPhotoProvide(this))
        photoListAll()
    }

    private fun photoListAll() {
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        // doOnTerminate runs after either success or error, so the progress bar is hidden in both
        // cases.
        mDevicePresenter.photoListAll().doOnTerminate {
            findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE
        }.subscribe({
            // Clearing before addAll replaces the list rather than appending to it.
            mRoomItems.clear()
            mRoomItems.addAll(it)
            mMultiTypeAdapter.notifyDataSetChanged()
        }, {
            ExceptionHandler.capture(it)
        })
    }

    companion object {
        /**
         * The caller receives requestCode back in its onActivityResult.
         */
        fun start(context: Activity,requestCode:Int) {
            context.startActivityForResult(Intent(context, PickPhotoActivity::class.java),requestCode)
        }
    }

    override fun onAction(action: String?, obj: Any?) {
        // The provider must pass the image URL as a String, since obj is cast without a check.
        val imageUrl = obj as String
        val intent = Intent()
        intent.putExtra("imageUrl",imageUrl)
        setResult(Activity.RESULT_OK,intent)
        finish()
    }
}
