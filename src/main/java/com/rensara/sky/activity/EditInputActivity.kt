/*
 * Edits one input key of the device at the address and channel passed in: its name, its click
 * binding and its long-click binding. Setting the layout wires pickers and setting buttons, then
 * polls the device. Replies arrive over EventBus in cmdResponse, which fills the type labels and
 * the two KeyModel fields. setting builds a parameter list per type code, and writeInput sends it
 * through AddressProtocol and mirrors it into the matching KeyModel and into mInput. Long-click
 * bindings live on channel + 16, and finish hands the edited InputModel back as the result.
 */
package com.rensara.sky.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiBean
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.model.InputModel
import com.rensara.sky.model.KeyModel
import com.rensara.sky.popuwindow.DataPopupWindow
import com.rensara.sky.popuwindow.InputInchingPopupWindow
import com.rensara.sky.popuwindow.InputLightPopupWindow
import com.rensara.sky.popuwindow.InputSwitchPopupWindow
import com.rensara.sky.protocol.AddressProtocol
import com.rensara.sky.utils.Consts
import com.rensara.sky.utils.CountDownTimerUtils
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditInputActivity : BaseActivity() {

    /**
     * The application instance with this activity set as its context; setting reads its allDatas
     * rooms to list selectable devices.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }
    /**
     * Intent extras are read on first use and default to 0 when absent; mChannel is the click
     * channel and mChannel + 16 the long-click channel.
     */
    private val mAddress by lazy { intent.getIntExtra("address", 0) }
    private val mChannel by lazy { intent.getIntExtra("channel", 0) }
    /**
     * The InputModel being edited; writeInput, cmdResponse and the confirm action mutate it, and
     * finish returns it to the caller.
     */
    private val mInput by lazy { intent.getParcelableExtra<InputModel>("input") }

    private val mAddressProtocol by lazy { AddressProtocol(this) }
    private val mCountDownTimerUtils by lazy { CountDownTimerUtils() }
    /**
     * mTypes and mTypeIndex are parallel arrays: the label at position i corresponds to protocol
     * type code mTypeIndex[i], so a label found by indexOf at position 2 sends code mTypeIndex[2]
     * to setting.
     */
    private val mTypes by lazy { resources.getStringArray(R.array.input_type_names) }
    private val mTypeIndex by lazy { resources.getIntArray(R.array.input_type_index) }

    /**
     * Current click and long-click bindings, used to seed the light and switch popups and filled
     * from device replies or local writes.
     */
    private var mClickKeyModel = KeyModel()
    private var mLongClickKeyModel = KeyModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before setContentView because setContentView triggers
        // onContentChanged, which starts readInput; replies posted before registration would be
        // missed. The isRegistered guard avoids EventBus rejecting a second registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContentView(R.layout.activity_edit_input)
    }

    /**
     * Runs once the layout is set, so every view looked up here already exists.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "修改按键"
        findViewById<EditText>(R.id.edit_name).setText(mInput.name)
        findViewById<TextView>(R.id.btn_click_type).setOnClickListener {
            // The popup takes an ArrayList, so the type labels are copied; the tag it reports is
            // the chosen index into that list.
            var list = arrayListOf<String>()
            list.addAll(mTypes)
            DataPopupWindow.show(it, OnActionListener { _, tag ->
                val position = tag as Int
                findViewById<TextView>(R.id.btn_click_type).text = list[position]
                // A fresh model is used so values left from the previous type do not seed the next
                // popup.
                mClickKeyModel = KeyModel()
            }, list)
        }
        findViewById<TextView>(R.id.btn_click_setting).setOnClickListener {
            val text = findViewById<TextView>(R.id.btn_click_type).text.toString()
            // With no type picked there is no code to map to, so the user is asked to choose one
            // first.
            if (text.isEmpty()) {
                Toasts.show("请先选择按键类型")
                return@setOnClickListener
            }
            val position = mTypes.indexOf(text)
            setting(mTypeIndex[position], mChannel)
        }
        findViewById<TextView>(R.id.btn_long_click_type).setOnClickListener {
            var list = arrayListOf<String>()
            list.addAll(mTypes)
            DataPopupWindow.show(it, OnActionListener { _, tag ->
                val position = tag as Int
                findViewById<TextView>(R.id.btn_long_click_type).text = list[position]
                mLongClickKeyModel = KeyModel()
            }, list)
        }
        findViewById<TextView>(R.id.btn_long_click_setting).setOnClickListener {
            val text = findViewById<TextView>(R.id.btn_long_click_type).text.toString()
            if (text.isEmpty()) {
                Toasts.show("请先选择按键类型")
                return@setOnClickListener
            }
            val position = mTypes.indexOf(text)
            // The long-click binding is written to the channel 16 above the click channel; with
            // mChannel 3 this sends to channel 19.
            setting(mTypeIndex[position], mChannel + 16)
        }
        readInput()
    }

    /**
     * Builds the parameter list for a type code and target channel, then either writes it at once
     * or after a dialog or popup returns a choice. The first six values are type, module, address,
     * channel, light and speed. Type codes not matched below do nothing.
     */
    private fun setting(type: Int, channel: Int) {
        var params = arrayListOf<Int>()
        when {
            // Types 0 and 11 write the type with module 5 and zeros, then open the scene editor
            // for this channel.
            type == 0 || type == 11 -> {
                params.add(type)
                params.add(5)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                writeInput(channel, params)
                SceneEditListActivity2.start(this, mAddress, channel)
            }
            type == 1 || type == 2 || type == 3 || type == 4 -> {
                params.add(type)
                params.add(5)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                writeInput(channel, params)
                val builder = AlertDialog.Builder(this)
                builder.setTitle("按键选择")
                // The number of options follows the type code: code 3 offers three key settings,
                // and the chosen index goes to the scene editor.
                val items = when (type) {
                    2 -> arrayOf<CharSequence>("一键设置", "二键设置")
                    3 -> arrayOf<CharSequence>("一键设置", "二键设置", "三键设置")
                    4 -> arrayOf<CharSequence>("一键设置", "二键设置", "三键设置", "四键设置")
                    else -> arrayOf<CharSequence>("一键设置")
                }
                builder.setItems(items) { _, which ->
                    SceneEditListActivity2.start(this, mAddress, channel, which)
                }
                builder.create().show()
            }
            type == 7 || type == 8 || type == 21 -> {
                // names and dianqis are filled together, so the dialog's selected index picks the
                // matching device.
                var dianqis = arrayListOf<DianqiBean>()
                var names = arrayListOf<String>()
                myApp.allDatas.rooms.forEach { room ->
                    room.devices.forEach { dianqi ->
                        if (dianqi.type == 3 || dianqi.type == 25 || dianqi.type == 22) {
                            names.add(room.name + "：" + dianqi.name)
                            dianqis.add(dianqi)
                        } else if (Consts.typeToModule(dianqi.type) == 76) {
                            names.add(room.name + "：" + dianqi.name)
                            dianqis.add(dianqi)
                        }
                    }
                }
                val builder = AlertDialog.Builder(this)
                builder.setTitle("请选择电器")
                builder.setItems(names.toTypedArray()) { dialog, which ->
                    InputInchingPopupWindow.show(findViewById(R.id.layout_container), OnActionListener { _, tag ->
                        val target = tag as Int
                        val dianqi = dianqis[which]
                        params.add(type)
                        params.add(Consts.typeToModule(dianqi.type))
                        params.add(dianqi.addr)
                        params.add(dianqi.channel)
                        params.add(dianqi.chlType)
                        // The popup reports a zero-based target, stored one higher; target 0 is
                        // sent as 1.
                        params.add(target + 1)
                        writeInput(channel, params)
                    })
                }
                builder.create().show()
            }
            type == 9 -> {
                // The popup is seeded with the model for whichever channel is being edited, and
                // its result replaces that model before writing.
                InputLightPopupWindow.show(findViewById(R.id.layout_container), if (channel == mChannel) mClickKeyModel else mLongClickKeyModel, OnActionListener { _, tag ->
                    val keyModel = tag as KeyModel
                    if (channel == mChannel) {
                        mClickKeyModel = keyModel
                    } else {
                        mLongClickKeyModel = keyModel
                    }
                    params.add(type)
                    params.add(3)
                    params.add(keyModel.address)
                    // The device channel is sent as a bit mask: channel 2 becomes 1 shl 2, which
                    // is 4.
                    params.add(1 shl keyModel.channel)
                    params.add(keyModel.light)
                    params.add(keyModel.speed)
                    writeInput(channel, params)
                })
            }
            type == 10 -> {//情景
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                // This type appends the key name to the message, so an empty name stops before
                // anything is written.
                if (name.isEmpty()) {
                    Toasts.show("请先填写按键名称")
                    return
                }
                params.add(type)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                // The name's bytes in Kotlin's default UTF-8 are appended after the six fixed
                // values, each masked to 0..255; a byte of -27 is sent as 229.
                name.toByteArray().forEach {
                    params.add(it.toInt() and 0xFF)
                }
                writeInput(channel, params)
                val builder = AlertDialog.Builder(this)
                builder.setTitle("按键选择")
                // The chosen index, 0 or 1, selects which of the two scenes the scene editor
                // opens.
                builder.setItems(arrayOf<CharSequence>("开门情景", "关门情景")) { dialoggg, which ->
                    SceneEditListActivity2.start(this, mAddress, channel, which)
                }
                builder.create().show()
            }
            type == 16 -> {//开关
                InputSwitchPopupWindow.show(findViewById(R.id.layout_container), if (channel == mChannel) mClickKeyModel else mLongClickKeyModel, OnActionListener { _, tag ->
                    val keyModel = tag as KeyModel
                    if (channel == mChannel) {
                        mClickKeyModel = keyModel
                    } else {
                        mLongClickKeyModel = keyModel
                    }
                    params.add(type)
                    // The switch binding uses module 1 and the same channel bit mask, with light
                    // and speed sent as 0.
                    params.add(1)
                    params.add(keyModel.address)
                    params.add(1 shl keyModel.channel)
                    params.add(0)
                    params.add(0)
                    writeInput(channel, params)
                })
            }
            type == 18 -> {//起夜
                params.add(type)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                writeInput(channel, params)
                val builder = AlertDialog.Builder(this)
                builder.setTitle("按键选择")
                // Option 0 opens panel selection with request code 16, answered in
                // onActivityResult. Options 1 and 2 are shifted down by one, so the scene editor
                // receives 0 or 1.
                builder.setItems(arrayOf<CharSequence>("起夜绑定", "睡眠情景", "起夜情景")) { dialoggg, which ->
                    if (which == 0) {
                        val roomIndex = intent.getIntExtra("roomIndex", 0)
                        SelectPanelActivity.start(this, roomIndex, channel, 16)
                    } else {
                        SceneEditListActivity2.start(this, mAddress, channel, which - 1)
                    }
                }
                builder.create().show()
            }
            // Types 17, 19 and 20 send the name like type 10 but open the scene editor directly,
            // with no scene index.
            type == 17 || type == 19 || type == 20 -> {
                val name = findViewById<EditText>(R.id.edit_name).text.toString()
                if (name.isEmpty()) {
                    Toasts.show("请先填写按键名称")
                    return
                }
                params.add(type)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                params.add(0)
                name.toByteArray().forEach {
                    params.add(it.toInt() and 0xFF)
                }
                writeInput(channel, params)
                SceneEditListActivity2.start(this, mAddress, channel)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 16 is the code given to SelectPanelActivity.start in the type 18 branch. The returned
        // KeyModel is written as six values to the channel it reports, which defaults to 0 if
        // missing.
        if (requestCode == 16 && resultCode == RESULT_OK && data != null) {
            val keyModel = data.getParcelableExtra<KeyModel>("data")
            val channel = data.getIntExtra("channel", 0)
            var params = arrayListOf<Int>()
            params.add(keyModel.type)
            params.add(keyModel.module)
            params.add(keyModel.address)
            params.add(keyModel.channel)
            params.add(keyModel.light)
            params.add(keyModel.speed)
            writeInput(channel, params)
        }
    }

    fun writeInput(channel: Int, params: ArrayList<Int>) {
        // The protocol takes address and channel as fields, so both are set before writeInput
        // sends the parameters.
        mAddressProtocol.mAddress = mAddress
        mAddressProtocol.mChannel = channel
        mAddressProtocol.writeInput(params)
        // Only the first six values are mirrored, so name bytes after them never reach the
        // KeyModel. The channel decides the model: equal to mChannel means click, anything else
        // means long-click.
        if (params.size >= 6) {
            if (channel == mChannel) {
                mClickKeyModel.type = params[0]
                mClickKeyModel.module = params[1]
                mClickKeyModel.address = params[2]
                mClickKeyModel.channel = params[3]
                mClickKeyModel.light = params[4]
                mClickKeyModel.speed = params[5]
                mInput.click = mClickKeyModel
            } else {
                mLongClickKeyModel.type = params[0]
                mLongClickKeyModel.module = params[1]
                mLongClickKeyModel.address = params[2]
                mLongClickKeyModel.channel = params[3]
                mLongClickKeyModel.light = params[4]
                mLongClickKeyModel.speed = params[5]
                mInput.longClick = mLongClickKeyModel
            }
        }
    }

    private fun readInput() {//轮询
        // Each subscription sends read requests for both the click and long-click channels and
        // shows the progress overlay. When the interval stream ends it hides the overlay and shows
        // a timeout toast. addSubscribe registers it so cmdResponse can call clearSubscribe once a
        // matching reply arrives.
        var disposable = mCountDownTimerUtils.interval(3).doOnSubscribe {
            mAddressProtocol.readInput(mAddress, mChannel)
            mAddressProtocol.readInput(mAddress, mChannel + 16)
            findViewById<RelativeLayout>(R.id.progressbar).visibility = View.VISIBLE
        }.doOnTerminate {
            findViewById<RelativeLayout>(R.id.progressbar).visibility = View.GONE
            Toasts.show("操作超时")
        }.subscribe({
        }, {
        })
        addSubscribe(disposable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        var model = DeviceParse.format(data)
        if (mAddressProtocol.isReadInput(model) == true
                && (model.channel == mChannel
                        || model.channel == mChannel + 16)) {
            // Both channels' replies still pass this check after the first one clears the
            // subscriptions, so each reply fills its own side.
            findViewById<RelativeLayout>(R.id.progressbar).visibility = View.GONE
            clearSubscribe()
            // Fields are copied only when mark is 0. The reply's first parameter is a type code
            // mapped back to a label position; a code absent from mTypeIndex gives -1 and is
            // skipped. If mTypeIndex holds 9 at position 4, a reply starting with 9 shows
            // mTypes[4].
            if (model.mark == 0) {
                val index = model.params[0].toInt()
                val position = mTypeIndex.indexOf(index)
                if (position != -1) {
                    if (model.channel == mChannel) {
                        findViewById<TextView>(R.id.btn_click_type).text = mTypes[position]
                        mClickKeyModel.type = model.params[0].toInt()
                        mClickKeyModel.module = model.params[1].toInt()
                        mClickKeyModel.address = model.params[2].toInt()
                        mClickKeyModel.channel = model.params[3].toInt()
                        mClickKeyModel.light = model.params[4].toInt()
                        mClickKeyModel.speed = model.params[5].toInt()
                        mInput.click = mClickKeyModel
                    } else {
                        findViewById<TextView>(R.id.btn_long_click_type).text = mTypes[position]
                        mLongClickKeyModel.type = model.params[0].toInt()
                        mLongClickKeyModel.module = model.params[1].toInt()
                        mLongClickKeyModel.address = model.params[2].toInt()
                        mLongClickKeyModel.channel = model.params[3].toInt()
                        mLongClickKeyModel.light = model.params[4].toInt()
                        mLongClickKeyModel.speed = model.params[5].toInt()
                        mInput.longClick = mLongClickKeyModel
                    }
                }
            }
        }
    }

    override fun finish() {
        // Every path that calls finish, the confirm action included, returns the edited InputModel
        // under "input" with RESULT_OK.
        val intent = intent
        intent.putExtra("input", mInput)
        setResult(RESULT_OK, intent)
        super.finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action -> {
                // The name is trimmed and must not be empty before it is stored into mInput and
                // the result is returned.
                val name = findViewById<EditText>(R.id.edit_name).text.toString().trim()
                if (name.isEmpty()) {
                    Toasts.show("请输入按键名")
                    return true
                }
                mInput.name = name
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action, menu)
        menu.findItem(R.id.action).title = "确认"
        return true
    }

    companion object {
        /**
         * 0x10 is 16, the same request code onActivityResult checks.
         */
        private val REQUEST_CODE_SLEEP = 0x10
        /**
         * Opens the editor for a result under the caller's requestCode. roomIndex is read back in
         * the type 18 branch for panel selection, and the caller gets the edited InputModel in the
         * "input" extra.
         */
        fun start(activity: Activity, address: Int, channel: Int, input: InputModel, position: Int, roomIndex: Int, requestCode: Int) {
            val intent = Intent(activity, EditInputActivity::class.java)
            intent.putExtra("address", address)
            intent.putExtra("channel", channel)
            intent.putExtra("input", input)
            intent.putExtra("position", position)
            intent.putExtra("roomIndex", roomIndex)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
