/*
 * Shows a paged list of alarm messages for the current device and lets the user clear them. The
 * list is fetched through WarnPresenter into a shared Items list that backs a MultiTypeAdapter. A
 * SmartRefreshLayout drives loading: pull-to-refresh replaces the list and load-more appends to
 * it. A menu action asks for confirmation, deletes the messages, then reloads the list. Every
 * request is handed to addSubscribe.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.support.v7.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.rensara.sky.R
import com.rensara.sky.adapter.MessageProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.model.AlarmModel
import com.rensara.sky.presenter.WarnPresenter
import com.rensara.sky.store.preference.UserStore

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class MessageActivity : BaseActivity() {

    private val mWarnPresenter: WarnPresenter by lazy { WarnPresenter(this) }

    /**
     * Resolved on first access, the first getWarnList or deleteWarn call, which also passes this
     * activity to setContext.
     */
    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(this)
    }

    private val mItems: Items by lazy { Items() }

    /**
     * The adapter holds mItems itself, so changing mItems and then calling notifyDataSetChanged
     * updates the list on screen.
     */
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)
    }

    /**
     * Runs after setContentView has inflated the layout, so the findViewById calls here find their
     * views; it also starts the first load.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val title: TextView = findViewById(R.id.tv_toolbar_title)
        title.text = "消息"

        // Registration comes before any data arrives, so that each AlarmModel row has a binder to
        // draw it.
        mMultiTypeAdapter.register(AlarmModel::class.java, MessageProvider())

        val recycler_view: RecyclerView = findViewById(R.id.recycler_view)
        recycler_view.adapter = mMultiTypeAdapter

        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnRefreshListener {
            getWarnList()
        }

        // Load-more passes false, so the next page is appended rather than replacing what is
        // shown.
        findViewById<SmartRefreshLayout>(R.id.layout_refresh).setOnLoadMoreListener {
            getWarnList(false)
        }

        getWarnList()
    }


    /**
     * isRefresh picks between replacing and appending the rows, and the response flag isNext
     * decides how the refresh layout finishes.
     */
    private fun getWarnList(isRefresh: Boolean = true) {
        // Fall back to the locally stored device id when no remote id is set, or no home data is
        // loaded (the app started from a notification, before MainActivity2)
        var did = myApp.allDatas?.remoteId ?: ""
        if (did.isNullOrEmpty()) {
            did = UserStore(this).deviceId
        }

        addSubscribe(
                mWarnPresenter.getWarnList(isRefresh, did)
                        .subscribe({ t ->
                            if (isRefresh) {
                                // For example, with 20 rows shown, a refresh leaves only the new
                                // page, while a load-more of 20 leaves 40.
                                mItems.clear()
                            }
                            mItems.addAll(t.data)
                            mMultiTypeAdapter.notifyDataSetChanged()
                            // When isNext is false, both refresh and load-more are marked as
                            // having no more data, and the footer stops offering further pages.
                            if (t.isNext) {
                                findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh()
                                findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishLoadMore()
                            } else {
                                findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefreshWithNoMoreData()
                                findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishLoadMoreWithNoMoreData()
                            }
                        }, {
                            // Passing false ends both spinners in a failed state, so the layout
                            // does not stay stuck loading.
                            findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishRefresh(false)
                            findViewById<SmartRefreshLayout>(R.id.layout_refresh).finishLoadMore(false)
                            ExceptionHandler.capture(it)
                        })
        )
    }

    /**
     * Looks up the device id the same way getWarnList does; on success it reloads with a refresh,
     * which clears the old rows.
     */
    private fun deleteWarn() {
        var did = myApp.allDatas?.remoteId ?: ""
        if (did.isNullOrEmpty()) {
            did = UserStore(this).deviceId
        }

        addSubscribe(
                mWarnPresenter.deleteWarn(did)
                        .subscribe({
                            getWarnList()
                        }, {
                            ExceptionHandler.capture(it)
                        })
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        val item = menu.findItem(R.id.action)
        item.title = "清除"
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("提示：")
                builder.setMessage("是否确认删除消息列表。")
                // The delete runs only when the positive button is pressed; the negative button
                // has a null listener, so it just closes the dialog.
                builder.setPositiveButton("确认") { _, _ ->
                    deleteWarn()
                }
                builder.setNegativeButton("取消", null)
                builder.create().show()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    companion object {
        fun start(context: Context) {
            val starter = Intent(context, MessageActivity::class.java)
            context.startActivity(starter)
        }
    }
}
