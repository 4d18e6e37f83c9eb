/*
 * Shows a keypad overlay whose buttons (AV, select and digits 0 to 9) report numeric codes to an
 * attached OnActionListener, always with the action CLICK. The receiver decides what each code
 * means. A click that reaches the container calls the activity's back handling.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout

import com.rensara.sky.R
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.utils.VibrateUtils

class KeyFragment : BaseFragment(), View.OnClickListener {

    companion object {
        const val CLICK = "KeyFragment.CLICK"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_123_key, container, false)
    }

    /**
     * Stays null until a caller sets it, either directly or through the setter. While it is null,
     * taps still vibrate but report nothing.
     */
    @JvmField var onActionListener: OnActionListener? = null
    fun setOnActionListener(listener: OnActionListener?) { onActionListener = listener }

    /**
     * Codes run from 14 to 25: AV sends 14, select sends 15, and each digit d sends 16 + d.
     */
    override fun onClick(view: View?) {
        VibrateUtils.vibrate(activity!!)
        if (view == requireView().findViewById<Button>(R.id.tv_av)) {
            onActionListener?.onAction(CLICK, 14)
        } else if (view == requireView().findViewById<Button>(R.id.tv_select)) {
            onActionListener?.onAction(CLICK, 15)
        } else if (view == requireView().findViewById<Button>(R.id.tv_0)) {
            // Example: digit 0 sends 16 and digit 9 sends 25.
            onActionListener?.onAction(CLICK, 16)
        } else if (view == requireView().findViewById<Button>(R.id.tv_1)) {
            onActionListener?.onAction(CLICK, 17)
        } else if (view == requireView().findViewById<Button>(R.id.tv_2)) {
            onActionListener?.onAction(CLICK, 18)
        } else if (view == requireView().findViewById<Button>(R.id.tv_3)) {
            onActionListener?.onAction(CLICK, 19)
        } else if (view == requireView().findViewById<Button>(R.id.tv_4)) {
            onActionListener?.onAction(CLICK, 20)
        } else if (view == requireView().findViewById<Button>(R.id.tv_5)) {
            onActionListener?.onAction(CLICK, 21)
        } else if (view == requireView().findViewById<Button>(R.id.tv_6)) {
            onActionListener?.onAction(CLICK, 22)
        } else if (view == requireView().findViewById<Button>(R.id.tv_7)) {
            onActionListener?.onAction(CLICK, 23)
        } else if (view == requireView().findViewById<Button>(R.id.tv_8)) {
            onActionListener?.onAction(CLICK, 24)
        } else if (view == requireView().findViewById<Button>(R.id.tv_9)) {
            onActionListener?.onAction(CLICK, 25)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Clicks on the digit buttons are taken by their own listeners, so only clicks that reach
        // the container itself trigger back handling.
        requireView().findViewById<RelativeLayout>(R.id.layout_container).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity!!.onBackPressed()
            }
        })

        requireView().findViewById<Button>(R.id.tv_av).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_select).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_0).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_1).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_2).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_3).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_4).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_5).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_6).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_7).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_8).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.tv_9).setOnClickListener(this)
    }

}
