/*
 * Shows a device's saved remote-control keys as buttons at their saved positions inside a custom
 * view group, and sends a key's code when it is tapped. onViewCreated copies the device's key
 * list, attaches the single group to drag_layout and defers initData until the group has a size.
 * initData inflates one DraggableTextView per key, converts its percentage position to pixels and
 * wires its click to vibrate, send the key's addr and channel through irDevice and show a toast.
 * HelloViewGroup's onLayout then places each key at its mx/my offset with its measured size.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.YaokongqiBtnBean
import com.rensara.sky.devices.irDevice
import com.rensara.sky.ui.DraggableTextView
import com.rensara.sky.utils.Toasts
import com.rensara.sky.utils.VibrateUtils
import kotlinx.android.synthetic.main.fragment_pannel.*

class RedPanelFragment : DefaultDeviceFragment() {
    // Lazily resolved on first use, so the fragment must be attached (context non-null) by then.
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }
    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex")}
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    // Uses the room and device indices from the arguments; a missing key makes Bundle.getInt
    // return 0.
    private val mDevice by lazy { myApp.getRoomDevice(mRoomIndex,mDeviceIndex) }
    private val yktbtns by lazy { ArrayList<YaokongqiBtnBean>() }
    private val mGroup by lazy { HelloViewGroup(context!!) }
    private val subViews = mutableListOf<DraggableTextView>()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The copied list outlives the view, so it is cleared to avoid duplicate keys when the
        // view is recreated.
        yktbtns.clear()
        if (mDevice.bean.yktbtns != null) {
            if (mDevice.bean.yktbtns.size > 0 ) {
                mDevice.bean.yktbtns.forEach {
                    yktbtns.add(it)
                }
            }
        }
        (mGroup.parent as? ViewGroup)?.removeView(mGroup)
        // Old key views are dropped so initData rebuilds them from the current list.
        mGroup.removeAllViews()
        subViews.clear()
        drag_layout.addView(mGroup)
        // The keys are placed at percentages of the group's size, known once it is laid out.
        mGroup.post { initData() }
    }

    private fun initData() {
        val inflater = LayoutInflater.from(context!!)
        yktbtns.forEach { bean ->
            val tv =
                inflater.inflate(R.layout.yaokongqi_button, null) as DraggableTextView
            tv.text = bean.name
            tv.addr = bean.addr
            tv.channel = bean.channel
            tv.enableTouch(false)
            // bean.x / bean.y are stored as percentages of the group size
            tv.my = (bean.y * mGroup.measuredHeight / 100).toInt()
            // For example, bean.x = 50 in a group 1080 pixels wide gives mx = 540.
            tv.mx = (bean.x * mGroup.measuredWidth / 100).toInt()
            tv.setOnClickListener {
                VibrateUtils.vibrate(activity!!)
                irDevice().sendInstruction(tv.addr,tv.channel)
                val s = "'${tv.text}'指令已发送"
                Toasts.show(s)
            }
            // Ids follow insertion order: 0, 1, 2 and so on.
            tv.id = subViews.size
            // Both specs are 0 (UNSPECIFIED), so the key takes its natural size; onLayout relies
            // on this because the group never measures its children.
            tv.measure(0, 0)
            subViews.add(tv)
            mGroup.addView(tv)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_pannel, container, false)
    }

    private inner class HelloViewGroup(internal var mContext: Context) : ViewGroup(mContext) {
        override fun onLayout(p0: Boolean, p1: Int, p2: Int, p3: Int, p4: Int) {
            val childCount = this.childCount
            // Only DraggableTextView children are positioned, relative to the group's top-left
            // corner; the bounds parameters are ignored.
            for (i in 0..childCount - 1) {
                val childAt = getChildAt(i)
                if (childAt != null ) {
                    if (childAt is DraggableTextView) {
                        childAt.layout(
                            childAt.mx,
                            childAt.my,
                            childAt.mx + childAt.measuredWidth,
                            childAt.my + childAt.measuredHeight
                        )
                    }
                }
            }
        }

    }

}
