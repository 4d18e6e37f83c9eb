/*
 * Lets the user pick a panel layout from a nine-row list and enter either one hex address or a hex
 * range, then appends one PanelModel per address to the chosen room in the application's shared
 * data. The start helper passes the room index and an optional address. onContentChanged builds
 * the list and prefills the address. The toolbar action checks the layout choice held in the
 * provider's selectPanelList and selectPanel fields and then checks the address text. It calls
 * saveInputs once per address, saves the data file once and finishes.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.ChosePanelListProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.RoomBean
import com.rensara.sky.model.InputModel
import com.rensara.sky.model.PanelModel
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

import java.util.UUID

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class ChosePanelActivity : BaseActivity() {

    /**
     * Resolved on first use; saveInputs and the action handler both go through this reference to
     * reach allDatas and saveDataFile.
     */
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }

    private val mItems: Items by lazy { Items() }
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }
    private val mChosePanelListProvider: ChosePanelListProvider by lazy { ChosePanelListProvider() }
    /**
     * Both extras fall back to 0 when absent; start always sets them, with address -1 when no
     * address is given.
     */
    private val mRoomIndex: Int by lazy { intent.getIntExtra("roomIndex", 0) }
    private val mAddress: Int by lazy { intent.getIntExtra("address", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chose_panel)
    }

    override fun onContentChanged() {
        super.onContentChanged()

        findViewById<TextView>(R.id.tv_toolbar_title).text = "选择面板"

        mMultiTypeAdapter.register(String::class.java, mChosePanelListProvider)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter

        // Nine empty strings, 0..8 inclusive, give the list nine rows, all drawn by the String
        // provider registered above.
        for (i in 0..8)
            mItems.add("")
        mMultiTypeAdapter.notifyDataSetChanged()

        // Only a non-negative address is prefilled, as two-digit uppercase hex, so 10 becomes
        // "0A"; the -1 default from start leaves the field empty.
        if (mAddress >= 0) {
            findViewById<EditText>(R.id.edit_address).setText(String.format("%02X", mAddress))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action -> {
                // A negative value in either field means no layout has been chosen yet.
                if (mChosePanelListProvider.selectPanelList < 0 || mChosePanelListProvider.selectPanel < 0) {
                    Toasts.show("请选择面板布局")
                    return true
                }

                val address = findViewById<EditText>(R.id.edit_address).text.toString()
                // A single hex value adds exactly one panel; any other text is treated as a range.
                if (StringUtils.isHexInt(address)) {
                    saveInputs(address.toInt(16))
                } else {
                    // A range of addresses such as "01-0A" adds one panel per address
                    val addr = address.split("\\\\|-|/|_|~".toRegex(), 0)
                    // Exactly two hex parts are required; "01-02-03" splits into three parts and
                    // is rejected.
                    if (addr.size != 2 || !StringUtils.isHexInt(addr[0]) || !StringUtils.isHexInt(addr[1])) {
                        Toasts.show("请输入正确地址")
                        return true
                    }

                    val addr0 = addr[0].toInt(16)
                    val addr1 = addr[1].toInt(16)
                    // When the first address is larger, the input is rejected and nothing is saved.
                    if (addr0 > addr1) {
                        Toasts.show("请输入正确地址")
                        return true
                    }
                    for (i in addr0..addr1) {
                        saveInputs(i)
                    }
                }

                // The file is written once after all panels are added, so a range of any length
                // costs a single save.
                myApp.saveDataFile()
                Toasts.show("添加成功")
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun saveInputs(address: Int) {
        val panelModel = PanelModel()
        panelModel.uuid = UUID.randomUUID().toString()
        // The panel count is read before this panel is appended, so in a range each call sees the
        // earlier additions: a room with 2 panels gets 面板3, then 面板4 and so on.
        panelModel.name = "面板" + ((myApp.allDatas.rooms[mRoomIndex] as RoomBean).panels.size + 1)
        panelModel.keyCount = mChosePanelListProvider.selectPanelList
        panelModel.sort = mChosePanelListProvider.selectPanel
        panelModel.address = address
        val inputs: MutableList<InputModel> = mutableListOf()
        // The loop is inclusive, giving selectPanelList + 1 keys: a value of 2 yields 按键1 to 按键3.
        for (i in 0..mChosePanelListProvider.selectPanelList) {
            val inputModel = InputModel()
            inputModel.name = "按键" + (i + 1)
            inputs.add(inputModel)
        }
        // For keyCount 2 with sort 0 a further 按键1 is put first, so that layout ends with four
        // inputs: 按键1, 按键1, 按键2, 按键3.
        if (panelModel.keyCount == 2 && panelModel.sort == 0) {
            val inputModel = InputModel()
            inputModel.name = "按键1"
            inputs.add(0, inputModel)
        }
        panelModel.inputs = inputs
        (myApp.allDatas.rooms[mRoomIndex] as RoomBean).panels.add(panelModel)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_action, menu)

        val item = menu.findItem(R.id.action)
        item.title = "确定"

        return true
    }

    companion object {
        /**
         * The -1 default marks that no address was given, which onContentChanged reads to leave
         * the address field blank.
         */
        fun start(context: Context, roomIndex: Int, address: Int = -1) {
            val intent = Intent(context, ChosePanelActivity::class.java)
            intent.putExtra("roomIndex", roomIndex)
            intent.putExtra("address", address)
            context.startActivity(intent)
        }
    }
}
