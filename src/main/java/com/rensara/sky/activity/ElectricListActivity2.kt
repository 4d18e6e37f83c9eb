/*
 * Shows every stored guide device as a list grouped by room, sends on, off, stop and dimming
 * commands to single devices or to whole groups, and lets the user edit, add or restart the guide.
 * onResume loads the stored guides into mData, and updateData regroups them into mItems, which
 * backs the adapter. updateData then writes that order back to mData and the application's guide
 * list, saves it, and rewires the group switches. Each row action arrives through onAction with a
 * position into mItems and is sent through one of three shared protocol objects.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View

import com.rensara.sky.R
import com.rensara.sky.adapter.GuideKeyProvider2
import com.rensara.sky.adapter.GuideLightProvider2
import com.rensara.sky.adapter.GuideNormalProvider2
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.devices.adjustLight
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.GuideModel
import com.rensara.sky.popuwindow.AddExtendPopupWindow
import com.rensara.sky.popuwindow.ModifyGuidePopupWindow
import com.rensara.sky.protocol.CommonProtocol
import com.rensara.sky.protocol.DimmingProtocol
import com.rensara.sky.protocol.InchingProtocol
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.GuideUtils
import com.rensara.sky.widget.SimpleDividerItemDecoration3

import kotlinx.android.synthetic.main.activity_guideresult.*

import me.drakeet.multitype.MultiTypeAdapter

/**
 * Row providers report clicks through onAction, keyed by the TYPE_ constants in the companion
 * object.
 */
