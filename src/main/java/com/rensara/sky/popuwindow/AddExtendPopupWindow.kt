/*
 * Shows a full-screen popup for adding extension devices: the user picks a module type and a
 * device from lists, types a hex address (and a channel for module indexes 7 to 13), then
 * confirms. The two pickers open DataPopupWindow and write the chosen index into moduleIndex or
 * deviceIndex. They then call updateExtend, which resets the defaults and refreshes the labels. On
 * confirm, the input is checked and expanded into one GuideModel per address or channel in a
 * range. The list goes to the listener under CONFIRM, and the popup closes.
 */
package com.rensara.sky.popuwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.data.DianqiBrandBean
import com.rensara.sky.data.TypeNodeDataBean
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.GuideModel
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

@SuppressLint("InflateParams")
class AddExtendPopupWindow(view: View, private val onActionListener: OnActionListener? = null) : PopupWindow() {
    companion object {
        /**
         * Action key passed to onActionListener together with the list of GuideModel built on
         * confirm.
         */
        private const val CONFIRM = "AddExtendPopupWindow.CONFIRM"

        /**
         * Width and height are MATCH_PARENT, so showing at (0, 0) with no gravity makes the popup
         * cover the whole window of the anchor view.
         */
        fun show(view: View, onActionListener: OnActionListener?): AddExtendPopupWindow {
            return AddExtendPopupWindow(view, onActionListener).apply {
                showAtLocation(view, Gravity.NO_GRAVITY, 0, 0)
            }
        }
    }

    /**
     * Resolved on first use, which happens inside init, so it is always the anchor view's context.
     */
    private val mContext: Context by lazy {
        view.context
    }

    private val mMenuView: View
    /**
     * Filled only by getExtendDevice for channel modules; its order matches the names shown in the
     * device list, so deviceIndex addresses both.
     */
    private val deviceBrands: ArrayList<DianqiBrandBean> by lazy { ArrayList<DianqiBrandBean>() }

    /**
     * Position in R.array.extend_module_type; getModule, getType, isShowChannel and
     * getExtendDevice all branch on it.
     */
    internal var moduleIndex = 0
    /**
     * Position in the list returned by getExtendDevice, reset by updateExtend(1) whenever the
     * module changes.
     */
    internal var deviceIndex = 0

