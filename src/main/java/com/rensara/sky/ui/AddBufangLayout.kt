/*
 * Builds a form view for editing a scene's name, icon and channel and its list of bufang entries.
 * At construction it gathers every panel from all rooms in the application data, inflates the
 * layout and wires a name preset popup, two spinners, an add button and the list. The add button
 * offers panel inputs whose click or long-click type is 10, 17 or 19, and picking one appends a
 * BufangBean to scene.bufangs; a long press on a row removes that entry after confirmation.
 * DianqiAdapter reads scene.bufangs directly, so each change calls notifyDataSetChanged to redraw
 * the list.
 */
package com.rensara.sky.ui

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.BufangBean
import com.rensara.sky.data.SceneBean
import com.rensara.sky.model.InputModel
import com.rensara.sky.model.PanelModel
import com.rensara.sky.utils.Toasts

class AddBufangLayout(internal var mContext: Context, private val scene: SceneBean?, private var mRoomIndex: Int) : LinearLayout(mContext) {
    private val myApp by lazy { MingouApplication.getInstance().setContext(mContext) }
    private val mPanelModels by lazy { ArrayList<PanelModel>() }
    internal var times_list: ListView
    var name_text_edit: EditText
    private val add_btn: Button
    var icon_spinner: Spinner
    var channel_spinner:Spinner
    private val adapter: BaseAdapter

    init {
        // Panels are collected once, when the view is built, so the chooser shows panel data as it
        // was at that moment; the list holds the same panel objects as the application data, not
        // copies.
        for (bean in myApp.allDatas.rooms) {
            mPanelModels.addAll(bean.panels)
        }
        val inflater = context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.layout_addbufang_dialog, this, true)
        times_list = findViewById<ListView>(R.id.times_list)
        name_text_edit = findViewById<EditText>(R.id.name_text_edit)
        add_btn = findViewById<Button>(R.id.add_btn)

        val text_dropdown = findViewById<Button>(R.id.text_dropdown)

        val list = mContext.resources.getStringArray(R.array.scene_default_names)
        val popupWindow = ListPopupWindow(mContext)
        popupWindow.setAdapter(ArrayAdapter(mContext, android.R.layout.simple_list_item_1, list))
        popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.isModal = true
        popupWindow.anchorView = name_text_edit
        // Position 0 of the preset array clears the field instead of inserting its text; any other
        // position copies that preset string into the name.
        popupWindow.setOnItemClickListener { parent, view, position, id ->
            if (position == 0) {
                name_text_edit.setText("")
            } else
                name_text_edit.setText(list[position])
            popupWindow.dismiss()
        }
        text_dropdown.setOnClickListener { popupWindow.show() }
        icon_spinner = findViewById<Spinner>(R.id.icon_spinner)
        icon_spinner.setAdapter(SceneSpinnerImageAdapter(mContext))
        if (scene != null) {
            // iconType is stored as a 1-based number in a string, so an iconType of "3" selects
            // spinner row 2.
            icon_spinner.setSelection(Integer.parseInt(scene!!.iconType) - 1)
            name_text_edit.setText(scene!!.name)
        }
        channel_spinner=findViewById(R.id.channel_spinner)
        var arrayAdapter:ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(mContext,R.array.arm_channel,android.R.layout.simple_list_item_1);
        channel_spinner.setAdapter(arrayAdapter);

        if (scene != null) {
            // Converts the 1-based channel to a row index clamped to 0..9: channel 0 gives row 0,
            // channel 5 gives row 4, channel 12 gives row 9.
            channel_spinner.setSelection(if (scene!!.channel-1<0) 0 else  if (scene!!.channel-1>9) 9 else scene!!.channel-1)
            name_text_edit.setText(scene!!.name)
        }
        add_btn.setOnClickListener { addFunc() }

        adapter = DianqiAdapter(mContext)
        times_list.setAdapter(adapter)

