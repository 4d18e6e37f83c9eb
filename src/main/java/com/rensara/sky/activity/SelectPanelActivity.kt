/*
 * Lets the user pick panels of one room and returns the picks to the caller as a KeyModel. start
 * opens the screen for a result and passes the room index. setContentView in onCreate triggers
 * onContentChanged, which binds the adapter and fills it with that room's panels from the
 * application data. Confirming from the menu turns the adapter's selection into a KeyModel and
 * finishes with RESULT_OK.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import com.rensara.sky.R
import com.rensara.sky.adapter.PanelAdapter
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.model.KeyModel
import com.rensara.sky.model.PanelModel
import com.rensara.sky.utils.Toasts

class SelectPanelActivity : BaseActivity() {

    companion object {
        fun start(
            context: Activity,
            roomIndex: Int, channel: Int,
            requestCode: Int
        ) {
            val intent = Intent(context, SelectPanelActivity::class.java)
            intent.putExtra("channel", channel)
            intent.putExtra("roomIndex", roomIndex)
            context.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * A missing extra falls back to room 0, which indexes the application's room list in
     * onContentChanged.
     */
    private val mRoomIndex: Int by lazy { intent.getIntExtra("roomIndex", 0) }
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }
    private val mPanels: ArrayList<PanelModel> by lazy { ArrayList<PanelModel>() }
    /**
     * The adapter wraps this same list instance, so filling mPanels and calling
     * notifyDataSetChanged is enough to refresh it.
     */
    private val mPanelAdapter: PanelAdapter by lazy { PanelAdapter(this, mPanels, null) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_panel)
    }

    /**
     * This runs because of setContentView in onCreate, so the views and the lazy members are first
     * used here.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val mRecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        mRecyclerView.adapter = mPanelAdapter
        mPanels.addAll(myApp.allDatas.rooms[mRoomIndex].panels)
        mPanelAdapter.action = 5
        mPanelAdapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                // With nothing selected, a toast is shown, the screen stays open and the item is
                // reported as handled.
                if (mPanelAdapter.mSelect.isEmpty()) {
                    Toasts.show("请选择面板")
                    return true
                }
                val keyModel = KeyModel()
                keyModel.type = 18
                // The addresses of the first five selected panels fill module, address, channel, light and speed in turn
                mPanelAdapter.mSelect.forEachIndexed { index, i ->
                    when (index) {
                        // Each entry of mSelect is used as an index into mPanels. Entries after
                        // the fifth match no branch and are dropped. Fields with no matching entry
                        // keep their KeyModel defaults.
                        0 -> {
                            keyModel.module = mPanels[i].address
                        }
                        1 -> {
                            keyModel.address = mPanels[i].address
                        }
                        2 -> {
                            keyModel.channel = mPanels[i].address
                        }
                        3 -> {
                            keyModel.light = mPanels[i].address
                        }
                        4 -> {
                            keyModel.speed = mPanels[i].address
                        }
                    }
                }
                // The result reuses the intent that started this activity, so its roomIndex and
                // channel extras go back along with data.
                intent.putExtra("data", keyModel)
                setResult(Activity.RESULT_OK, intent)
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        menu.findItem(R.id.action).title = "确认"
        return true
    }
}