    init {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        mMenuView = inflater.inflate(R.layout.pop_add_extend, null)
        this.contentView = mMenuView
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.isFocusable = true
        this.animationStyle = R.style.AppTheme_PopStyle

        // Read once here; updateExtend reads the same array again to label the chosen module.
        val modules = mContext.resources.getStringArray(R.array.extend_module_type).asList()
        // Step 1 fills every field with the defaults for moduleIndex 0 before the user touches
        // anything.
        updateExtend(1)

        // A new module resets address, channel and deviceIndex through updateExtend(1), because
        // the old device index may not fit the new device list.
        mMenuView.findViewById<TextView>(R.id.tv_module).setOnClickListener {
            DataPopupWindow.show(view, OnActionListener { action, index ->
                moduleIndex = index as Int
                updateExtend(1)
            }, modules, it)
        }
        // The device list is built when clicked, so it reflects the current moduleIndex; step 2
        // only relabels the device.
        mMenuView.findViewById<TextView>(R.id.tv_switch).setOnClickListener {
            DataPopupWindow.show(view, OnActionListener { action, index ->
                deviceIndex = index as Int
                updateExtend(2)
            }, getExtendDevice(), it)
        }
        mMenuView.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            val list = ArrayList<GuideModel>()

            val address = mMenuView.findViewById<EditText>(R.id.edit_address).text.toString()
            val channel = mMenuView.findViewById<EditText>(R.id.edit_channel).text.toString()

            // Rejects input before splitting, so the toInt(16) calls below only see text that
            // passed formatData.
            if (!formatData(address)) {
                Toasts.show("请输入正确的地址")
                return@setOnClickListener
            }

            // Splits on a backslash, hyphen, slash, underscore or tilde, so "10-12" and "10/12"
            // both give a range.
            val addresses = address.split("\\\\|-|/|_|~".toRegex())

            // In channel mode only the first address part is used and the channel text decides how
            // many models are made.
            if (isShowChannel()) {
                if (!formatData(channel)) {
                    Toasts.show("请输入正确的分机号")
                    return@setOnClickListener
                }

                val channels = channel.split("\\\\|-|/|_|~".toRegex())

                // A single channel gives one model, e.g. address "11" and channel "1" give address
                // 17, channel 1.
                if (channels.size == 1) {

                    list.add(GuideModel().apply {
                        module = this@AddExtendPopupWindow.getModule()
                        type = this@AddExtendPopupWindow.getType()
                        name = mMenuView.findViewById<TextView>(R.id.tv_switch).text.toString()
                        setChannel(channels[0].toInt(16))
                        setAddress(addresses[0].toInt(16))
                        deviceId = if (!isShowChannel()) deviceIndex else deviceBrands[deviceIndex].id
                    })
                } else {
                    // Inclusive range: channel "1-4" with address "11" gives four models, channels
                    // 1 to 4, all at address 17.
                    val parseInt = channels[0].toInt(16)
                    val parseInt1 = channels[1].toInt(16)
                    var i = parseInt
                    while (i <= parseInt1) {
                        list.add(GuideModel().apply {
                            module = this@AddExtendPopupWindow.getModule()
                            type = this@AddExtendPopupWindow.getType()
                            name = mMenuView.findViewById<TextView>(R.id.tv_switch).text.toString()
                            setChannel(i)
                            setAddress(addresses[0].toInt(16))
                            deviceId = if (!isShowChannel()) deviceIndex else deviceBrands[deviceIndex].id
                        })

                        i++
                    }
                }
            } else {
                // Without channels, every model gets channel -1 and the address text decides the
                // count.
                if (addresses.size == 1) {
                    list.add(GuideModel().apply {
                        module = this@AddExtendPopupWindow.getModule()
                        type = this@AddExtendPopupWindow.getType()
                        name = mMenuView.findViewById<TextView>(R.id.tv_switch).text.toString()
                        setChannel(-1)
                        setAddress(addresses[0].toInt(16))
                        deviceId = if (!isShowChannel()) deviceIndex else deviceBrands[deviceIndex].id
                    })
                } else {
                    // Address "10-12" gives three models with addresses 16, 17 and 18.
                    val parseInt = addresses[0].toInt(16)
                    val parseInt1 = addresses[1].toInt(16)
                    var i = parseInt
                    while (i <= parseInt1) {
                        list.add(GuideModel().apply {
                            module = this@AddExtendPopupWindow.getModule()
                            type = this@AddExtendPopupWindow.getType()
                            name = mMenuView.findViewById<TextView>(R.id.tv_switch).text.toString()
                            setChannel(-1)
                            setAddress(i)
                            deviceId = if (!isShowChannel()) deviceIndex else deviceBrands[deviceIndex].id
                        })
                        i++
                    }
                }
            }

            // The list is handed over before dismiss; it always holds at least one model at this
            // point.
            onActionListener?.onAction(CONFIRM, list)
            dismiss()
        }
        mMenuView.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dismiss() }
        // An ACTION_UP outside the bounds of layout_pop closes the popup; the variable named
        // height holds that layout's top.
        mMenuView.setOnTouchListener { v, event ->
            val height = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).top
            val bottom = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).bottom
            val left = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).left
            val right = mMenuView.findViewById<LinearLayout>(R.id.layout_pop).right

            val x = event.x
            val y = event.y
            if (event.action == MotionEvent.ACTION_UP) {
                if (x < left || x > right || y < height || y > bottom) {
                    dismiss()
                }
            }
            // Returning true consumes every touch on the background view.
            true
        }
    }

    /**
     * Accepts one hex part, or two hex parts where the first is strictly smaller, e.g. "1F-20"
     * passes while "20-1F" and "10-10" fail.
     */
    private fun formatData(value: String): Boolean {
        val addresses = value.split("\\\\|-|/|_|~".toRegex())
        if (addresses.isEmpty()) {
            return false
        }
        // More than one separator, as in "1-2-3", yields three parts and is rejected.
        if (addresses.size > 2) {
            return false
        }
        if (addresses.size == 2) {
            if (!StringUtils.isHexInt(addresses[0]) || !StringUtils.isHexInt(addresses[1])) {
                return false
            }
            if (addresses[0].toInt(16) >= addresses[1].toInt(16)) {
                return false
            }
        }
        if (addresses.size == 1) {
            if (!StringUtils.isHexInt(addresses[0])) {
                return false
            }
        }
        return true
    }

    /**
     * Step 1 or less resets everything for a new module, step 2 only refreshes the device label;
     * both update channel visibility first.
     */
    @SuppressLint("SetTextI18n")
    internal fun updateExtend(step: Int) {
        mMenuView.findViewById<LinearLayout>(R.id.layout_channel).visibility = View.GONE
        if (isShowChannel()) {
            mMenuView.findViewById<LinearLayout>(R.id.layout_channel).visibility = View.VISIBLE
        } else {
            mMenuView.findViewById<LinearLayout>(R.id.layout_channel).visibility = View.GONE
        }
        // The module label comes from the same array as the picker, indexed by moduleIndex.
        if (step <= 1) {
            mMenuView.findViewById<TextView>(R.id.tv_module).text = mContext.resources.getStringArray(R.array.extend_module_type)[moduleIndex]
            mMenuView.findViewById<EditText>(R.id.edit_address).setText("11")
            mMenuView.findViewById<EditText>(R.id.edit_channel).setText("1")
            // Default device position for modules 1 and 3; the when below overrides it for the
            // other module codes.
            deviceIndex = 4
            when (getModule()) {
                2 -> deviceIndex = 6
                71, 70 -> deviceIndex = 7
                // Module codes 72 to 76 are the channel modules (indexes 7 to 13); they start at
                // address "1" and the first brand.
                73, 75, 76, 72, 74 -> {
                    mMenuView.findViewById<EditText>(R.id.edit_address).setText("1")
                    deviceIndex = 0
                }
            }
        }
        // getExtendDevice also refills deviceBrands here, keeping the brand list aligned with the
        // label after a module change.
        if (step <= 2) {
            mMenuView.findViewById<TextView>(R.id.tv_switch).text = getExtendDevice()[deviceIndex]
        }
    }

    /**
     * Maps the picker index to a module code, e.g. index 4 or 5 gives 71, indexes 7, 8 and 9 give
     * 72, and index 0 or any unlisted value gives 1.
     */
    private fun getModule(): Int {
        val module = when (moduleIndex) {
            1 -> 3
            2 -> 2
            3 -> 70
            4, 5 -> 71
            7, 8, 9 -> 72
            10 -> 73
            11 -> 76
            12 -> 74
            13 -> 75
            6 -> 2
            else -> 1
        }
        return module
    }

    /**
     * Type code for the same index, e.g. index 4 gives 54, 5 gives 55, 7 and 8 give 72, 9 gives
     * 56, so indexes sharing a module can differ in type.
     */
    private fun getType(): Int {
        var type = 1
        when (moduleIndex) {
            1 -> type = 8
            2, 6 -> type = 3
            3 -> type = 53
            4 -> type = 54
            5 -> type = 55
            7, 8 -> type = 72
            9 -> type = 56
            10 -> type = 73
            11 -> type = 76
            12 -> type = 74
            13 -> type = 75
            else -> type = 1
        }
        return type
    }

    /**
     * True only for indexes 7 to 13 inclusive, the same range that getModule maps to codes 72 to
     * 76.
     */
    private fun isShowChannel(type_s: Int = moduleIndex): Boolean {
        return (type_s >= 7) && (type_s <= 13)
    }

    /**
     * Indexes 0 to 6 append a fixed label to each entry of R.array.extend_8; channel indexes load
     * brand data instead; any other index returns an empty list.
     */
    fun getExtendDevice(): ArrayList<String> {
        val list = ArrayList<String>()
        if (moduleIndex == 0) {
            mContext.resources.getStringArray(R.array.extend_8).map {
                it + "开关"
            }.let { list.addAll(it) }
        } else if (moduleIndex == 1) {
            mContext.resources.getStringArray(R.array.extend_8).map {
                it + "调光"
            }.let { list.addAll(it) }
        } else if (moduleIndex == 2) {
            mContext.resources.getStringArray(R.array.extend_8).map {
                it + "点动"
            }.let { list.addAll(it) }
        } else if (moduleIndex == 3) {
            mContext.resources.getStringArray(R.array.extend_8).map {
                it + "双色调光"
            }.let { list.addAll(it) }
        } else if (moduleIndex == 4) {
            mContext.resources.getStringArray(R.array.extend_8).map {
                it + "RGB调光"
            }.let { list.addAll(it) }
        } else if (moduleIndex == 5) {
            mContext.resources.getStringArray(R.array.extend_8).map {
                it + "RGBW调光"
            }.let { list.addAll(it) }
        } else if (moduleIndex == 6) {
            mContext.resources.getStringArray(R.array.extend_8).map {
                it + "电机正反转"
            }.let { list.addAll(it) }
        } else if (isShowChannel()) {
            // Brand data is reloaded from the context on every call rather than cached.
            val bein = TypeNodeDataBean()
            bein.loadData(mContext)

            // Indexes 7, 8 and 9 keep 2, while 10 to 13 pick 4, 25, 7 and 9 as the second argument
            // of getDeviceBrand.
            var st = 2
            when (moduleIndex) {
                10 -> st = 4
                11 -> st = 25
                12 -> st = 7
                13 -> st = 9
            }
            // Cleared before refilling, so deviceBrands holds only the brands for the current
            // module.
            deviceBrands.clear()
            deviceBrands.addAll(bein.getDeviceBrand(8, st))

            deviceBrands.map {
                it.name
            }.let { list.addAll(it) }
        }
        return list
    }
}
