/*
 * Shows and controls one background-music device of a room. The view is filled from the cached
 * device object, taps and seek-bar moves call the device's play, song, volume and on/off commands,
 * and the source picker sends its choice through BackgroundMusicProtocol. A socket receiver is
 * registered in onAttach and unregistered in onDestroy. While it is registered, each read response
 * that isSelf matches rewrites the on/off, source, volume and play-state fields and their views.
 * mStatus, mVolume and isOn are shared state that taps, the seek bar and socket replies all
 * overwrite.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.backgroundMusic
import com.rensara.sky.devices.device
import com.rensara.sky.inter.OnActionListener
import com.rensara.sky.protocol.BackgroundMusicProtocol
import com.rensara.sky.sheetdialog.SimpleBottomSheetDialogFragment
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.VibrateUtils
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter

class BackgroundMusicFragment : DefaultDeviceFragment() , View.OnClickListener {

    /**
     * Lazy, so context!! is read only on first use, which must come after the fragment is attached
     * or it throws.
     */
    private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }

    private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
    private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
    /**
     * Looked up from the two argument indices; a missing key makes Bundle.getInt return 0, so room
     * and device default to index 0.
     */
    private val mDevice: device by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }

    private val mUserStore by lazy { UserStore(context!!) }

    /**
     * 0 means paused and 1 means playing; it picks the play or pause icon and background here, in
     * onClick and in the receiver.
     */
    private var mStatus = 0
    private var mVolume = 10
    /**
     * 0 means off and any other value means on; onClick sends it to the device through
     * settingOnOff.
     */
    private var isOn = 0

    /**
     * Built once from the device's type, address and channel fields; the receiver uses its isSelf
     * to keep only replies from this device.
     */
    internal val mBackgroundMusicProtocol by lazy { BackgroundMusicProtocol(context!!, mDevice.type, mDevice.addr, mDevice.channelType, mDevice.channel) }


    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // mSocketActionAdapter is a property initializer that runs at construction, so it already
        // exists here even though it is declared lower in the class. onDestroy opens the same ip
        // and port pair so the unregister reaches this connection.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).registerReceiver(mSocketActionAdapter)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any other device subtype keeps the layout defaults and gets no listeners.
        if(mDevice !is backgroundMusic) return
        val dev = mDevice as backgroundMusic

        // onClick repeats this rule, so it always holds before this view sends a command.
        if (dev.type == 75) dev.module = 75

        mVolume = dev.volume

        isOn = dev.onOff

        // When the device is off, neither branch runs and the icon keeps its layout default. On
        // first creation mStatus is 0, so the play icon shows; the second branch applies when the
        // view is rebuilt after a reply has set mStatus to 1.
        if( isOn == 1 ) {
            if (mStatus == 0) {
                view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_bofang)
                view.findViewById<View>(R.id.view_music_2).setBackgroundResource(R.drawable.bg_music_3)
            } else {
                view.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_zanting)
                view.findViewById<View>(R.id.view_music_2).setBackgroundResource(R.drawable.bg_music_2)
            }
        }

        view.findViewById<ImageView>(R.id.iv_status).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.layout_next_song).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.layout_prev_song).setOnClickListener(this)

        view.findViewById<LinearLayout>(R.id.layout_volume_minus).setOnClickListener(this)
        view.findViewById<LinearLayout>(R.id.layout_volume_plus).setOnClickListener(this)

        view.findViewById<Button>(R.id.btn_kaiguan).setOnClickListener(this)

        view.findViewById<SeekBar>(R.id.seek_bar).setProgress(mVolume)
        view.findViewById<SeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Runs on every change, including progress set by the receiver. For example,
                // dragging to 0 switches to the mute icon at once.
                mVolume = progress
                if (mVolume == 0) {
                    getView()!!.findViewById<ImageView>(R.id.iv_volume).setImageResource(R.drawable.ic_jingyin)
                } else {
                    getView()!!.findViewById<ImageView>(R.id.iv_volume).setImageResource(R.drawable.ic_shengyin)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Sent only on release, so one drag sends a single volume command rather than one
                // per step.
                dev.settingVolume(mVolume)
            }
        })

        if (mVolume == 0) {
            view.findViewById<ImageView>(R.id.iv_volume).setImageResource(R.drawable.ic_jingyin)
        } else {
            view.findViewById<ImageView>(R.id.iv_volume).setImageResource(R.drawable.ic_shengyin)
        }

        if (isOn == 0) {
            view.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_open)
            val tv_status = view.findViewById<TextView>(R.id.tv_status)
            tv_status.text = "开启"
        } else {
            view.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_close)
            val tv_status = view.findViewById<TextView>(R.id.tv_status)
            tv_status.text = "关闭"
        }

        view.findViewById<TextView>(R.id.tv_source).let {
            it.setOnClickListener { v ->
                SimpleBottomSheetDialogFragment.start(fragmentManager!!, "TYPE_PLAYER_SOURCE", object : OnActionListener {
                    override fun onAction(name: String?, obj: Any?) {
                        // obj must be the chosen Int index into player_source; the same index goes
                        // to the device and picks the label text.
                        val index = obj as Int
                        mBackgroundMusicProtocol.source(index)
                        val texts = resources.getStringArray(R.array.player_source)

                        getView()!!.findViewById<TextView>(R.id.tv_source).setText("音源：${texts[index]}")
                    }
                })
            }
        }
        // The label starts at entry 0 and stays there until a reply reports the device's real
        // source.
        view.findViewById<TextView>(R.id.tv_source).let {
            it.setText("音源：${resources.getStringArray(R.array.player_source)[0]}")
        }
    }

    override fun readStatus() {
        super.readStatus()
        // The device's answer arrives later, on the socket thread path, in mSocketActionAdapter.
        mBackgroundMusicProtocol.readStatus()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_background_music, container, false)
    }


    override fun onClick(v: View?) {
        VibrateUtils.vibrate(activity!!)
        val dev = mDevice as backgroundMusic

        if (dev.type == 75) dev.module = 75

        // Dispatch compares the clicked view with each registered view, looked up again by id.
        if (v == view!!.findViewById<ImageView>(R.id.iv_status)) {
            // Toggles locally before any device reply. A later reply that carries params[3]
            // overrides mStatus.
            if (mStatus == 0) {
                dev.play()
                mStatus = 1
                view!!.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_zanting)
                view!!.findViewById<View>(R.id.view_music_2).setBackgroundResource(R.drawable.bg_music_2)
            } else {
                dev.pause()
                mStatus = 0
                view!!.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_bofang)
                view!!.findViewById<View>(R.id.view_music_2).setBackgroundResource(R.drawable.bg_music_3)
            }
        } else if (v == view!!.findViewById<LinearLayout>(R.id.layout_next_song)) {
            dev.nextSong()
        } else if (v == view!!.findViewById<LinearLayout>(R.id.layout_prev_song)) {
            dev.prevSong()
        } else if (v == view!!.findViewById<LinearLayout>(R.id.layout_volume_minus)) {
            // The volume buttons leave mVolume and the seek bar alone; those change only when a
            // reply carries params[2].
            dev.volumeMinus()
        } else if (v == view!!.findViewById<LinearLayout>(R.id.layout_volume_plus)) {
            dev.vomumePlus()
        } else if (v == view!!.findViewById<Button>(R.id.btn_kaiguan)) {
            if (isOn == 0) {
                isOn = 1
                view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_close)
                val tv_status = view!!.findViewById<TextView>(R.id.tv_status)
                tv_status.text = "关闭"
            } else {
                isOn = 0
                view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_open)
                val tv_status = view!!.findViewById<TextView>(R.id.tv_status)
                tv_status.text = "开启"
            }
            // Sends the value after the UI has flipped. For example, isOn 0 becomes 1 and 1 is
            // sent.
            dev.settingOnOff(isOn)
        }
    }

    override fun onDestroy() {
        // Mirrors the registration in onAttach; without it the receiver would outlive the fragment
        // and keep touching its fields.
        OkSocket.open(mUserStore.getIp(), mUserStore.getPort()).unRegisterReceiver(mSocketActionAdapter)

        super.onDestroy()
    }

    private val mSocketActionAdapter = object : SocketActionAdapter() {
        override fun onSocketReadResponse(info: ConnectionInfo?, action: String?, data: OriginalData) {
            super.onSocketReadResponse(info, action, data)

            val head = data.headBytes
            val body = data.bodyBytes

            // Turns the raw head and body into a model whose params are read below by index: 0
            // on/off, 1 source, 2 volume, 3 play state.
            val deviceModel = DeviceParse.format(head, body)

            // 0xFF in a parameter slot means the value was not reported
            if (view != null && mBackgroundMusicProtocol.isSelf(deviceModel)) {
                // The view != null check skips replies that arrive after the view is gone but
                // while the receiver is still registered.
                if (deviceModel.params[0] != 0xFF) {
                    isOn = deviceModel.params[0]
                    if (isOn == 0) {
                        view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_open)
                        val tv_status = view!!.findViewById<TextView>(R.id.tv_status)
                        tv_status.text = "开启"
                    } else {
                        view!!.findViewById<Button>(R.id.btn_kaiguan).setBackgroundResource(R.drawable.btn_close)
                        val tv_status = view!!.findViewById<TextView>(R.id.tv_status)
                        tv_status.text = "关闭"
                    }
                }
                if (deviceModel.params[1] != 0xFF){
                    val texts = resources.getStringArray(R.array.player_source)
                    // An index past the end of the array, for example 7 with five entries, leaves
                    // the label unchanged.
                    if (deviceModel.params[1] < texts.size) view!!.findViewById<TextView>(R.id.tv_source)
                            .setText("音源：${resources.getStringArray(R.array.player_source)[deviceModel.params[1]]}")
                }
                if (deviceModel.params[2] != 0xFF) {
                    mVolume = deviceModel.params[2]
                    if (mVolume == 0) {
                        view!!.findViewById<ImageView>(R.id.iv_volume).setImageResource(R.drawable.ic_jingyin)
                    } else {
                        view!!.findViewById<ImageView>(R.id.iv_volume).setImageResource(R.drawable.ic_shengyin)
                    }
                    view!!.findViewById<SeekBar>(R.id.seek_bar).let {
                        // Setting progress fires onProgressChanged, which sets mVolume again and
                        // redraws the icon. No volume command goes out, because settingVolume is
                        // called only when a touch ends.
                        it.progress = mVolume
                    }
                }
                if (deviceModel.params[3] != 0xFF){
                    // Any reported value other than 1 counts as paused; for example, 2 gives
                    // mStatus 0.
                    mStatus = if (deviceModel.params[3] == 1) 1 else 0
                    if (mStatus == 0) {
                        view!!.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_bofang)
                        view!!.findViewById<View>(R.id.view_music_2).setBackgroundResource(R.drawable.bg_music_3)
                    } else {
                        view!!.findViewById<ImageView>(R.id.iv_status).setImageResource(R.drawable.ic_zanting)
                        view!!.findViewById<View>(R.id.view_music_2).setBackgroundResource(R.drawable.bg_music_2)
                    }
                }
            }
        }

    }
}