        times_list.setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {

            override fun onItemLongClick(
                parent: AdapterView<*>, view: View, position: Int,
                id: Long
            ): Boolean {

                val builder = AlertDialog.Builder(mContext)
                builder.setIcon(R.mipmap.ic_launcher)
                builder.setTitle(getResources().getString(R.string.exit_show))
                builder.setMessage("请确认是否删除此报警？")
                builder.setNegativeButton(R.string.str_cancel, null)
                builder.setPositiveButton(
                    R.string.str_ok,
                    object : DialogInterface.OnClickListener {

                        override fun onClick(dialog: DialogInterface, which: Int) {
                            // The row position equals the index in scene.bufangs because the
                            // adapter maps rows to entries one to one.
                            scene!!.bufangs.removeAt(position)
                            adapter.notifyDataSetChanged()
                        }
                    }
                )
                builder.show()
                // Returning true consumes the long press so that no ordinary item click follows
                // it.
                return true
            }
        })
    }

    /**
     * Lists every qualifying input from the collected panels, labels each one with its kind and
     * hex address, and shows them in a chooser dialog; the chosen input becomes a new BufangBean
     * at the end of scene.bufangs.
     */
    private fun addFunc() {
        if (mPanelModels.isEmpty()) {
            Toasts.show("无可选按键类型，请先配置按键")
            return
        }
        val pkinputs = ArrayList<InputModel>()
        val pknames = ArrayList<String>()
        for (pm in mPanelModels) {
            for ((pinIndex , pin)  in pm.inputs.withIndex()) {
                // The click type is tested first, so an input that qualifies through both click
                // and long click is added once, with its plain index as the channel. Address and
                // channel are written onto the shared input objects themselves.
                if ( (pin.click?.type in arrayOf(10, 17, 19))) {
                    pin.address = pm.address
                    pin.channel = pinIndex
                    pkinputs.add(pin)
                }else if(( pin.longClick?.type in arrayOf(10, 17, 19))){
                    // long-press inputs are addressed with a channel offset of 16
                    pin.address = pm.address
                    pin.channel = pinIndex + 16
                    pkinputs.add(pin)
                }

            }
        }

        for (o in pkinputs) {
            val keyName: String
            // The label comes from the click type when it is 10, 17 or 19, otherwise from the
            // long-click type; inputs reaching the final branch carry long-click type 19.
            if (o.click?.type == 10) {
                keyName = "门磁键"
            } else if (o.click?.type == 17) {
                keyName = "红外键"
            } else if (o.click?.type == 19) {
                keyName = "报警键"
            } else if (o.longClick?.type == 10) {
                keyName = "门磁键"
            } else if (o.longClick?.type == 17) {
                keyName = "红外键"
            } else {
                keyName = "报警键"
            }
            // The hex suffix is the address followed by the channel, two digits each: address 5
            // with long-press input index 2 (channel 18) gives "0512".
            pknames.add(o.name + ":" + keyName + ":" + String.format("%02X", o.address) + String.format("%02X", o.channel))
        }
        val builder = AlertDialog.Builder(mContext)
        builder.setTitle("请选择按键")
        val items = pknames.toTypedArray<CharSequence>()
        builder.setItems(items) { arg0, position ->
            val bufangBean = BufangBean()
            // pkinputs and pknames are filled in the same order, so one dialog position indexes
            // both lists.
            bufangBean.addr = pkinputs[position].address
            bufangBean.channel = pkinputs[position].channel
            bufangBean.name = pknames[position]
            scene!!.bufangs.add(bufangBean)
            adapter.notifyDataSetChanged()
        }
        builder.create().show()
    }


    private inner class DianqiAdapter(internal var context: Context) : BaseAdapter() {

        override fun getCount(): Int {
            // With no scene the list shows zero rows.
            return scene?.bufangs?.size ?: 0
        }

        /**
         * getItem returns the position itself rather than a bean; getView reads scene.bufangs
         * directly.
         */
        override fun getItem(arg0: Int): Any {
            return arg0
        }

        override fun getItemId(arg0: Int): Long {
            return arg0.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var holder: ViewHolder
            var view: View
            // A recycled row already carries its ViewHolder as its tag, so the layout is inflated
            // and looked up only for new rows.
            if (convertView == null) {
                holder = ViewHolder()
                view = LayoutInflater.from(mContext).inflate(R.layout.item_list_add_bufang, null)
                holder.name = view.findViewById<TextView>(R.id.name_txtview)
                holder.index_txtview = view.findViewById<TextView>(R.id.index_txtview)
                view.setTag(holder)
            } else {
                view = convertView
                holder = view.getTag() as ViewHolder
            }
            // Row numbers are shown 1-based.
            holder.index_txtview!!.setText("" + (position + 1))

            Log.e("dddd ", position.toString() + " addr = " + scene!!.bufangs[position].addr + " channel = " +  scene!!.bufangs[position].channel)

            holder.name!!.setText(scene!!.bufangs[position].name)

            return view
        }
    }

    /**
     * Caches the two text views of a row so a reused row does not search its layout again.
     */
    internal class ViewHolder {
        var name: TextView? = null
        var index_txtview: TextView? = null
    }
}
