/*
 * Shows a bottom sheet whose rows are one string array, chosen by the type passed to start, and
 * reports the tapped row back together with that type. start puts the type in the arguments and
 * sets the listener. onViewCreated gives the RecyclerView a MultiTypeAdapter over mItems and
 * registers StringViewProvider with this fragment as its listener. A row tap then reaches
 * onAction, which passes mType and the tapped value to onActionListener and dismisses the sheet.
 * The cancel view only dismisses.
 */
package com.rensara.sky.sheetdialog

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rensara.sky.R
import com.rensara.sky.adapter.StringViewProvider
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.widget.SimpleDividerItemDecoration
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class SimpleBottomSheetDialogFragment : BaseBottomSheetDialogFragment(), OnActionListener {

    /**
     * Stays null unless mType matches one of the four TYPE_ constants.
     */
    private var mReasons: Array<String>? = null

    private val mItems = Items()

    private val mMultiTypeAdapter: MultiTypeAdapter by lazy {
        MultiTypeAdapter(mItems)
    }

    /**
     * Set only by start and not kept in the arguments, so it is lost if the fragment is recreated;
     * onAction then reports to no one.
     */
    var onActionListener: OnActionListener? = null

    /**
     * Read lazily from the arguments that start sets; a fragment made without arguments throws
     * here.
     */
    private val mType by lazy {
        arguments!!.getString(KEY_TYPE)
    }

    override fun getTheme(): Int = R.style.AppTheme_Dialog_BottomSheetDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_simple, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = mMultiTypeAdapter
        getView()!!.findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SimpleDividerItemDecoration(context))
        mMultiTypeAdapter.register(String::class.java, StringViewProvider(this))

        // Only the four public TYPE_ values load an array.
        // The default TYPE_NONE loads none, so mReasons stays null and the sheet shows no rows.
        when (mType) {
            TYPE_TONGDAO -> mReasons = resources!!.getStringArray(R.array.gongfang_tongdao)
            TYPE_PLAYER_SOURCE -> mReasons = resources!!.getStringArray(R.array.player_source)
            TYPE_IMAGE -> mReasons = resources!!.getStringArray(R.array.pick_image)
            TYPE_SPEED -> mReasons = resources!!.getStringArray(R.array.light_speed)
        }
        // orEmpty makes a null mReasons add nothing instead of throwing.
        mItems.addAll(mReasons.orEmpty().toList())
        mMultiTypeAdapter.notifyDataSetChanged()

        getView()!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The action name from the provider is dropped, and the listener gets mType as the action
     * instead; for example, a tap in a TYPE_SPEED sheet reports "TYPE_SPEED" with the tapped
     * string, so one listener can tell which sheet answered.
     */
    override fun onAction(action: String, any: Any) {
        onActionListener?.onAction(mType, any)
        dismiss()
    }

    companion object {
        const val TYPE_TONGDAO = "TYPE_TONGDAO"
        const val TYPE_PLAYER_SOURCE = "TYPE_PLAYER_SOURCE"
        const val TYPE_IMAGE = "TYPE_IMAGE"
        const val TYPE_SPEED = "TYPE_SPEED"
        private const val TYPE_NONE = "TYPE_NONE"
        private var KEY_TYPE = "KEY_TYPE"

        /**
         * type defaults to TYPE_NONE, which loads no rows; an explicit null is stored as null and
         * likewise matches no branch.
         */
        fun start(manager: FragmentManager, type: String? = TYPE_NONE, onActionListener: OnActionListener? = null) {
            val bundle = Bundle()
            bundle.putString(KEY_TYPE, type)
            val fragment = SimpleBottomSheetDialogFragment()
            fragment.setArguments(bundle)
            fragment.onActionListener = onActionListener
            fragment.show(manager, "simple")
        }

    }
}
