/*
 * Binds each scene item of a RecyclerView list to a row that shows its name, room, delay and
 * current action, and reacts to taps on that row. The binder inflates the row, then setupView sets
 * the controls for the current edit mode and picks one per-device helper from the item's module,
 * type or device type. Each helper maps the item's command byte to an index into a string array
 * for the button label. Some helpers copy that label into the item's action on a click; others
 * hand a request code and a callback to the listener given at construction, and the callback
 * writes the chosen action back into the item. Row selection, delay taps and long presses go out
 * as EventBus commands carrying the item's id.
 */
package com.rensara.sky.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.event.EventBusCmd
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.socket.parse.SceneItemModel
import com.rensara.sky.utils.Consts
import io.reactivex.functions.Consumer
import me.drakeet.multitype.ItemViewBinder
import org.greenrobot.eventbus.EventBus

/**
 * Holds the listener shared by every row's action button and the edit mode that each bind reads.
 */
class ScenarioConfigurationProvider constructor(val onActionListListener: OnActionListListener) : ItemViewBinder<SceneItemModel, ScenarioConfigurationProvider.ViewHolder>() {

    /**
     * Inflates with attachToRoot false so that the RecyclerView, not the inflater, adds the row to
     * the parent.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val root = inflater.inflate(R.layout.item_scenario_configuration, parent, false)
        return ViewHolder(root)
    }


    /**
     * Rows are recycled, so all visible state is rebuilt from the item on every bind and none is
     * kept in the holder.
     */
    override fun onBindViewHolder(holder: ViewHolder, item: SceneItemModel) {
        holder.setupView(item)
    }


    internal val myApp: MingouApplication by lazy { MingouApplication.application }


    /**
     * 0 非编辑，1 编辑，2 排序
     */
    var isEdit: Int = 0


    /**
     * Declared inner so setupView can read the provider's isEdit and call its private per-device
     * helpers.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val provider get() = this@ScenarioConfigurationProvider
        val adapter get() = provider.adapter

        /**
         * Sets the shared fields first, then the edit-mode visibility, then the device-specific
         * branch. The branch runs last so it can hide the switch button that mode 0 has just
         * shown.
         */
        fun setupView(data: SceneItemModel) {

            val tvDelay = itemView.findViewById<TextView>(R.id.tv_delay)

            // Reset to visible on every bind because a recycled row may still have it hidden from
            // a delay item or a type 0 item.
            tvDelay.visibility = View.VISIBLE
            tvDelay.text = "延迟" + data.delay + "秒"
            itemView.findViewById<TextView>(R.id.tv_name).text = data.name

            if (!TextUtils.isEmpty(data.roomName)) {

                val roomNameView = itemView.findViewById<TextView>(R.id.tv_room_name)
                roomNameView.text = data.roomName

                roomNameView.visibility = View.VISIBLE
            } else {
                // Hidden when roomName is null or empty, since TextUtils.isEmpty treats both
                // alike.
                itemView.findViewById<TextView>(R.id.tv_room_name).visibility = View.GONE
            }

            // Posts SELECT with the item id as text. This handler does not change isSelected; the
            // checkbox only shows data.isSelected as read at bind time.
            itemView.findViewById<RelativeLayout>(R.id.rl_ckb).setOnClickListener { view ->
                val eventBusCmd = EventBusCmd(SELECT)
                eventBusCmd.action = data.sceneItemId.toString()
                EventBus.getDefault().post(eventBusCmd)
            }

            // Read once per bind, so a change to isEdit reaches only rows bound afterwards. A
            // value other than 0, 1 or 2 matches no branch and leaves the three controls as the
            // recycled view had them.
            val edit = isEdit

            itemView.findViewById<CheckBox>(R.id.check_box).isChecked = data.isSelected

            // Mode 0 shows the action button, mode 1 the selection checkbox and mode 2 the sort
            // handle, and each branch hides the other two.
            when (edit) {


                /*非编辑*/
                0 -> {

                    itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
                    itemView.findViewById<Button>(R.id.btn_switch).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.img_sort).visibility = View.GONE


                }

                /*编辑*/
                1 -> {

                    itemView.findViewById<Button>(R.id.btn_switch).visibility = View.GONE
                    itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.VISIBLE
                    itemView.findViewById<ImageView>(R.id.img_sort).visibility = View.GONE


                }

                /*排序*/
                2 -> {

                    itemView.findViewById<Button>(R.id.btn_switch).visibility = View.GONE
                    itemView.findViewById<CheckBox>(R.id.check_box).visibility = View.GONE
                    itemView.findViewById<ImageView>(R.id.img_sort).visibility = View.VISIBLE


                }
            }

