/*
 * Shows the readings of one environment sensor device, picked by the room and device indexes in
 * the fragment arguments. readStatus sends a status query through a QualityProtocol built from
 * that device's addr, channelType and channel. Replies arrive as OriginalData events on the main
 * thread through the default EventBus, which is registered in onAttach and unregistered in
 * onDestroy. Each reply that isSelf accepts is decoded into two-byte fields, and each valid field
 * becomes one EnvironmentModel. These rebuild the Items list behind the MultiTypeAdapter, which is
 * then refreshed.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.rensara.sky.R
import com.rensara.sky.adapter.EnvironmentProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.model.EnvironmentModel
import com.rensara.sky.protocol.QualityProtocol
import com.rensara.sky.utils.DeviceParse
import com.xuhao.didi.core.pojo.OriginalData
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChuanGanQiFragment : DefaultDeviceFragment() {

    /**
     * Resolved lazily on first use, so the fragment must be attached by then; context!! throws
     * otherwise.
     */
    private val myApp by lazy {
        MingouApplication.getInstance().setContext(context!!)
    }

    /**
     * arguments!! throws if the fragment was created without a Bundle; a missing key reads as 0.
     */
    private val  mRoomIndex by lazy {
        arguments!!.getInt("roomIndex")
    }

    private val  mDeviceIndex by lazy {
        arguments!!.getInt("deviceIndex")
    }

    private val mDevice by lazy {
        myApp.getRoomDevice(mRoomIndex, mDeviceIndex)
    }

    /**
     * Built once per fragment instance, which also triggers the device lookup on the first
     * readStatus or incoming reply.
     */
    private val mQualityProtocol by lazy {
        QualityProtocol(context!!, mDevice.addr, mDevice.channelType, mDevice.channel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chuanganqi, container, false)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The guard keeps a second attach of the same instance from registering twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    private val mItems by lazy { Items() }
    private val mMultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The provider must be registered before any EnvironmentModel reaches the adapter, or
        // binding it fails.
        mMultiTypeAdapter.register(
            EnvironmentModel::class.java,
            EnvironmentProvider()
        )

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mMultiTypeAdapter
    }

    override fun readStatus() {
        super.readStatus()
        mQualityProtocol.readStatus()
    }

    /**
     * Receives every OriginalData posted on the default bus, including replies meant for other
     * devices; isSelf filters those out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        val ret = DeviceParse.format(data!!.headBytes, data.bodyBytes)
        val workModel = ret
        if (mQualityProtocol.isSelf(workModel)) {
            // Clearing first makes each reply fully replace the previous readings, so a field
            // absent from this reply disappears from the list.
            mItems.clear()
            // Each field is a high byte then a low byte; length must cover both, and the pair is
            // skipped if either byte is 0xFF.
            if(workModel.length>=2&&(workModel.params!![0]!=0xFF&&workModel.params!![1]!= 0xFF)) {
                //温度
                var addo=""
                // The top bit of the high byte is the sign; the remaining 15 bits hold tenths of a
                // degree.
                if(workModel.params!![0]!!.ushr(7)==1){
                    addo = "-"
                }
                // Example: bytes 0x81, 0x2C give sign "-" and (1*256+44)/10.0 = 30.0, shown as
                // "-30.0".
                val temp=((workModel.params!![0]!!.and(0x7f))*256+(workModel.params!![1]!!)) / 10.0
                mItems.add(EnvironmentModel(1,addo+temp,"℃"))
            }

            if(workModel.length>=4&& (workModel.params!![2]!=0xFF && workModel.params!![3]!=0xFF)) {
                //湿度
                val temp= ((workModel.params!![2]!!)*256+(workModel.params!![3]!!)) / 10.0
                mItems.add(EnvironmentModel(2,temp.toString(),"%"))
            }

            if(workModel.length>=6&& (workModel.params!![4]!=0xFF && workModel.params!![5]!=0xFF)) {
                //光照
                val temp=(workModel.params!![4]!!)*256+(workModel.params!![5]!!)
                mItems.add(EnvironmentModel(3,temp.toString(),"lux"))
            }

            if(workModel.length>=8&& (workModel.params!![6]!=0xFF && workModel.params!![7]!=0xFF)) {
                val temp=(workModel.params!![6]!!)*256+(workModel.params!![7]!!)
                // Raw 16-bit value with an empty unit string.
                mItems.add(EnvironmentModel(4,temp.toString(),""))
            }

            //以下各项：高字节最高位为单位标志（1 为 ug/m3，否则 ppm）
            if(workModel.length>=10&& (workModel.params!![8]!=0xFF && workModel.params!![9]!=0xFF)) {
                var units=""
                if(workModel.params!![8]!!.ushr(7)==1){
                    units = "ug/m3"
                }else{
                    units = "ppm"
                }
                // Example: 0x80, 0x23 give 35 in ug/m3, while 0x00, 0x23 give 35 in ppm.
                val temp=((workModel.params!![8]!!.and(0x7f))*256+(workModel.params!![9]!!))
                mItems.add(EnvironmentModel(5,temp.toString(),units))
            }

            // Same layout as the field above, for type 6 from bytes 10 and 11.
            if(workModel.length>=12&& (workModel.params!![10]!=0xFF && workModel.params!![11]!=0xFF)) {
                var units=""
                if(workModel.params!![10]!!.ushr(7)==1){
                    units = "ug/m3"
                }else{
                    units = "ppm"
                }
                val temp=((workModel.params!![10]!!.and(0x7f))*256+(workModel.params!![11]!!))
                mItems.add(EnvironmentModel(6,temp.toString(),units))
            }

            // Same layout, for type 7 from bytes 12 and 13.
            if(workModel.length>=14&& (workModel.params!![12]!=0xFF && workModel.params!![13]!=0xFF)) {
                var units=""
                if(workModel.params!![12]!!.ushr(7)==1){
                    units = "ug/m3"
                }else{
                    units = "ppm"
                }
                val temp=((workModel.params!![12]!!.and(0x7f))*256+(workModel.params!![13]!!))
                mItems.add(EnvironmentModel(7,temp.toString(),units))
            }

            // Same layout, for type 8 from bytes 14 and 15.
            if(workModel.length>=16&& (workModel.params!![14]!=0xFF && workModel.params!![15]!=0xFF)) {
                var units=""
                if(workModel.params!![14]!!.ushr(7)==1){
                    units = "ug/m3"
                }else{
                    units = "ppm"
                }
                val temp=((workModel.params!![14]!!.and(0x7f))*256+(workModel.params!![15]!!))
                mItems.add(EnvironmentModel(8,temp.toString(),units))
            }

            // Same layout, for type 9 from bytes 16 and 17.
            if(workModel.length>=18&& (workModel.params!![16]!=0xFF && workModel.params!![17]!=0xFF)) {
                var units=""
                if(workModel.params!![16]!!.ushr(7)==1){
                    units = "ug/m3"
                }else{
                    units = "ppm"
                }
                val temp=((workModel.params!![16]!!.and(0x7f))*256+(workModel.params!![17]!!))
                mItems.add(EnvironmentModel(9,temp.toString(),units))
            }

            // A full refresh is used because the list was cleared and rebuilt rather than edited
            // item by item.
            mMultiTypeAdapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        // Stops the bus from delivering replies to a destroyed fragment whose lazy fields still
        // hold its context.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
