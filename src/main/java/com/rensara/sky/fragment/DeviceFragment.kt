/*
 * Builds a two-column grid of device categories, showing only the categories that at least one
 * device in a visible room belongs to. When the view is created, the adapter is wired to the
 * shared item list, the list is cleared, and loadTypes offers each fixed candidate to addType.
 * addType keeps a candidate only if hasTypeDianqi finds a matching device in the application's
 * room data.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.adapter.DeviceProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DataBean

import kotlinx.android.synthetic.main.fragment_device_2.*

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

class DeviceFragment : BaseFragment() {

    /**
     * The adapter and addType share the same Items instance, so adding to mItems changes what the
     * grid shows.
     */
    private val mMultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }
    private val mItems by lazy { Items() }

    private val myApp: MingouApplication by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before the adapter is attached, so that TypeBean items can be bound through
        // DeviceProvider.
        mMultiTypeAdapter.register(TypeBean::class.java, DeviceProvider())

        recycler_view.layoutManager = GridLayoutManager(context, 2)
        recycler_view.adapter = mMultiTypeAdapter

        // The fragment's lazy mItems outlives its view, so without clearing, a recreated view
        // would list every category twice.
        mItems.clear()
        loadTypes()
    }

    /**
     * Called once per candidate, so the whole list is refreshed after each one, kept or not.
     */
    private fun addType(t: TypeBean) {
        if (hasTypeDianqi(t)) {
            mItems.add(t)
        }
        mMultiTypeAdapter?.notifyDataSetChanged()
    }

    /**
     * Each candidate gives a display name, an asset image, a type code and a second code, where -1
     * means none. Kept candidates appear in this order.
     */
    private fun loadTypes() {
        addType(TypeBean("灯", "file:///android_asset/bg_lamp.png", 1, 26))
        addType(TypeBean("地暖", "file:///android_asset/bg_floor_heating.png", 4, -1))
        addType(TypeBean("电视", "file:///android_asset/bg_television.png", 44, 28))
        addType(TypeBean("窗帘", "file:///android_asset/bg_curtain.png", 3, 25))
        // The only candidate with a module value, so it can match through a device's module even
        // though both of its codes are -1.
        addType(TypeBean("影院", "file:///android_asset/bg_cinema.png", -1, -1, 0))
        addType(TypeBean("热水器", "file:///android_asset/bg_water_heater.png", 38, -1))
        addType(TypeBean("环境", "file:///android_asset/bg_surroundings.png", 31, -1))
        addType(TypeBean("空调", "file:///android_asset/bg_air_conditioning.png", 2, 37))
        addType(TypeBean("背景音乐", "file:///android_asset/bg_background_music.png", 9, -1))
        addType(TypeBean("红外", "file:///android_asset/bg_infrared.png", 17, -1))
        addType(TypeBean("门锁", "file:///android_asset/bg_door_lock.png", 27, -1))
        addType(TypeBean("新风", "file:///android_asset/bg_fresh_air.png", 7, -1))
        addType(TypeBean("调光灯", "file:///android_asset/bg_lamp.png", 8, -1))
        addType(TypeBean("播放器", "file:///android_asset/bg_background_music.png", 40, 43))
        addType(TypeBean("投影仪", "file:///android_asset/bg_cinema.png", 41, 24))
        addType(TypeBean("点歌机", "file:///android_asset/bg_background_music.png", 45, 46))
        addType(TypeBean("功放", "file:///android_asset/bg_infrared.png", 39, 42))
    }

    /**
     * Returns true at the first matching device in any room other than the hidden one. With no
     * rooms, or no match, it returns false.
     */
    private fun hasTypeDianqi(type: TypeBean): Boolean {
        val dataBean: DataBean = myApp.allDatas
        val roomsSize = dataBean.roomsSize
        for (i in 0 until roomsSize) {
            if (myApp.allDatas.getRoomName(i) != MingouApplication.hideRoomName) {
                // Throws if a scanned room has no device list.
                val beans = myApp.allDatas.getRoomDianqiBeans(i)!!
                val len = beans.size
                for (j in 0 until len) {
                    val bean = beans[j]
                    if (bean.type == type.type) {
                        return true
                    } else if (type.type2 >= 0 && bean.type == type.type2) {
                        return true
                    } else if (type.module >= 0) {
                        val device = bean.device
                        val module = device.module
                        if (module in 65..69) {
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_device_2, container, false)
    }

    /**
     * module defaults to -1, which turns off the module check in hasTypeDianqi.
     */
    inner class TypeBean(var name: String, var icon_name: String, var type: Int, var type2: Int, var module: Int = -1)
}
