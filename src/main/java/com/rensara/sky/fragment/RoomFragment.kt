/*
 * Shows the rooms from the application's shared data as a list, with RoomProvider registered for
 * RoomBean rows once the view exists. The list is rebuilt on every resume, so room changes made
 * elsewhere show up when the screen returns. Rooms named MingouApplication.hideRoomName are left
 * out.
 */
package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.rensara.sky.R
import com.rensara.sky.adapter.RoomProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.RoomBean

import kotlinx.android.synthetic.main.fragment_room_2.*

import me.drakeet.multitype.MultiTypeAdapter

class RoomFragment : BaseFragment() {

    private val mMultiTypeAdapter by lazy {
        MultiTypeAdapter()
    }
    private val myApp by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mMultiTypeAdapter.register(RoomBean::class.java, RoomProvider())
        recycler_view.setAdapter(mMultiTypeAdapter)
        recycler_view.emptyFooter()
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    private fun initData() {
        val size = myApp.allDatas.roomsSize
        val list = mutableListOf<RoomBean>()
        // room_index keeps the room's position in the full data, not in the filtered list. For
        // example, with room 1 hidden, room 2 becomes list row 1 but still carries room_index 2.
        for (i in 0 until size){
            if (myApp.allDatas.getRoomName(i) != MingouApplication.hideRoomName){
                list.add(myApp.allDatas.getRoomBean(i).apply {
                    room_index = i
                })
            }
        }
        recycler_view.resetList(list)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_room_2, container, false)

    }

}
