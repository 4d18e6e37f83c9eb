/*
 * Shows a list of 27 light icon names and returns the one the user taps to the activity that
 * started it. The adapter reads from mItems, which is filled once the layout is set. A tap arrives
 * through onAction, which puts the name in the "iconName" extra with RESULT_OK and closes the
 * screen.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.rensara.sky.R
import com.rensara.sky.adapter.IconLightProvider
import com.rensara.sky.inter.OnActionListListener

import kotlinx.android.synthetic.main.activity_icon_light.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class IconLightActivity : BaseActivity(), OnActionListListener {

    private val mItems: Items by lazy { Items() }
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mItems)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_icon_light)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        //基础
        tv_toolbar_title.text = "选择图标"

        mMultiTypeAdapter.register(String::class.java, IconLightProvider(this))
        recycler_view.adapter = mMultiTypeAdapter

        // The range is inclusive, giving names "yl_light_icon_0" through "yl_light_icon_26".
        for (i in 0..26) {
            mItems.add("yl_light_icon_" + i)
        }
        mMultiTypeAdapter.notifyDataSetChanged()

    }

    override fun onAction(type: String?, `object`: Any?, position: Int) {

        // Only String items are registered, so the tapped object is expected to be the icon name.
        val iconName = `object` as String
        val intent = Intent()
        intent.putExtra("iconName", iconName)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    companion object {

        /**
         * The caller gets "iconName" back in its onActivityResult under this requestCode.
         */
        fun start(context: Activity, requestCode: Int) {
            context.startActivityForResult(Intent(context, IconLightActivity::class.java), requestCode)
        }
    }

}
