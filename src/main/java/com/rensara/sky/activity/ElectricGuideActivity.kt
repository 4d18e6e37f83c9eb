/*
 * Walks the user through a chain of modal dialogs that build an ordered list of GuideShebei
 * entries, shown in a RecyclerView through a MultiTypeAdapter. On save, the list is expanded into
 * DianqiBean device records in the application's shared data. Dialog callbacks pass the current
 * kind to each other only through the mutable field type, so each dialog sees the value the
 * previous one left. guideDialog starts from onContentChanged and leads to choseFUJI or
 * choseExtendModule; addExtend can also be opened from the toolbar action. saveCur rebuilds the
 * inputs, replaces the guides list, calls saveDataFile, then opens ElectricListActivity and
 * finishes.
 */
package com.rensara.sky.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.adapter.GuideProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.data.DianqiBrandBean
import com.rensara.sky.data.InputDianqiBean
import com.rensara.sky.data.TypeNodeDataBean
import com.rensara.sky.devices.GuideShebei
import com.rensara.sky.devices.Shebei_Type
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts

import me.drakeet.multitype.MultiTypeAdapter

class ElectricGuideActivity : BaseActivity() {
    /**
     * Holds the dialog most recently created by guideDialog or addExtend. Each call overwrites it,
     * so it only ever refers to the latest one.
     */
    private var pupUpDialog: AlertDialog? = null

    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }

    /**
     * Lazy because mItems is declared below. A plain initializer would run before mItems is set.
     * The adapter wraps mItems itself, so rows appear by adding to mItems and then calling
     * notifyDataSetChanged.
     */
    private val mMultiTypeAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    /**
     * Shared by all dialog callbacks and None_Type until the first choice. addExtend's confirm
     * handler overwrites it with the module model, so after a module is added it no longer holds
     * the main unit kind.
     */
    private var type: Shebei_Type = Shebei_Type.None_Type

    /**
     * Entries in the order the user confirmed them. saveCur walks them in this order, and nothing
     * stops the same address from being added twice.
     */
    private val mItems = ArrayList<GuideShebei>()


    /**
     * setContentView triggers onContentChanged, which is where the views are wired and the first
     * dialog is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_electric_guide)
    }

    /**
     * Runs right after the layout is set, so every findViewById below finds its view.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<TextView>(R.id.tv_toolbar_title).text = "电器列表向导"
        // The binder must be registered before the adapter is asked to show a GuideShebei row.
        mMultiTypeAdapter.register(GuideShebei::class.java, GuideProvider())
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter
        findViewById<Button>(R.id.btn_save).setOnClickListener { saveCur() }

        // Shown at once and not cancellable, so a device kind must be picked before the screen can
        // be used.
        guideDialog()
    }


    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ElectricGuideActivity2::class.java))
        }
    }


    /**
     * Shows the device-kind question with radio buttons. The positive handler maps the checked id
     * to type, appends one entry, refreshes the list and asks the next question. If no button is
     * checked, the id is -1, no branch matches, and the dialog closes with nothing added.
     */
    private fun guideDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("请选择设备类型")

        val patchview = LayoutInflater.from(this).inflate(R.layout.guide_chose_type_dlg, null)
        // Back presses and outside taps cannot close this dialog; only the button does.
        builder.setCancelable(false)
        builder.setPositiveButton ("下一步") {dialog, which ->
            val rg = patchview.findViewById<RadioGroup>(R.id.radiogroup1)
            // Buttons 1 and 3 go straight to the extension-module question. Button 2 first asks
            // the question in choseFUJI.
            when(rg.getCheckedRadioButtonId()) {
                R.id.radiobutton1 -> {
                    type = Shebei_Type.Xiaoguanjia_Type
                    mItems.add(GuideShebei(type))
                    mMultiTypeAdapter.notifyDataSetChanged()
                    choseExtendModule()
                }
                R.id.radiobutton2 -> {
                    type = Shebei_Type.Yitiji_Type
                    mItems.add(GuideShebei(type))
                    mMultiTypeAdapter.notifyDataSetChanged()
                    choseFUJI()
                }
                R.id.radiobutton3 -> {
                    type = Shebei_Type.NET_Type
                    mItems.add(GuideShebei(type))
                    mMultiTypeAdapter.notifyDataSetChanged()
                    choseExtendModule()
                }
            }
        }
        pupUpDialog = builder.create()
        // The view is set on the created dialog with zero spacing, before show.
        pupUpDialog!!.setView(patchview, 0, 0, 0, 0)
        pupUpDialog!!.show()
    }


    /**
     * Asks whether an extension module exists. Yes opens addExtend. No closes the dialog and ends
     * the chain without adding anything.
     */
    private fun choseExtendModule() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle( "提示：")
        builder.setMessage( "请选择是否有扩展模块？")
        builder.setCancelable(false)
        builder.setPositiveButton( "是") { dialog, which ->
            addExtend()
        }
        builder.setNegativeButton( "否") { dialog, which ->
        }
        builder.show()
    }

    /**
     * Asks the follow-up question for the Yitiji path.
     */
    private fun choseFUJI() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle( resources.getString(R.string.exit_show))
        builder.setMessage( "请选择是否有辅机？")
        builder.setCancelable(false)
        // When type is Yitiji_Type, this switches it to Fuji_Type and queues the extension
        // question. In every case it then appends an entry with the current type. Example: after
        // radio button 2 the list is [Yitiji], and Yes makes it [Yitiji, Fuji].
        builder.setPositiveButton( "是") { dialog, which ->
            if (type == Shebei_Type.Yitiji_Type) {
                type = Shebei_Type.Fuji_Type
                choseExtendModule()
            }
            mItems.add(GuideShebei(type))
            mMultiTypeAdapter.notifyDataSetChanged()
        }
        // No adds nothing and moves straight to the extension-module question.
        builder.setNegativeButton( "否") { dialog, which ->
            choseExtendModule()
        }
        builder.show()
    }

    /**
     * Builds the add-module dialog. Positions 0–2 of module_spinner pick a board family with a
     * model list. Positions 3–7 pick a kind that uses a brand list plus a channel field. Each
     * selection change refills switch_spinner and resets the address to "11", so edits made before
     * switching are lost.
     */
    private fun addExtend() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("请选择要添加的扩展模块")
        val patchview = LayoutInflater.from(this).inflate(R.layout.extend_setting_dlg, null)
        var spinner = patchview.findViewById<View>(R.id.module_spinner) as Spinner
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>, arg1: View, pos: Int, arg3: Long) {
                // Hidden first so that only positions 3–7 show the channel row.
                patchview.findViewById<LinearLayout>(R.id.layout_channel).visibility = View.GONE
                if (pos == 0) {
                    run {
                        val adapter = ArrayAdapter.createFromResource(
                            this@ElectricGuideActivity, R.array.switch_extend_type,
                            android.R.layout.simple_spinner_item
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        patchview.findViewById<Spinner>(R.id.switch_spinner).setAdapter(adapter)
                        // Index 4 is preselected. On confirm this maps to Extend_LK0430_Type here,
                        // DM04 for position 1 and MT04 for position 2. The string array needs at
                        // least five items.
                        patchview.findViewById<Spinner>(R.id.switch_spinner).setSelection(4, true)
                        // Default address "11" is read as hex by the confirm handler, which gives
                        // 17.
                        patchview.findViewById<EditText>(R.id.switch_addr_text_edit).setText("11")
                    }

                } else if (pos == 1) {
                    run {
                        val adapter = ArrayAdapter.createFromResource(
                            this@ElectricGuideActivity, R.array.light_extend_type,
                            android.R.layout.simple_spinner_item
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        patchview.findViewById<Spinner>(R.id.switch_spinner).setAdapter(adapter)
                        patchview.findViewById<Spinner>(R.id.switch_spinner).setSelection(4, true)
                        patchview.findViewById<EditText>(R.id.switch_addr_text_edit).setText("11")
                    }

                } else if (pos == 2) {
                    run {
                        val adapter = ArrayAdapter.createFromResource(
                            this@ElectricGuideActivity, R.array.inch_extend_type,
                            android.R.layout.simple_spinner_item
                        )
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        patchview.findViewById<Spinner>(R.id.switch_spinner).setAdapter(adapter)
                        patchview.findViewById<Spinner>(R.id.switch_spinner).setSelection(4, true)
                        patchview.findViewById<EditText>(R.id.switch_addr_text_edit).setText("11")
                    }

                }
                else if (pos >= 3 && pos <= 7) {
                    patchview.findViewById<LinearLayout>(R.id.layout_channel).visibility = View.VISIBLE
                    val bean = TypeNodeDataBean()
                    // A fresh TypeNodeDataBean is loaded on every selection change.
                    bean.loadData(this@ElectricGuideActivity)
                    val chType: Int
                    if (pos == 3) {
                        chType = 2
                    } else if (pos == 4) {
                        chType = 4
                    } else if (pos == 5) {
                        chType = 25
                    } else if (pos == 6) {
                        chType = 7
                    } else {
                        chType = 9
                    }
                    val brands = bean.getDeviceBrand(8, chType)
                    // When no brands come back, switch_spinner keeps whatever adapter it had
                    // before.
                    if (brands != null) {
                        run {
                            patchview.findViewById<Spinner>(R.id.switch_spinner).setAdapter(
                                CustomAdapter(
                                    this@ElectricGuideActivity,
                                    brands
                                )
                            )
                            // The first brand is preselected.
                            patchview.findViewById<Spinner>(R.id.switch_spinner).setSelection(0, true)
                            patchview.findViewById<EditText>(R.id.switch_addr_text_edit).setText("11")
                        }

                    }

                }

            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}
        })

        // Reads both spinners and both text fields at click time, not values cached by the
        // selection listener.
        builder.setPositiveButton("确定") { dialog, which ->
            if (patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition() == 0
                || patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition() == 1
                || patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition() == 2
            ) {
                // The switch_spinner index picks the model, 0 to 7. An index outside that range
                // leaves type as it was.
                if (patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition() == 0) {
                    when (patchview.findViewById<Spinner>(R.id.switch_spinner).getSelectedItemPosition()) {
                        0 -> type = Shebei_Type.Extend_LK0810_Type
                        1 -> type = Shebei_Type.Extend_LK0700_Type
                        2 -> type = Shebei_Type.Extend_LK0600_Type
                        3 -> type = Shebei_Type.Extend_LK0500_Type
                        4 -> type = Shebei_Type.Extend_LK0430_Type
                        5 -> type = Shebei_Type.Extend_LK0210_Type
                        6 -> type = Shebei_Type.Extend_LK0200_Type
                        7 -> type = Shebei_Type.Extend_LK0100_Type
                    }
                } else if (patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition() == 1) {
                    when (patchview.findViewById<Spinner>(R.id.switch_spinner).getSelectedItemPosition()) {
                        0 -> type = Shebei_Type.Extend_DM08_Type
                        1 -> type = Shebei_Type.Extend_DM07_Type
                        2 -> type = Shebei_Type.Extend_DM06_Type
                        3 -> type = Shebei_Type.Extend_DM05_Type
                        4 -> type = Shebei_Type.Extend_DM04_Type
                        5 -> type = Shebei_Type.Extend_DM03_Type
                        6 -> type = Shebei_Type.Extend_DM02_Type
                        7 -> type = Shebei_Type.Extend_DM01_Type
                    }
                } else if (patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition() == 2) {
                    when (patchview.findViewById<Spinner>(R.id.switch_spinner).getSelectedItemPosition()) {
                        0 -> type = Shebei_Type.Extend_MT08_Type
                        1 -> type = Shebei_Type.Extend_MT07_Type
                        2 -> type = Shebei_Type.Extend_MT06_Type
                        3 -> type = Shebei_Type.Extend_MT05_Type
                        4 -> type = Shebei_Type.Extend_MT04_Type
                        5 -> type = Shebei_Type.Extend_MT03_Type
                        6 -> type = Shebei_Type.Extend_MT02_Type
                        7 -> type = Shebei_Type.Extend_MT01_Type
                    }
                }
                // The address text is read once here and read again from the field when it is
                // parsed.
                var text = patchview.findViewById<EditText>(R.id.switch_addr_text_edit).getText().toString()
                // A single hex value adds one module. Otherwise the text must be two hex bounds
                // joined by one delimiter, and every address in the inclusive range is added. For
                // example, "11-13" adds 0x11, 0x12 and 0x13. If start > end, nothing is added. A
                // non-hex bound shows a message and adds nothing.
                var isHex = StringUtils.isHexInt(text)
                // A single hex value is parsed in base 16; for example, "1A" gives 26.
                if (isHex) {
                    val addr = Integer
                        .parseInt(patchview.findViewById<EditText>(R.id.switch_addr_text_edit).getText().toString(), 16)
                    mItems.add(GuideShebei(type, addr))
                    mMultiTypeAdapter.notifyDataSetChanged()
                } else {
                    //分解地址
                    val delimiters = "-|/|_|\\\\|~"
                    // The pattern is a regex alternation of '-', '/', '_', backslash and '~'. For
                    // example, "11~13" splits the same way as "11-13", while "11-12-13" gives
                    // three parts and is rejected.
                    var addrs = text.split(delimiters.toRegex()).toTypedArray()
                    if (addrs.size != 2) {
                        Toasts.show("请输入正确地址")
                        return@setPositiveButton
                    }
                    var start = addrs[0].toIntOrNull(16)
                    var end = addrs[1].toIntOrNull(16)
                    if (start == null || end == null) {
                        Toasts.show("请输入正确地址")
                        return@setPositiveButton
                    }
                    // Every address in the range gets the same type chosen above, one row each.
                    // The adapter is notified once after the loop.
                    for (i in start..end) {
                        mItems.add(GuideShebei(type, i))
                    }
                    mMultiTypeAdapter.notifyDataSetChanged()
                }
            }
            else if (patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition() >= 3 && patchview.findViewById<Spinner>(
                    R.id.module_spinner
                ).getSelectedItemPosition() <= 7
            ) {
                // brandPos indexes the list fetched below. This assumes that list has the same
                // order as the one given to CustomAdapter in onItemSelected.
                val brandPos = patchview.findViewById<Spinner>(R.id.switch_spinner).getSelectedItemPosition()
                val moduleNum = patchview.findViewById<Spinner>(R.id.module_spinner).getSelectedItemPosition()
                var chType: Int
                if (moduleNum == 3) {
                    chType = 2
                } else if (moduleNum == 4) {
                    chType = 4
                } else if (moduleNum == 5) {
                    chType = 25
                } else if (moduleNum == 6) {
                    chType = 7
                } else {
                    chType = 9
                }
                // A second mapping from the same position: 3→72, 4→73, 5→76, 6→74, 7→75. saveCur's
                // last branch names entries by these same numbers in item.deviceType.
                val chlType: Int
                if (moduleNum == 3) {
                    chlType = 72
                } else if (moduleNum == 4) {
                    chlType = 73
                } else if (moduleNum == 5) {
                    chlType = 76
                } else if (moduleNum == 6) {
                    chlType = 74
                } else {
                    chlType = 75
                }
                val bean = TypeNodeDataBean()
                bean.loadData(this@ElectricGuideActivity)
                val list = bean.getDeviceBrand(8, chType)

                var text = patchview.findViewById<EditText>(R.id.switch_addr_text_edit).getText().toString()
                var ch = patchview.findViewById<EditText>(R.id.switch_channel_text_edit).getText()
                    .toString()
                var isHexAddr = StringUtils.isHexInt(text)
                var isHexChannel = StringUtils.isHexInt(ch)
                // When both fields are single hex values, one entry is added with the selected
                // brand's id.
                if (isHexAddr && isHexChannel) {
                    val addr = Integer
                        .parseInt(patchview.findViewById<EditText>(R.id.switch_addr_text_edit).getText().toString(), 16)
                    val channel = Integer
                        .parseInt(patchview.findViewById<EditText>(R.id.switch_channel_text_edit).getText().toString(), 16)
                    mItems.add(GuideShebei(chlType, addr, channel, list[brandPos].id))
                    mMultiTypeAdapter.notifyDataSetChanged()
                } else {
                    // Otherwise the address must still be a single hex value. Only the channel may
                    // be a range, and it is split on '-' alone, unlike the address range above.
                    if (!isHexAddr) {
                        Toasts.show("请输入正确的地址")
                        return@setPositiveButton
                    }
                    val delimiters = "-"
                    var chans = ch.split(delimiters.toRegex()).toTypedArray()
                    if (chans.size != 2) {
                        Toasts.show("请输入正确的分机号")
                        return@setPositiveButton
                    }
                    var addr = Integer
                        .parseInt(patchview.findViewById<EditText>(R.id.switch_addr_text_edit).getText().toString(), 16)
                    var start = chans[0].toIntOrNull(16)
                    var end = chans[1].toIntOrNull(16)
                    if (start == null || end == null) {
                        Toasts.show("请输入正确的分机号")
                        return@setPositiveButton
                    }
                    // Example: address "11" and channel "1-3" add three entries at 0x11 with
                    // channels 1, 2 and 3, all with the same brand id. If start > end, nothing is
                    // added.
                    for (i in start..end) {
                        mItems.add(GuideShebei(chlType, addr, i, list[brandPos].id))
                    }
                    mMultiTypeAdapter.notifyDataSetChanged()
                }
            }
        }
        // Cancel closes the dialog without touching type or mItems.
        builder.setNegativeButton("取消") { dialog, which -> }
        // Unlike the earlier question dialogs, this one keeps the default and can be cancelled.
        pupUpDialog = builder.create()
        pupUpDialog!!.setView(patchview, 0, 0, 0, 0)
        pupUpDialog!!.show()
    }

    /**
     * Supplies brand names to switch_spinner. A spinner position equals an index into brands,
     * which is what the confirm handler relies on when it reads list[brandPos].
     */
    inner class CustomAdapter(context: Context, val brands: Array<DianqiBrandBean>) : BaseAdapter() {
        /**
         * Created on the first getView call.
         */
        private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

        override fun getItem(position: Int): Any {
            return brands.get(position)
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getCount(): Int {
            return brands.size
        }

        /**
         * Reuses convertView when one is passed in and inflates a new row otherwise. BaseAdapter's
         * dropdown rows also come from this method, so both the closed spinner and its list show
         * the brand name.
         */
        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            val view: View = convertView
                ?: inflater.inflate(R.layout.item_spinner_text, null)

            val textView: TextView = view.findViewById(R.id.view_text)
            textView.setText(brands.get(position).name)

            return view
        }
    }

    /**
     * Makes two passes over mItems. The first picks the input count: each main-unit entry
     * overwrites tongdao, so the last one in list order wins. Example: [Yitiji, Fuji] gives 48
     * inputs, numbered 0 to 47. The second pass turns every entry into DianqiBean records.
     */
    private fun saveCur() {
        val inputs = myApp.allDatas.getInputs()
        // The shared inputs list is cleared even when mItems holds no main unit. In that case
        // tongdao stays 0 and inputs ends up holding only the -1 entry.
        inputs.clear()
        var tongdao = 0

        for (item in mItems) {
            val type = item.type
            if (type == Shebei_Type.Xiaoguanjia_Type) {
                tongdao = 15
            } else if (type == Shebei_Type.Yitiji_Type) {
                tongdao = 24
            } else if (type == Shebei_Type.Fuji_Type) {
                tongdao = 24 * 2
            }
        }

        for (i in 0 until tongdao) {
            inputs.add(InputDianqiBean(i))
        }

        // The -1 entry always goes last, after the numbered inputs.
        inputs.add(InputDianqiBean(-1))

        // Beans from every entry build up in this one list, in mItems order.
        var beans = ArrayList<DianqiBean>()
        beans.clear()
        for (item in mItems) {
            if (item.type == Shebei_Type.Xiaoguanjia_Type) {
                // Eight type-1 beans at address 7. Channel i takes names[i], so the array must
                // keep exactly eight names.
                val names = arrayOf(
                    "硬盘播放器", "影院功放", "点歌机", "效果器", "无线话筒",
                    "KTV功放1", "KTV功放2", "屏幕"
                )
                for (i in 0..7) {
                    val bean = DianqiBean()
                    bean.type = 1
                    bean.addr = 7
                    bean.channel = i
                    bean.name = names[i]
                    bean.initDevice()
                    beans.add(bean)
                }
                // Every room with this name gets its devices replaced by beans as built so far.
                // That includes beans from entries earlier in mItems, because the list is shared.
                var roomname = "时序电源"
                for (i in myApp.allDatas.rooms.indices) {
                    if (myApp.allDatas.rooms.get(i).name == roomname) {
                        myApp.allDatas.rooms.get(i).devices.clear()
                        myApp.allDatas.rooms.get(i).devices.addAll(beans)
                    }
                }
            } else if (item.type == Shebei_Type.Yitiji_Type) {
                // Fourteen switches: addr = i/8+1 and channel = i%8. So i 0–7 give address 1,
                // channels 0–7, and i 8–13 give address 2, channels 0–5. The name adds the address
                // in two-digit hex and the channel in two-digit decimal; for example, i=9 gives
                // "开关0201".
                for (i in 0..13) {
                    val bean = DianqiBean()
                    bean.type = 1
                    bean.addr = i / 8 + 1
                    bean.channel = i % 8
                    bean.name = "开关" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
                // Two type-8 beans at address 1, channels 0 and 1.
                for (i in 0..1) {
                    val bean = DianqiBean()
                    bean.type = 8
                    bean.addr = 1
                    bean.channel = i
                    bean.name = "调光" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }

            } else if (item.type == Shebei_Type.Fuji_Type) {
                // Eight switches at address 3, channels 0–7. The name set first is overwritten
                // below, so only the formatted name is kept.
                for (i in 0..7) {
                    val bean = DianqiBean()
                    bean.name = "开关" + (i + 15)
                    bean.type = 1
                    bean.addr = 3
                    bean.channel = i
                    bean.name = "开关" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
                // Four type-8 beans at address 2, channels 0–3, followed by two more at address 3,
                // channels 0 and 1.
                for (i in 0..3) {
                    val bean = DianqiBean()
                    bean.name = "调光" + (i + 3)
                    bean.type = 8
                    bean.addr = 2
                    bean.channel = i
                    bean.name = "调光" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
                for (i in 0..1) {
                    val bean = DianqiBean()
                    bean.type = 8
                    bean.addr = 3
                    bean.channel = i
                    bean.name = "调光" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
            } else if (item.type == Shebei_Type.Extend_LK0810_Type || item.type == Shebei_Type.Extend_LK0430_Type
                || item.type == Shebei_Type.Extend_LK0210_Type || item.type == Shebei_Type.Extend_LK0700_Type || item.type == Shebei_Type.Extend_LK0600_Type || item.type == Shebei_Type.Extend_LK0500_Type || item.type == Shebei_Type.Extend_LK0200_Type || item.type == Shebei_Type.Extend_LK0100_Type
            ) {
                var tongDao = 0
                // Channel counts in the same order as the if-chain below: LK0810→8, LK0430→4,
                // LK0210→3, LK0700→7, LK0600→6, LK0500→5, LK0200→2, LK0100→1. Example: LK0430 at
                // 0x11 gives four switches named "开关1100" to "开关1103".
                var channels =  intArrayOf(8, 4, 3, 7, 6, 5, 2, 1)
                var type = item.type
                if (type == Shebei_Type.Extend_LK0810_Type ) {
                    tongDao = channels[0]
                } else if ( type == Shebei_Type.Extend_LK0430_Type ) {
                    tongDao = channels[1]
                } else if ( type == Shebei_Type.Extend_LK0210_Type ) {
                    tongDao = channels[2]
                } else if ( type == Shebei_Type.Extend_LK0700_Type ) {
                    tongDao = channels[3]
                } else if ( type == Shebei_Type.Extend_LK0600_Type ) {
                    tongDao = channels[4]
                } else if ( type == Shebei_Type.Extend_LK0500_Type ) {
                    tongDao = channels[5]
                } else if ( type == Shebei_Type.Extend_LK0200_Type ) {
                    tongDao = channels[6]
                } else if ( type == Shebei_Type.Extend_LK0100_Type ) {
                    tongDao = channels[7]
                }
                for (i in 0 until tongDao) {
                    val bean = DianqiBean()
                    bean.type = 1
                    bean.addr = item.addr
                    // tongDao is at most 8 here, so the channel always equals i.
                    bean.channel = i % 8
                    bean.name = "开关" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
            } else if ( item.type == Shebei_Type.Extend_DM08_Type || item.type == Shebei_Type.Extend_DM07_Type
                || item.type == Shebei_Type.Extend_DM06_Type || item.type == Shebei_Type.Extend_DM05_Type || item.type == Shebei_Type.Extend_DM04_Type || item.type == Shebei_Type.Extend_DM03_Type || item.type == Shebei_Type.Extend_DM02_Type || item.type == Shebei_Type.Extend_DM01_Type ) {
                var tongDao = 0
                // DM models map straight from 08 to 01 onto counts 8 to 1. Each count yields that
                // many type-8 beans at the entry's address.
                var channels =  intArrayOf(8, 7, 6, 5, 4, 3, 2, 1)
                var type = item.type
                if (type == Shebei_Type.Extend_DM08_Type ) {
                    tongDao = channels[0]
                } else if ( type == Shebei_Type.Extend_DM07_Type ) {
                    tongDao = channels[1]
                } else if ( type == Shebei_Type.Extend_DM06_Type ) {
                    tongDao = channels[2]
                } else if ( type == Shebei_Type.Extend_DM05_Type ) {
                    tongDao = channels[3]
                } else if ( type == Shebei_Type.Extend_DM04_Type ) {
                    tongDao = channels[4]
                } else if ( type == Shebei_Type.Extend_DM03_Type ) {
                    tongDao = channels[5]
                } else if ( type == Shebei_Type.Extend_DM02_Type ) {
                    tongDao = channels[6]
                } else if ( type == Shebei_Type.Extend_DM01_Type ) {
                    tongDao = channels[7]
                }
                for (i in 0 until tongDao) {
                    val bean = DianqiBean()
                    bean.type = 8
                    bean.addr = item.addr
                    bean.channel = i % 8
                    bean.name = "调光" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
            } else if ( item.type == Shebei_Type.Extend_MT08_Type || item.type == Shebei_Type.Extend_MT07_Type
                || item.type == Shebei_Type.Extend_MT06_Type || item.type == Shebei_Type.Extend_MT05_Type || item.type == Shebei_Type.Extend_MT04_Type || item.type == Shebei_Type.Extend_MT03_Type || item.type == Shebei_Type.Extend_MT02_Type || item.type == Shebei_Type.Extend_MT01_Type ) {
                var tongDao = 0
                // Same count table as DM, but the beans are type 3 with a different name prefix.
                var channels =  intArrayOf(8, 7, 6, 5, 4, 3, 2, 1)
                var type = item.type
                if (type == Shebei_Type.Extend_MT08_Type ) {
                    tongDao = channels[0]
                } else if ( type == Shebei_Type.Extend_MT07_Type ) {
                    tongDao = channels[1]
                } else if ( type == Shebei_Type.Extend_MT06_Type ) {
                    tongDao = channels[2]
                } else if ( type == Shebei_Type.Extend_MT05_Type ) {
                    tongDao = channels[3]
                } else if ( type == Shebei_Type.Extend_MT04_Type ) {
                    tongDao = channels[4]
                } else if ( type == Shebei_Type.Extend_MT03_Type ) {
                    tongDao = channels[5]
                } else if ( type == Shebei_Type.Extend_MT02_Type ) {
                    tongDao = channels[6]
                } else if ( type == Shebei_Type.Extend_MT01_Type ) {
                    tongDao = channels[7]
                }
                for (i in 0 until tongDao) {
                    val bean = DianqiBean()
                    bean.type = 3
                    bean.addr = item.addr
                    bean.channel = i % 8
                    bean.name = "点动" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
            } else if ( item.type == Shebei_Type.Extend_MT0410_Type || item.type == Shebei_Type.Extend_MT0810_Type ) {
                // Four channels for MT0410 and eight otherwise, each a type-3 bean at the entry's
                // address.
                var tongdao = 4
                if ( item.type == Shebei_Type.Extend_MT0410_Type ) {
                    tongdao = 4
                }
                else {
                    tongdao = 8
                }
                for (i in 0 until tongdao) {
                    val bean = DianqiBean()
                    bean.type = 3
                    bean.addr = item.addr
                    bean.channel = i % 8
                    bean.name = "点动" + String
                        .format("%02x", bean.addr) + String.format(
                        "%02d",
                        bean.channel
                    )
                    bean.initDevice()
                    beans.add(bean)
                }
            }
            else if ( item.type == Shebei_Type.NET_Type ) {
                // the network module adds no devices
            }
            else {
                // Any type not matched above lands here, including every entry added from module
                // positions 3–7. Unlike the other branches, both address and channel are written
                // in hex. Example: deviceType 73, addr 0x11, channel 0x1A gives "地暖111a".
                val bean = DianqiBean()
                bean.type = item.deviceType
                bean.addr = item.addr
                bean.chlType = item.deviceId
                bean.channel = item.channel
                var deviceType = item.deviceType
                if ( deviceType == 72 ) {
                    bean.name = "空调"
                }
                else if ( deviceType == 73 ) {
                    bean.name = "地暖"
                }
                else if ( deviceType == 76 ) {
                    bean.name = "窗帘"
                }
                else if ( deviceType == 74 ) {
                    bean.name = "新风"
                }
                else {
                    bean.name = "背景音乐"
                }
                bean.name += String.format("%02x", item.addr) +
                        String.format(
                            "%02x",
                            item.channel
                        )
                bean.initDevice()
                beans.add(bean)
            }
        }
        // guides is replaced as a whole, not merged, and saveDataFile is then called.
        myApp.allDatas.guides.clear()
        myApp.allDatas.guides.addAll(beans)
        myApp.saveDataFile()
        startActivity(Intent(this, ElectricListActivity::class.java))
        // Finishing removes the guide from the back stack, so Back from the list screen does not
        // reopen it.
        finish()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // The toolbar action opens addExtend directly, skipping the kind and follow-up questions.
        // Entries can be added this way at any time.
        if (item.itemId == R.id.action) {
            addExtend()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_action, menu)
        // The inflated item gets its title replaced here. Returning true shows the menu.
        val action = menu.findItem(R.id.action)
        action.setTitle("添加")
        return true
    }
}