            // The first match wins, and module tests are mixed in with type tests, so order
            // matters: an item with module 3 and type 53 goes to dimmingDouble, not dimming. Items
            // that match nothing fall through to sceneDimming.
            if (data.module == 240) {
                /*延时项：地址以10毫秒为单位*/
                tvDelay.visibility = View.GONE
                itemView.findViewById<Button>(R.id.btn_switch).visibility = View.GONE
                // For example, an address of 50 reads as 延迟500毫秒.
                val newData = "延迟" + data.address * 10 + "毫秒"
                itemView.findViewById<TextView>(R.id.tv_name).text = newData
            } else if (data.module == 5) {
                itemView.findViewById<Button>(R.id.btn_switch).visibility = View.GONE
            } else if (data.module == 20) {
                // The helpers get adapterPosition as read during this bind, and their click
                // handlers pass that captured value to the listener.
                alarm(adapterPosition, data, itemView)
            } else if (data.type == 41 || data.type == 48 || data.type == 24) {
                projector(adapterPosition, data, itemView)
            } else if (data.type == 42 || data.type == 49 || data.type == 39) {
                gongfang(adapterPosition, data, itemView)
            } else if (data.type == 53 || data.module == 70) {
                dimmingDouble(adapterPosition, data, itemView)
            } else if (data.module == 3) {
                dimming(adapterPosition, data, itemView)
            } else if (data.device?.type == 55) {
                rgbw(adapterPosition, data, itemView)
            } else if (data.type == 54) {
                dimmingRgb(adapterPosition, data, itemView)
            } else if (data.type == 9 || Consts.typeToModule(data.type) == 75) {
                backgroundMusic(data, itemView)
            } else if (data.type == 3) {
                dianDong(data, itemView)
            } else if (data.type == 4) {
                floorHeating(adapterPosition, data, itemView)
            } else if (data.type == 2) {
                airCondittion(adapterPosition, data, itemView)
            } else if (data.type == 7) {
                freshAir(adapterPosition, data, itemView)
            } else if (data.type == 25) {
                curtain(adapterPosition, data, itemView)
            } else if (data.type == 34) {
                /*无参数的固定指令*/
                itemView.findViewById<Button>(R.id.btn_switch).visibility = View.GONE
                // Binding writes these values into the item itself, so they stay on the model
                // after it is shown.
                data.length = 0
                data.cmd = 0x41
            } else if (data.type == 0) {
                tvDelay.visibility = View.GONE
                itemView.findViewById<Button>(R.id.btn_switch).visibility = View.GONE
            } else {
                sceneDimming(data, itemView)
            }

            // Set again on each bind so the posted id belongs to the item now shown in this row.
            itemView.findViewById<TextView>(R.id.tv_delay).setOnClickListener {
                val eventBusCmd = EventBusCmd(DELAY)
                eventBusCmd.action = data.sceneItemId.toString()
                EventBus.getDefault().post(eventBusCmd)
            }