class ElectricListActivity2 : BaseActivity(), OnActionListListener {
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }

    /**
     * The list the adapter draws, in room order; only updateData rebuilds it.
     */
    private val mItems by lazy { arrayListOf<DianqiBean>() }
    /**
     * Working copy of the guides. After each updateData it holds the same entries in the same
     * order as mItems, so a row position indexes both.
     */
    private val mData by lazy { arrayListOf<DianqiBean>() }
    private val mMultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    /**
     * One instance of each protocol is reused for every device, so its address and channel fields
     * must be set just before each send.
     */
    private val mCommonProtocol by lazy { CommonProtocol(this) }
    private val mInchingProtocol by lazy { InchingProtocol(this) }
    private val mDimmingProtocol by lazy { DimmingProtocol(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guideresult)
    }

    /**
     * Runs after setContentView has attached the layout, so the synthetic view references used
     * here are available.
     */
    override fun onContentChanged() {
        super.onContentChanged()

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        tv_toolbar_title.text = "电器列表"

        // Each DianqiBean row picks its provider from its module number: module 2 uses the key
        // layout, module 3 the light layout, and any other module the normal layout.
        mMultiTypeAdapter.register(DianqiBean::class.java)
                .to(GuideNormalProvider2(this),
                        GuideKeyProvider2(this),
                        GuideLightProvider2(this))
                .withClassLinker { position, data ->
                    when {
                        Consts.typeToModule(data.type) == 2 -> GuideKeyProvider2::class.java
                        Consts.typeToModule(data.type) == 3 -> GuideLightProvider2::class.java
                        else -> GuideNormalProvider2::class.java
                    }
                }
        recycler_view.adapter = mMultiTypeAdapter
        recycler_view.addItemDecoration(SimpleDividerItemDecoration3(this))
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume so that edits made in other screens show up here.
        mData.clear()
        mData.addAll(myApp.allDatas.getGuides())

        updateData()
    }

    /**
     * Buckets devices by room in the order the rooms are stored, rebuilds the shown list, persists
     * it, and sets up the group switches from the new list.
     */
    private fun updateData() {
        val map = linkedMapOf<String, ArrayList<DianqiBean>>()
        // Rooms with a null or empty uuid get no bucket; their devices fall into the "none"
        // bucket.
        myApp.allDatas.rooms.forEach {
            if (it.uuid?.isNotEmpty() == true) {
                map[it.uuid!!] = arrayListOf()
            }
        }
        // Inserted after all rooms, so unassigned devices always come last, because linkedMapOf
        // keeps insertion order.
        map["none"] = arrayListOf()

        mData.forEach {
            // A device whose room_uuid names no known room is treated as unassigned. For rooms A
            // and B, a device pointing at a deleted room X is listed after everything in A and B.
            if (it.room_uuid.isNullOrEmpty() || !map.containsKey(it.room_uuid)) {
                map["none"]?.add(it)
            } else {
                map[it.room_uuid]?.add(it)
            }
        }

        mItems.clear()
        map.forEach {
            if (it.value != null) {
                mItems.addAll(it.value)
            }
        }

        mMultiTypeAdapter.notifyDataSetChanged()

        // Copies the regrouped order back so that mData positions match the adapter again, then
        // replaces the stored guides and saves them to file.
        mData.clear()
        mData.addAll(mItems)
        myApp.allDatas.guides.clear()
        myApp.allDatas.guides.addAll(mData)
        myApp.saveDataFile()

        // 排除时序电源房间以及地址为7、8的设备
        val clockPowerRoomUuid = myApp.allDatas.rooms.find { it -> it.name == "时序电源" }?.uuid
        // Devices in the room named 时序电源 and devices at address 7 or 8 are left out of every group
        // switch. If no such room exists, only the address rule applies.
        val allDevices = mItems.filter {
            (clockPowerRoomUuid == null || it.room_uuid != clockPowerRoomUuid) && it.addr !in listOf(7, 8)
        }

        if (allDevices.isEmpty()) {
            layout_all_switch.visibility = View.GONE
        } else {
            layout_all_switch.visibility = View.VISIBLE

            // setOnClickListener replaces the previous listener, so each updateData rebinds the
            // switch to the device list it has just computed. Every device gets its own open or
            // close command, sent one after another.
            switch_all_device.setOnClickListener {
                allDevices.forEach { dianqi ->
                    dianqi.isOn = if (switch_all_device.isChecked) 1 else 0

                    switchCmd(dianqi, switch_all_device.isChecked)
                }

                mMultiTypeAdapter.notifyDataSetChanged()
            }

            // Module numbers 1, 3, 70 and 71 count as lights. When none are present, the light
            // switch row and its sub-group rows are hidden together.
            val switchDevices = allDevices.filter {
                Consts.typeToModule(it.type) in listOf(1, 3, 70, 71)
            }
            if (switchDevices.isEmpty()) {
                layout_all_light_switch.visibility = View.GONE
                layout_light_group_switch.visibility = View.GONE
            } else {
                layout_light_group_switch.visibility = View.VISIBLE

                switch_all_light.setOnClickListener {
                    switchDevices.forEach { dianqi ->
                        dianqi.isOn = if (switch_all_light.isChecked) 1 else 0

                        switchCmd(dianqi, switch_all_light.isChecked)
                    }

                    mMultiTypeAdapter.notifyDataSetChanged()
                }

                layout_all_light_switch.visibility = View.VISIBLE

                // Module 1 alone forms the plain on/off light group.
                val lightDevices = allDevices.filter {
                    Consts.typeToModule(it.type) == 1
                }
                if (lightDevices.isEmpty()) {
                    layout_light_switch.visibility = View.GONE
                } else {
                    layout_light_switch.visibility = View.VISIBLE

                    switch_light.setOnClickListener {
                        lightDevices.forEach { dianqi ->
                            dianqi.isOn = if (switch_light.isChecked) 1 else 0

                            switchCmd(dianqi, switch_light.isChecked)
                        }

                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                }

                // 调光
                val dimmingDevices = allDevices.filter {
                    Consts.typeToModule(it.type) == 3
                }
                if (dimmingDevices.isEmpty()) {
                    layout_dimming_switch.visibility = View.GONE
                } else {
                    layout_dimming_switch.visibility = View.VISIBLE

                    // Turning dimmers on sets their brightness to 200 before the open command, and
                    // turning them off sets it to 0. The value 200 matches a seek bar at 100 in
                    // the TYPE_PROGRESS case.
                    switch_dimming.setOnClickListener {
                        dimmingDevices.forEach { dianqi ->
                            val device = dianqi.device as adjustLight
                            device.brightness = if (switch_dimming.isChecked) 200 else 0

                            dianqi.isOn = if (switch_dimming.isChecked) 1 else 0

                            switchCmd(dianqi, switch_dimming.isChecked)
                        }

                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                }

                // 双色调光
                val dimmingDoubleDevices = allDevices.filter {
                    Consts.typeToModule(it.type) == 70
                }
                if (dimmingDoubleDevices.isEmpty()) {
                    layout_dimming_double_switch.visibility = View.GONE
                } else {
                    layout_dimming_double_switch.visibility = View.VISIBLE

                    switch_dimming_double.setOnClickListener {
                        dimmingDoubleDevices.forEach { dianqi ->
                            dianqi.isOn = if (switch_dimming_double.isChecked) 1 else 0

                            switchCmd(dianqi, switch_dimming_double.isChecked)
                        }

                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                }

                // RGB调光
                val dimmingRgbDevices = allDevices.filter {
                    // Module 71 is split by the raw type: type 54 forms the RGB group, and type 55
                    // forms the RGBW group below.
                    Consts.typeToModule(it.type) == 71 && it.type == 54
                }
                if (dimmingRgbDevices.isEmpty()) {
                    layout_dimming_rgb_switch.visibility = View.GONE
                } else {
                    layout_dimming_rgb_switch.visibility = View.VISIBLE

                    switch_dimming_rgb.setOnClickListener {
                        dimmingRgbDevices.forEach { dianqi ->
                            dianqi.isOn = if (switch_dimming_rgb.isChecked) 1 else 0

                            switchCmd(dianqi, switch_dimming_rgb.isChecked)
                        }

                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                }

                // RGBW调光
                val dimmingRgbwDevices = allDevices.filter {
                    Consts.typeToModule(it.type) == 71 && it.type == 55
                }
                if (dimmingRgbwDevices.isEmpty()) {
                    layout_dimming_rgbw_switch.visibility = View.GONE
                } else {
                    layout_dimming_rgbw_switch.visibility = View.VISIBLE

                    switch_dimming_rgbw.setOnClickListener {
                        dimmingRgbwDevices.forEach { dianqi ->
                            dianqi.isOn = if (switch_dimming_rgbw.isChecked) 1 else 0

                            switchCmd(dianqi, switch_dimming_rgbw.isChecked)
                        }

                        mMultiTypeAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    // 开关灯控制
    private fun switchCmd(dianqi: DianqiBean, isOn: Boolean) {
        // Called by the group switches with the target state passed in, while the single-row
        // overload further down reads the state from isOn instead.
        mCommonProtocol.mType = Consts.typeToModule(dianqi.type)
        mCommonProtocol.mAddress = dianqi.addr
        mCommonProtocol.mChannelType = dianqi.chlType
        mCommonProtocol.mChannel = dianqi.channel

        if (isOn) {
            mCommonProtocol.open()
        } else {
            mCommonProtocol.close()
        }
    }

    /**
     * Position indexes both mItems and mData, which holds because updateData keeps them in the
     * same order.
     */
    private fun modifyGuide(position: Int) {
        ModifyGuidePopupWindow.show(layout_container, mItems[position],
                OnActionListener { action, any ->
                    if (action == ModifyGuidePopupWindow.SAVE) {
                        // SAVE only replaces the entry. CONFIRM also adds a clone to the room
                        // given by roomIndex, so the stored room list gets its own copy, separate
                        // from the guide entry. For any action, updateData then regroups and
                        // saves.
                        mData[position] = any as DianqiBean
                    } else if (action == ModifyGuidePopupWindow.CONFIRM) {
                        mData[position] = any as DianqiBean
                        val newDevice = (any).clone() as DianqiBean
                        myApp.allDatas.addRoomNewDianqi(newDevice.roomIndex, newDevice)
                    }

                    updateData()
                })
    }

    companion object {

        /**
         * Opens the list screen with no extras.
         */
        fun start(context: Context) {
            val intent = Intent(context, ElectricListActivity2::class.java)
            context.startActivity(intent)
        }

        /**
         * Action keys that the row providers pass to onAction. They are matched by string equality
         * in the when below.
         */
        const val TYPE_ITEM_NAME_CLICK = "ElectricListActivity2.TYPE_ITEM_NAME_CLICK"

        const val TYPE_SWITCH = "ElectricListActivity2.TYPE_SWITCH"

        const val TYPE_OPEN = "ElectricListActivity2.TYPE_OPEN"

        const val TYPE_CLOSE = "ElectricListActivity2.TYPE_CLOSE"

        const val TYPE_STOP = "ElectricListActivity2.TYPE_STOP"

        const val TYPE_PROGRESS = "ElectricListActivity2.TYPE_PROGRESS"
    }

    /**
     * Position refers to mItems. Each branch updates the bean in place before it sends its
     * command.
     */
    override fun onAction(type: String?, any: Any?, position: Int) {
        when (type) {
            TYPE_ITEM_NAME_CLICK -> {
                modifyGuide(position)
            }
            TYPE_SWITCH -> {
                // Toggles on/off: an isOn of 1 becomes 0, and any other value becomes 1.
                mItems[position].isOn = if (mItems[position].isOn != 1) 1 else 0
                val dianqi = mItems[position]
                switchCmd(dianqi)
            }
            TYPE_OPEN -> {
                mItems[position].status = 1
                val dianqi = mItems[position]
                inchingCmd(dianqi)
            }
            TYPE_CLOSE -> {
                mItems[position].status = 0
                val dianqi = mItems[position]
                inchingCmd(dianqi)
            }
            TYPE_STOP -> {
                mItems[position].status = 3
                val dianqi = mItems[position]
                inchingCmd(dianqi)
            }
            TYPE_PROGRESS -> {
                // The seek value is doubled, so 50 gives a brightness of 100 and 100 gives 200.
                // The address and channel are taken from the attached adjustLight, not from the
                // bean's own fields.
                val progress = any as Int

                val device = mItems[position].device as adjustLight
                device.brightness = progress * 2
                mItems[position].device = device

                mDimmingProtocol.mType = Consts.typeToModule(device.type)
                mDimmingProtocol.mAddress = device.addr
                mDimmingProtocol.mChannelType = device.channelType
                mDimmingProtocol.mChannel = device.channel
                mDimmingProtocol.adjust(device.brightness)
            }
        }
    }

    // 调节开关
    private fun switchCmd(bean: DianqiBean) {
        mCommonProtocol.mType = Consts.typeToModule(bean.type)
        mCommonProtocol.mAddress = bean.addr
        mCommonProtocol.mChannelType = bean.chlType
        mCommonProtocol.mChannel = bean.channel

        // Only an isOn of exactly 1 opens the device; any other value closes it.
        if (bean.isOn == 1) {
            mCommonProtocol.open()
        } else {
            mCommonProtocol.close()
        }
    }

    // 开、关、停
    private fun inchingCmd(bean: DianqiBean) {
        mInchingProtocol.mType = Consts.typeToModule(bean.type)
        mInchingProtocol.mAddress = bean.addr
        mInchingProtocol.mChannelType = bean.chlType
        mInchingProtocol.mChannel = bean.channel

        // A status of 1 opens and 3 stops; any other status, including the 0 set by TYPE_CLOSE,
        // closes.
        if (bean.status == 1) {
            mInchingProtocol.open()
        } else if (bean.status == 3) {
            mInchingProtocol.stop()
        } else {
            mInchingProtocol.close()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_guide, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_1 -> {
                // Asks before restarting the guide. Confirming starts the guide activity and
                // finishes this one, so back does not return here.
                val builder = AlertDialog.Builder(this@ElectricListActivity2)
                builder.setTitle(resources.getString(R.string.exit_show))
                builder.setMessage("请确认是否重新开始设置向导！")
                builder.setPositiveButton(R.string.str_ok,
                        DialogInterface.OnClickListener { dialog, which ->
                            ElectricGuideActivity2.start(this@ElectricListActivity2)
                            finish()
                        })
                builder.setNegativeButton(R.string.str_cancel, null)
                builder.show()
                return true
            }
            R.id.action_2 -> {
                // The popup passes a list of GuideModel. Each one is expanded into devices and
                // appended to mData, and updateData then sorts them into their rooms and saves.
                AddExtendPopupWindow.show(layout_container, OnActionListener { action, any ->
                    (any as List<*>).forEach {
                        mData.addAll(GuideUtils.getDevices(it as GuideModel))
                    }

                    updateData()
                })
                return true
            }
            R.id.action_3 -> {
                // No result is awaited; onResume reloads the guides when the user returns.
                GuideEditActivity.start(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
