/*
 * Shows a list of panels in a RecyclerView, picking one of several key-grid layouts per panel and
 * drawing each row according to the adapter-wide action mode. getItemViewType encodes each panel's
 * key count and variant into a view type, which onCreateViewHolder maps to a layout. On every
 * bind, setupView fills the texts, resets the row with initView, re-attaches click listeners and
 * then applies the styling for the current action: edit tint, one highlighted key, or a selection
 * checkbox. The action, the highlighted position and channel, and the selected-position list live
 * on the adapter, so every holder reads and writes the same state.
 */
package com.rensara.sky.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.activity.InputSettingActivity2
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.PanelModel
import com.rensara.sky.utils.DensityUtils
import com.rensara.sky.utils.Toasts
import com.rensara.sky.widget.LineView

class PanelAdapter(
    val context: Context,
    val mData: ArrayList<PanelModel>,
    val onActionListListener: OnActionListListener? = null
) : RecyclerView.Adapter<PanelAdapter.ViewHolder>() {
    companion object {
        /**
         * Sent as the first argument to onAction when a key button is tapped in edit mode, along
         * with the key index 0 to 8.
         */
        const val ACTION_KEY = "PanelAdapter.ACTION_KEY"
        /**
         * Sent when the title area is tapped in edit mode, with a null index.
         */
        const val ACTION_TITLE = "PanelAdapter.ACTION_TITLE"
    }

    /**
     * Mode for all rows: 1 tints rows for editing and enables the click callbacks, 2 highlights
     * one key, 3 and 5 show selection checkboxes, and any other value shows plain rows.
     */
    var action: Int = 0
    /**
     * Adapter position of the row whose key is highlighted in mode 2; -1 matches no row.
     */
    var localPosition: Int = -1
    /**
     * Index of the key highlighted on the localPosition row, 0 to 8.
     */
    var localChannel: Int = -1
    /**
     * Adapter positions ticked in modes 3 and 5, shared by every holder and cleared by any bind
     * made in another mode.
     */
    var mSelect = ArrayList<Int>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // An unmatched view type falls back to the single-key layout rather than failing.
        val layout = when (viewType) {
            16 -> R.layout.item_panel_1
            32 -> R.layout.item_panel_2
            33 -> R.layout.item_panel_2_2
            48 -> R.layout.item_panel_3
            49 -> R.layout.item_panel_3_2
            64 -> R.layout.item_panel_4
            80 -> R.layout.item_panel_5
            81 -> R.layout.item_panel_5_2
            96 -> R.layout.item_panel_6
            97 -> R.layout.item_panel_6_2
            98 -> R.layout.item_panel_6_3
            112 -> R.layout.item_panel_7
            113 -> R.layout.item_panel_7_2
            128 -> R.layout.item_panel_8
            144 -> R.layout.item_panel_9
            else -> R.layout.item_panel_1
        }
        val view = LayoutInflater.from(context).inflate(layout, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.setupView(mData[position])
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // Example: a panel with keyCount 2 and sort 1 gives 3 * 16 + 1 = 49, which
        // onCreateViewHolder maps to item_panel_3_2.
        val panelModel = mData[position]
        // high nibble: key count + 1, low nibble: layout variant
        return (panelModel.keyCount + 1) * 16 + panelModel.sort
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Each lookup runs once per holder and stays null when the inflated layout lacks that id,
         * so layouts with fewer keys skip the missing buttons through the safe calls below.
         */
        private val btn1: TextView? by lazy {
            itemView.findViewById<TextView?>(R.id.btn_1)
        }
        private val btn2: TextView? by lazy {
            itemView.findViewById<TextView?>(R.id.btn_2)
        }
        private val btn3: TextView? by lazy {
            itemView.findViewById<TextView?>(R.id.btn_3)
        }
        private val btn4: TextView? by lazy {
            itemView.findViewById<TextView>(R.id.btn_4)
        }
        private val btn5: TextView? by lazy {
            itemView.findViewById<TextView?>(R.id.btn_5)
        }
        private val btn6: TextView? by lazy {
            itemView.findViewById<TextView>(R.id.btn_6)
        }
        private val btn7: TextView? by lazy {
            itemView.findViewById<TextView?>(R.id.btn_7)
        }
        private val btn8: TextView? by lazy {
            itemView.findViewById<TextView?>(R.id.btn_8)
        }
        private val btn9: TextView? by lazy {
            itemView.findViewById<TextView?>(R.id.btn_9)
        }
        private val layout_mark: View? by lazy {
            itemView.findViewById<View?>(R.id.layout_mark)
        }
        private val view_mark: View? by lazy {
            itemView.findViewById<View?>(R.id.view_mark)
        }
        private val check_box: ImageView? by lazy {
            itemView.findViewById<ImageView?>(R.id.check_box)
        }
        private val layout_panel_title: View? by lazy {
            itemView.findViewById<View?>(R.id.layout_panel_title)
        }
        private val layout_content_key: View? by lazy {
            itemView.findViewById<View?>(R.id.layout_content_key)
        }

        init {
            // Makes the key area a square as wide as the screen, minus 125dp when the adapter is
            // hosted by InputSettingActivity2, presumably to leave room for other content beside
            // the list.
            val width = context.resources.displayMetrics.widthPixels -
                    DensityUtils.dp2px(context, if (context is InputSettingActivity2) 125f else 0f)
            layout_content_key?.layoutParams?.width = width
            layout_content_key?.layoutParams?.height = width
        }

        fun setupView(data: PanelModel) {
            itemView.findViewById<TextView>(R.id.tv_title).text = data.name
            val textView = itemView.findViewById<TextView>(R.id.tv_address)
            // Shows the address as at least two uppercase hex digits, so an address of 10 reads
            // "0A".
            textView.text = String.format("%02X", data.address)
            // Buttons beyond the number of configured inputs keep the fixed placeholder label
            // instead of an input name.
            btn1?.text = if (data.inputs.size > 0) data.inputs[0].name else "按键"
            btn2?.text = if (data.inputs.size > 1) data.inputs[1].name else "按键"
            btn3?.text = if (data.inputs.size > 2) data.inputs[2].name else "按键"
            btn4?.text = if (data.inputs.size > 3) data.inputs[3].name else "按键"
            btn5?.text = if (data.inputs.size > 4) data.inputs[4].name else "按键"
            btn6?.text = if (data.inputs.size > 5) data.inputs[5].name else "按键"
            btn7?.text = if (data.inputs.size > 6) data.inputs[6].name else "按键"
            btn8?.text = if (data.inputs.size > 7) data.inputs[7].name else "按键"
            btn9?.text = if (data.inputs.size > 8) data.inputs[8].name else "按键"

            // Holders are recycled, so every bind first clears the styling left from an earlier
            // row, and only then applies the current mode.
            initView()
            setListener()
            when (action) {
                1 -> editAction()
                2 -> locationAction()
                3, 5 -> selectAction()
            }
        }

        /**
         * Puts the row back to its plain look: no overlay, unticked and hidden checkbox, normal
         * colours and no highlighted key.
         */
        private fun initView() {
            view_mark?.visibility = View.GONE
            check_box?.visibility = View.GONE
            check_box?.setImageResource(R.drawable.ic_unselected)
            // setOnClickListener in selectAction makes the overlay clickable again, so only rows
            // bound in a selection mode take taps.
            layout_mark?.isClickable = false
            editAction(false)
            locationAction(-1)
            // Leaving modes 3 and 5 drops every selection, because any row bound in another mode
            // clears the shared list.
            if (action != 3 && action != 5)
                mSelect.clear()
        }

        private fun selectAction() {
            if (action != 3 && action != 5) {
                mSelect.clear()
                return
            }
            // The tick shown at bind time comes from the shared list, so a recycled holder shows
            // the state of its new position.
            if (mSelect.contains(adapterPosition))
                check_box?.setImageResource(R.drawable.ic_selected)
            else
                check_box?.setImageResource(R.drawable.ic_unselected)
            view_mark?.visibility = View.VISIBLE
            check_box?.visibility = View.VISIBLE
            layout_mark?.setOnClickListener {
                // The state is checked again at tap time, so one tap toggles: it removes a ticked
                // position and adds an unticked one.
                if (mSelect.contains(adapterPosition)) {
                    mSelect.remove(adapterPosition)
                    check_box?.setImageResource(R.drawable.ic_unselected)
                }else{
                    // Mode 5 allows at most five ticked rows. A sixth tap shows a toast and
                    // changes nothing, while mode 3 has no limit.
                    if (action==5&&mSelect.size>=5) {
                        Toasts.show("最多可选择5个")
                        return@setOnClickListener
                    }
                    mSelect.add(adapterPosition)
                    check_box?.setImageResource(R.drawable.ic_selected)
                }
            }
        }

        private fun setListener() {
            // The listeners are set again on every bind, and each one checks action when it is
            // tapped, so it only calls back in edit mode. It passes adapterPosition read at tap
            // time, not the position the row was bound with.
            layout_panel_title?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_TITLE, null, adapterPosition)
            }
            btn1?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 0, adapterPosition)
            }
            btn2?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 1, adapterPosition)
            }
            btn3?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 2, adapterPosition)
            }
            btn4?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 3, adapterPosition)
            }
            btn5?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 4, adapterPosition)
            }
            btn6?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 5, adapterPosition)
            }
            btn7?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 6, adapterPosition)
            }
            btn8?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 7, adapterPosition)
            }
            btn9?.setOnClickListener {
                if (action == 1) onActionListListener?.onAction(ACTION_KEY, 8, adapterPosition)
            }
        }

        /**
         * Both defaults are evaluated at each call, so a call with no arguments follows the
         * current action and starts from the row's root view.
         */
        private fun editAction(
            isEdit: Boolean = action == 1,
            viewGroup: ViewGroup = itemView as ViewGroup
        ) {
            val bg = itemView.findViewById<ImageView>(R.id.bg_mark)
            // Assumes every panel layout contains bg_mark; findViewById returns null otherwise and
            // this line throws.
            bg.setImageResource(if (isEdit) R.drawable.bg_panel_edit else R.drawable.bg_panel_none)

            val length = viewGroup.childCount
            for (i in 0 until length) {
                val view = viewGroup.getChildAt(i)
                // The TextView case is checked before the ViewGroup case, so text views are tinted
                // and nested groups are walked recursively to tint every text and line at any
                // depth.
                when (view) {
                    is TextView -> {
                        view.setTextColor(
                            ContextCompat.getColor(
                                context,
                                if (isEdit) R.color.orange_2 else R.color.text_black
                            )
                        )
                    }
                    is LineView -> {
                        view.setBackgroundColor(
                            ContextCompat.getColor(
                                context,
                                if (isEdit) R.color.orange_2 else R.color.text_black
                            )
                        )
                    }
                    is ViewGroup -> {
                        editAction(isEdit, view)
                    }
                }
            }
        }

        /**
         * By default a row highlights a key only in mode 2 and only when it is the localPosition
         * row. Every other row gets -1, which matches no button and leaves all keys plain.
         */
        private fun locationAction(position: Int =
        when {
            action == 2 && localPosition == adapterPosition -> localChannel
            else -> -1
        }) {
            val btn1 = itemView.findViewById<TextView?>(R.id.btn_1)
            val btn2 = itemView.findViewById<TextView?>(R.id.btn_2)
            val btn3 = itemView.findViewById<TextView?>(R.id.btn_3)
            val btn4 = itemView.findViewById<TextView?>(R.id.btn_4)
            val btn5 = itemView.findViewById<TextView?>(R.id.btn_5)
            val btn6 = itemView.findViewById<TextView?>(R.id.btn_6)
            val btn7 = itemView.findViewById<TextView?>(R.id.btn_7)
            val btn8 = itemView.findViewById<TextView?>(R.id.btn_8)
            val btn9 = itemView.findViewById<TextView?>(R.id.btn_9)
            // Each button is highlighted only if its index equals position, so at most one key per
            // row is marked, and buttons missing from a smaller layout are skipped.
            btn1?.let { localBtn(it, position == 0) }
            btn2?.let { localBtn(it, position == 1) }
            btn3?.let { localBtn(it, position == 2) }
            btn4?.let { localBtn(it, position == 3) }
            btn5?.let { localBtn(it, position == 4) }
            btn6?.let { localBtn(it, position == 5) }
            btn7?.let { localBtn(it, position == 6) }
            btn8?.let { localBtn(it, position == 7) }
            btn9?.let { localBtn(it, position == 8) }
        }

        /**
         * Swaps text and background colours between the highlighted and normal looks. Both
         * branches set both colours, so a recycled button never keeps the previous row's
         * highlight.
         */
        private fun localBtn(textView: TextView, isCheck: Boolean) {
            if (isCheck) {
                textView.setTextColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.text_while
                    )
                )
                textView.setBackgroundColor(
                    ContextCompat.getColor(itemView.context, R.color.blue_4)
                )
            } else {
                textView.setTextColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.text_black
                    )
                )
                textView.setBackgroundColor(
                    ContextCompat.getColor(
                        itemView.context, R.color.white
                    )
                )
            }
        }
    }
}