            // Returning true consumes the long press, so no ordinary click follows it.
            itemView.setOnLongClickListener {
                val eventBusCmd = EventBusCmd(LONGCLICK)
                eventBusCmd.action = data.sceneItemId.toString()
                EventBus.getDefault().post(eventBusCmd)


                true
            }
        }


    }

    /**
     * Maps cmd 0x01 to label 0 and 0x02 to label 1; any other cmd keeps 0. The click only copies
     * the shown label into data.action and calls no listener.
     */
    private fun alarm(position: Int, data: SceneItemModel, itemView: View) {
        val cmds = itemView.context.resources.getStringArray(R.array.scene_alarm)
        var tvSwitch = 0

        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view -> data.action = cmds[tvSwitch] }
    }

    /**
     * cmd 31 (0x1F) maps to label 3 and 0x07 to label 4; unknown commands keep 0. The click passes
     * the current label to the listener under REQUEST_CODE_DIMMING_RGBW, and the callback stores
     * the result in data.action.
     */
    private fun rgbw(position: Int, data: SceneItemModel, itemView: View) {
        val cmds = itemView.context.resources.getStringArray(R.array.rgbw_dimming)
        var tvSwitch = 0
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x04 -> tvSwitch = 2
            31 -> tvSwitch = 3
            0x07 -> tvSwitch = 4
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE
        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->
            val callBack = Consumer<String> { action -> data.action = action }
            onActionListListener.onActionList(REQUEST_CODE_DIMMING_RGBW, callBack, cmds[tvSwitch], position, data)
        }
    }

    /**
     * Type 42 takes its label from the IR code that getIrChannel returns for the item's address
     * and channel, while the other types read the second parameter. The click uses the curtain
     * request code.
     */
    private fun gongfang(position: Int, data: SceneItemModel, itemView: View) {
        var cmdIndex = 0
        val cmds = itemView.context.resources.getStringArray(R.array.gongfang_scene_action)

        if (data.type == 42) {
            val lastIrCode = data.getIrChannel(data.address, data.channel)
            // Maps the IR code to a label index: 18 and above gives 2, 2..12 and negatives keep 0,
            // 0 and 1 are used as is, and 13..17 shifts down by 11, so 15 gives 4.
            if (lastIrCode >= 18) {
                cmdIndex = 2
            } else if (lastIrCode in 0..1 || 12 < lastIrCode) {
                if (13 > lastIrCode || 17 < lastIrCode) {
                    cmdIndex = lastIrCode
                } else {
                    cmdIndex = lastIrCode - 11
                }
            }
            itemView.findViewById<Button>(R.id.btn_switch).text = cmds[cmdIndex]
        } else {
            // Masking keeps only the low 8 bits, as 0..255. With cmd 0x10, a parameter of 1 to 5
            // selects labels 2 to 6, so 3 gives 4. cmd 0x02 gives 1 and anything else gives 0.
            val cmd = data.params[1].toInt() and 0xFF

            when (data.cmd) {

                0x02 -> cmdIndex = 1
                0x10 -> if (1 <= cmd && 5 >= cmd) {
                    cmdIndex = cmd + 1
                }
            }

            itemView.findViewById<Button>(R.id.btn_switch).text = cmds[cmdIndex]
        }

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_CURTAIN, callBack, cmds[cmdIndex], position, data)
        }
    }

    /**
     * Shares the curtain request code with gongfang.
     */
    private fun projector(position: Int, data: SceneItemModel, itemView: View) {
        val cmds = itemView.context.resources.getStringArray(R.array.proj_scene_action)
        var tvSwitch = 0
        if (data.type == 41) {
            val lastIrCode = data.getIrChannel(data.address, data.channel)
            // IR codes above 3 show label 0, and codes 0 to 3 are used directly as the index.
            if (lastIrCode > 3) {
                tvSwitch = 0
            } else {
                tvSwitch = lastIrCode
            }
            itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        } else {
            // With cmd 0x10, only parameters 1 and 2 count, giving labels 2 and 3; cmd 0x02 gives
            // label 1.
            val cmd = data.params[1].toInt() and 0xFF
            when (data.cmd) {
                0x02 -> tvSwitch = 1
                0x10 -> if (3 > cmd && 0 < cmd) {
                    tvSwitch = cmd + 1
                }
            }

            itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        }


        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_CURTAIN, callBack, cmds[tvSwitch], position, data)
        }
    }

    /**
     * Covers commands 0x01 to 0x06 except 0x04, mapped in order to labels 0 to 4. The click sets
     * data.action directly.
     */
    private fun dianDong(data: SceneItemModel, itemView: View) {
        val cmds = itemView.context.resources.getStringArray(R.array.Jog)
        var tvSwitch = 0
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x03 -> tvSwitch = 2
            0x05 -> tvSwitch = 3
            0x06 -> tvSwitch = 4
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]

        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view -> data.action = cmds[tvSwitch] }
    }

    /**
     * Labels are not in command order: 0x10 gives 2, 0x0a gives 5 and 0x07 gives 6.
     */
    private fun curtain(position: Int, data: SceneItemModel, itemView: View) {
        val cmds = itemView.context.resources.getStringArray(R.array.curtain)
        var tvSwitch = 0
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x10 -> tvSwitch = 2
            0x05 -> tvSwitch = 3
            0x06 -> tvSwitch = 4
            0x07 -> tvSwitch = 6
            0x0a -> tvSwitch = 5
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE
        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_CURTAIN, callBack, cmds[tvSwitch], position, data)
        }
    }

    /**
     * Reads the floor_heating labels and sends REQUEST_CODE_DIMMING_FRESHAIR. 0x13 selects the
     * third label, and any unlisted cmd falls to 0 through else.
     */
    private fun freshAir(position: Int, data: SceneItemModel, itemView: View) {

        val cmds = itemView.context.resources.getStringArray(R.array.floor_heating)

        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x13 -> tvSwitch = 2
            else -> tvSwitch = 0
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_FRESHAIR, callBack, cmds[tvSwitch], position, data)
        }
    }

    /**
     * Works like freshAir, except that 0x10 rather than 0x13 picks label 2 and the request code is
     * REQUEST_CODE_DIMMING_DINUAN.
     */
    private fun floorHeating(position: Int, data: SceneItemModel, itemView: View) {
        val cmds = itemView.context.resources.getStringArray(R.array.floor_heating)
        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x10 -> tvSwitch = 2
            else -> tvSwitch = 0
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]

        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_DINUAN, callBack, cmds[tvSwitch], position, data)
        }
    }

    /**
     * Uses the same label mapping as freshAir; only the request code sent to the listener differs.
     */
    private fun airCondittion(position: Int, data: SceneItemModel, itemView: View) {

        val cmds = itemView.context.resources.getStringArray(R.array.floor_heating)

        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x13 -> tvSwitch = 2
            else -> tvSwitch = 0
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_KONGTIAO, callBack, cmds[tvSwitch], position, data)
        }
    }

    /**
     * Uses the dimming labels, but passes an empty string to the listener where most other helpers
     * pass the current label.
     */
    private fun dimmingRgb(position: Int, data: SceneItemModel, itemView: View) {
        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x04 -> tvSwitch = 2
            31 -> tvSwitch = 3
            0x07 -> tvSwitch = 4
            else -> tvSwitch = 0
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = itemView.context.resources.getStringArray(R.array.dimming)[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_RGB, callBack, "", position, data)
        }
    }

    /**
     * cmd 0x14 takes its label index from getSelection, which yields 4 to 7, and 0x22 and 0x23
     * give 2 and 3. The click sets data.action directly.
     */
    private fun backgroundMusic(data: SceneItemModel, itemView: View) {
        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x14 -> tvSwitch = getSelection(data)
            0x22 -> tvSwitch = 2
            0x23 -> tvSwitch = 3
            else -> tvSwitch = 0
        }
        val cmds = itemView.context.resources.getStringArray(R.array.background_music)
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE

        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view -> data.action = cmds[tvSwitch] }
    }

    /**
     * Returns 4 when params has fewer than two entries. Otherwise the low byte of params[1] maps
     * 0x00 to 4, 0x01 to 5, 0x02 to 6 and any other value, such as 0x09, to 7.
     */
    private fun getSelection(data: SceneItemModel): Int {
        var selection = 4

        if (data.params.size >= 2) {

            val selectByte = data.params[1].toInt() and 0xff
            when (selectByte) {
                0x00 -> selection = 4
                0x01 -> selection = 5
                0x02 -> selection = 6
                else -> selection = 7
            }
        }

        return selection
    }

    /**
     * Uses the same command mapping and empty label as dimmingRgb, but sends
     * REQUEST_CODE_DIMMING_BRIGHT.
     */
    private fun dimming(position: Int, data: SceneItemModel, itemView: View) {
        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x04 -> tvSwitch = 2
            31 -> tvSwitch = 3
            0x07 -> tvSwitch = 4
            else -> tvSwitch = 0
        }
        itemView.findViewById<Button>(R.id.btn_switch).text = itemView.resources.getStringArray(R.array.dimming)[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE
        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }

            onActionListListener.onActionList(REQUEST_CODE_DIMMING_BRIGHT, callBack, "", position, data)
        }
    }

    /**
     * Eight labels: 0x11 and 0x12 give 3 and 4, 0x13 gives 5, 31 gives 6 and 0x07 gives 7. Unknown
     * commands show label 0.
     */
    private fun dimmingDouble(position: Int, data: SceneItemModel, itemView: View) {
        val cmds = itemView.context.resources.getStringArray(R.array.double_color_temperature)
        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x04 -> tvSwitch = 2
            0x07 -> tvSwitch = 7
            0x11 -> tvSwitch = 3
            0x12 -> tvSwitch = 4
            31 -> tvSwitch = 6
            0x13 -> tvSwitch = 5
            else -> tvSwitch = 0
        }

        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE
        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view ->

            val callBack = Consumer<String> { action -> data.action = action }
            onActionListListener.onActionList(REQUEST_CODE_DIMMING_DOUBLE, callBack, cmds[tvSwitch], position, data)
        }
    }

    /**
     * Fallback for items that no earlier branch matched. Four commands map to labels 0 to 3, and
     * the click sets data.action directly.
     */
    private fun sceneDimming(data: SceneItemModel, itemView: View) {
        val tvSwitch: Int
        when (data.cmd) {
            0x01 -> tvSwitch = 0
            0x02 -> tvSwitch = 1
            0x04 -> tvSwitch = 2
            31 -> tvSwitch = 3
            else -> tvSwitch = 0
        }
        val cmds = itemView.context.resources.getStringArray(R.array.scene_dimming)
        itemView.findViewById<Button>(R.id.btn_switch).text = cmds[tvSwitch]
        itemView.findViewById<TextView>(R.id.tv_delay).visibility = View.VISIBLE
        itemView.findViewById<Button>(R.id.btn_switch).setOnClickListener { view -> data.action = cmds[tvSwitch] }
    }

    /**
     * Command names carried by EventBusCmd. The item id travels separately in the command's action
     * field.
     */
    companion object {
        const val SELECT = "ScenarioConfigurationProvider.SELECT"
        const val LONGCLICK = "LONGCLICK"
        const val SWITCH = "BTN.SWITCH"
        const val DELAY = "DELAY.CLICK"


    }

    /**
     * Passed as the first argument of onActionList. A leading zero does not change a hex literal,
     * so 0x012 is 18, and the eight codes run from 16 to 23 without gaps.
     */
    val REQUEST_CODE_DIMMING_DOUBLE = 0x10
    val REQUEST_CODE_DIMMING_RGB = 0x11
    val REQUEST_CODE_DIMMING_BRIGHT = 0x012
    val REQUEST_CODE_DIMMING_DINUAN = 0x013
    val REQUEST_CODE_DIMMING_KONGTIAO = 0x14
    val REQUEST_CODE_DIMMING_CURTAIN = 0x015
    val REQUEST_CODE_DIMMING_RGBW = 0x016
    val REQUEST_CODE_DIMMING_FRESHAIR = 0x017


}
