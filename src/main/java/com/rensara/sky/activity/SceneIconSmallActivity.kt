/*
 * Shows a pick list of scene icons built from two parallel string-array resources and hands the
 * tapped row's index back to the caller as an activity result. The caller launches it through
 * start. The list is wired in onContentChanged, which runs once setContentView has inflated the
 * layout. SceneIconProvider reports taps back through onAction, which sets the result and closes
 * the screen.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.SceneIconModel
import com.rensara.sky.provider.SceneIconProvider
import com.rensara.sky.widget.SimpleDividerItemDecoration2

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SceneIconSmallActivity : BaseActivity(),OnActionListListener {
    private val mItems by lazy { Items() }
    private val mMultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }


    companion object {
        fun start(activity:Activity,requestCode: Int){
            activity.startActivityForResult(Intent(activity,SceneIconSmallActivity::class.java),requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
    }

    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "选择图标"


        mMultiTypeAdapter.register(SceneIconModel::class.java,SceneIconProvider(this))
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SimpleDividerItemDecoration2(this))
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter



        val titles = resources.getStringArray(R.array.scene_type_name)
        val icons = resources.getStringArray(R.array.scene_type_icon)

        // The title array sets the row count, so the icon array must have at least as many
        // entries; a shorter one throws an index-out-of-bounds error here.
        for (i in titles.indices){
            mItems.add(SceneIconModel(titles[i],icons[i]))
        }

        mMultiTypeAdapter.notifyDataSetChanged()

    }

    override fun onAction(type: String?, `object`: Any?, position: Int) {
        if (type == "SceneIconProvider.CLICK"){

            val intent = Intent()
            // The row position equals the index into both string arrays, so the caller can look up
            // the title and icon from the same resources.
            intent.putExtra("position",position)

            setResult(Activity.RESULT_OK,intent)
            finish()

        }
    }
}
