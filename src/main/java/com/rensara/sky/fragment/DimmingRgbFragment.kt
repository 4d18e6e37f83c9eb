/*
 * Controls one RGB dimming channel of a device, chosen by room and device index from the
 * arguments, over the socket connection for the stored ip and port. A receiver registered in
 * onAttach and removed in onDestroy takes status replies for this device's address and channel,
 * stores brightness (0 to 100) and color (0 to 255 per channel), and refreshes the seek bar and
 * preview. Color picks and seek bar releases scale the stored color by brightness into the
 * device's 0 to 200 range and send it through adjustRgbw.
 */
package com.rensara.sky.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import com.makeramen.roundedimageview.RoundedImageView
import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.devices.device
import com.rensara.sky.protocol.DimmingRgbProtocol
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.widget.ColorPicker
import com.rensara.sky.widget.CustomSeekBar
import com.xuhao.didi.core.pojo.OriginalData
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter
import kotlin.math.max

class DimmingRgbFragment : DefaultDeviceFragment() {
  private val myApp by lazy { MingouApplication.getInstance().setContext(context!!) }
  /**
   * Both indexes must be present in the arguments, or the first access throws.
   */
  private val mRoomIndex by lazy { arguments!!.getInt("roomIndex") }
  private val mDeviceIndex by lazy { arguments!!.getInt("deviceIndex") }
  private val mDevice by lazy { myApp.getRoomDevice(mRoomIndex, mDeviceIndex) }
  private val mUserStore by lazy { UserStore(context!!) }
  private val mDimmingRgbProtocol by lazy { DimmingRgbProtocol(context!!, mDevice.addr, mDevice.channel) }

  /** 调色盘红色 */
  private var mRed = 255
  /** 调色盘绿色 */
  private var mGreen = 0
  /** 调色盘蓝色 */
  private var mBlue = 0
  /** 调色盘亮度 */
  private var mLight = 0

  /**
   * mLight starts at 0, so any color picked before a status reply or seek bar change is sent as 0,
   * 0, 0.
   */
  private val mSocketActionAdapter = object : SocketActionAdapter() {
    override fun onSocketReadResponse(
      info: ConnectionInfo?,
      action: String?,
      data: OriginalData
    ) {
      super.onSocketReadResponse(info, action, data)
      val headBytes = data.headBytes
      val bodyBytes = data.bodyBytes

      val model = DeviceParse.format(headBytes, bodyBytes)
      val dimmingRgbProtocol = mDimmingRgbProtocol

      if (dimmingRgbProtocol.isSelf(model)) {
        // Other devices of the same protocol reply on this shared socket, so replies for another
        // address or channel are dropped.
        if (model.address != mDevice.addr || model.channel != mDevice.channel) {
          return
        }
        // Brightness is the largest channel halved, e.g. params 200, 100, 0 give 100.
        val light = max((model.params[0] as Number).toInt(), max((model.params[1] as Number).toInt(), (model.params[2] as Number).toInt())) / 2 // 把200比例转为100比例
        mLight = light
        // With zero brightness the color cannot be recovered, and dividing would fail, so red is
        // kept as the default.
        if (light == 0) {
          mRed = 255
          mGreen = 0
          mBlue = 0
        } else {
          // Undoes the brightness scaling, e.g. 200 at brightness 100 gives 255 and 100 gives 127.
          mRed = ((model.params[0] as Number).toInt() * 255) * 100 / 200 / mLight
          mGreen = ((model.params[1] as Number).toInt() * 255) * 100 / 200 / mLight
          mBlue = ((model.params[2] as Number).toInt() * 255) * 100 / 200 / mLight
        }
        // State is stored even when no view exists yet or any longer; only the widget update is
        // skipped.
        val rootView = view ?: return
        rootView.findViewById<CustomSeekBar>(R.id.seek_bar_light).setProgress(light)
        val rgb = Color.rgb((model.params[0] as Number).toInt(), (model.params[1] as Number).toInt(), (model.params[2] as Number).toInt())
        rootView.findViewById<RoundedImageView>(R.id.iv_color).setColorFilter(rgb)
      }
    }
  }

  override fun onAttach(context: Context?) {
    super.onAttach(context)
    OkSocket.open(mUserStore.ip, mUserStore.port).registerReceiver(mSocketActionAdapter)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    requireView().findViewById<ColorPicker>(R.id.color_picker)
      .setOnColorSelectedListener {
        it.also {
          mRed = Color.red(it)
          mGreen = Color.green(it)
          mBlue = Color.blue(it)
          // Example: red 255 at brightness 50 gives 255 * 200 * 50 / 255 / 100 = 100.
          val rp1 = mRed * 200 * mLight / 255 / 100 // 把255比例转为200比例，再乘以亮度比例
          val rp2 = mGreen * 200 * mLight / 255 / 100 // 把255比例转为200比例，再乘以亮度比例
          val rp3 = mBlue * 200 * mLight / 255 / 100 // 把255比例转为200比例，再乘以亮度比例
          mDimmingRgbProtocol.adjustRgbw(rp1, rp2, rp3)
          requireView().findViewById<RoundedImageView>(R.id.iv_color)
            .setColorFilter(Color.rgb(rp1, rp2, rp3))
        }
      }

    requireView().findViewById<CustomSeekBar>(R.id.seek_bar_light).setOnSeekBarChangeListener(object:
      SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
      }

      override fun onStartTrackingTouch(seekBar: SeekBar?) {

      }

      // The command is sent only when the thumb is released, so a drag produces one write.
      override fun onStopTrackingTouch(seekBar: SeekBar) {
        seekBar.progress.also {
          mLight = it
        }

        val rp1 = mRed * 200 * mLight / 255 / 100 // 把255比例转为200比例，再乘以亮度比例
        val rp2 = mGreen * 200 * mLight / 255 / 100 // 把255比例转为200比例，再乘以亮度比例
        val rp3 = mBlue * 200 * mLight / 255 / 100 // 把255比例转为200比例，再乘以亮度比例
        mDimmingRgbProtocol.adjustRgbw(rp1, rp2, rp3)
        requireView().findViewById<RoundedImageView>(R.id.iv_color)
          .setColorFilter(Color.rgb(rp1, rp2, rp3))
      }
    })

    // Requests the current state once listeners are in place, so the reply can set the controls.
    mDimmingRgbProtocol.readStatus()
  }

  override fun readStatus() {
    super.readStatus()

    mDimmingRgbProtocol.readStatus()
  }

  override fun onDestroy() {
    // Removes the receiver from the connection for the same stored ip and port that onAttach
    // registered it on.
    OkSocket.open(mUserStore.ip, mUserStore.port).unRegisterReceiver(mSocketActionAdapter)
    super.onDestroy()
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_dimming_rgb, container, false)
  }
}
