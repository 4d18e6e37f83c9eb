/*
 * Shows the stored guide list as a multi-select RecyclerView and lets the user delete the selected
 * entries. Items are copied from the application's data into mItems and drawn by a
 * MultiTypeAdapter through GuideEditProvider, whose mSelect holds the selected positions.
 * Confirming deletion removes those positions, writes what remains back to the application data,
 * saves it and closes.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.GuideEditProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.widget.SimpleDividerItemDecoration2

import me.drakeet.multitype.MultiTypeAdapter

class GuideEditActivity : BaseActivity(), OnActionListListener {
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    private val mItems by lazy { arrayListOf<DianqiBean>() }
    private val mMultiTypeAdapter by lazy {
        MultiTypeAdapter(mItems)
    }
    private val mGuideEditProvider by lazy {
        GuideEditProvider(this)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideEditActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide_edit)
    }

    /**
     * Runs after setContentView installs the layout, so all view lookups and wiring happen here
     * rather than in onCreate.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val toolBarTitle = findViewById(R.id.tv_toolbar_title) as TextView
        toolBarTitle.text = "电器列表"

        mMultiTypeAdapter.register(DianqiBean::class.java, mGuideEditProvider)
        val recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        recyclerView.adapter = mMultiTypeAdapter
        (findViewById(R.id.recycler_view) as RecyclerView).addItemDecoration(SimpleDividerItemDecoration2(this))

        // mItems is its own list, so changes to it leave the application's guides untouched until
        // deletion is confirmed.
        mItems.addAll(myApp.allDatas.guides)
        mMultiTypeAdapter.notifyDataSetChanged()

        findViewById<View>(R.id.btn_select).setOnClickListener {
            // Clearing first drops stale indices; afterwards mSelect holds 0 through mItems.size -
            // 1, so every row shows as selected.
            mGuideEditProvider.mSelect.clear()
            mItems.forEachIndexed { index, any ->
                mGuideEditProvider.mSelect.add(index)
            }
            mMultiTypeAdapter.notifyDataSetChanged()
        }

        findViewById<View>(R.id.btn_delete).setOnClickListener {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(resources.getString(R.string.exit_show))
            builder.setMessage("请确认是否删除选中电器")
            builder.setPositiveButton(R.string.str_ok) { dialog, which ->
                val size = mItems.size
                // count shifts the original indices left after each removal
                var count=0
                // Each i is a position from before any removal. Example: 5 items with 1 and 3
                // selected: i=1 removes at 1 and count becomes 1, then i=3 removes at 3-1=2, which
                // is the item first at 3.
                for (i in 0..size-1) {
                    if (mGuideEditProvider.mSelect.contains(i)) {
                        mItems.removeAt(i-count)
                        count++
                    }
                }
                // The guides are replaced wholesale by the remaining items before saving, so the
                // file keeps only unselected entries.
                myApp.allDatas.guides.clear()
                myApp.allDatas.guides.addAll(mItems)
                myApp.saveDataFile()
                finish()
            }
            builder.setNegativeButton(R.string.str_cancel, null)
            builder.show()
        }
    }

    override fun onAction(type: String?, any: Any?, position: Int) {
    }
}
