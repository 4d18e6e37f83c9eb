/*
 * Lets the user find a device's current address by a key press and then change that address. The
 * two buttons each send a command through MainProtocol or AddressProtocol and start an Rx
 * interval, which is a timeout for the reply. Replies arrive over EventBus as OriginalData on the
 * main thread. They are parsed by DeviceParse and matched against each protocol. A matching reply
 * clears the subscriptions, hides the progress bar and reports the result.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.rensara.sky.R
import com.rensara.sky.protocol.AddressProtocol
import com.rensara.sky.protocol.MainProtocol
import com.rensara.sky.utils.CountDownTimerUtils
import com.rensara.sky.utils.DeviceParse
import com.rensara.sky.utils.StringUtils
import com.rensara.sky.utils.Toasts
import com.xuhao.didi.core.pojo.OriginalData
import kotlinx.android.synthetic.main.activity_modify_address.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 修改设备地址
 */
class ModifyAddressActivity : BaseActivity() {

    private val mCountDownTimerUtils: CountDownTimerUtils by lazy { CountDownTimerUtils() }
    private val mMainProtocol: MainProtocol by lazy { MainProtocol(this as Context) }
    private val mAddressProtocol: AddressProtocol by lazy { AddressProtocol(this as Context) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens before the layout is set, so a reply posted as soon as a command
        // goes out can still reach cmdResponse; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setContentView(R.layout.activity_modify_address)
    }

    /**
     * Runs after setContentView, so the synthetic view references are ready for wiring here.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        tv_toolbar_title.text = "修改地址"

        btn_location.setOnClickListener { _ -> localTimer() }
        btn_modify.setOnClickListener { _ ->
            closeKeyInput()
            modifyTimer()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cmdResponse(data: OriginalData) {
        val model = DeviceParse.format(data)
        if (mMainProtocol.isLocation(model)) {
            clearSubscribe()
            progressbar.visibility = View.GONE

            // A reply counts as a success only when mark is 0 and at least two params exist.
            if (model.mark == 0 && model.length >= 2) {
                // 0xFF in either param means failure; for params 0x1A and 0x03 the old-address
                // field gets "1a".
                if (model.params[0] as Int? != 0xFF && model.params[1] as Int? != 0xFF) {
                    //初始设备地址
                    edit_address_1.setText(Integer.toHexString(model.params[0] as Int))
                    Toasts.show("定位成功")
                    return
                }
            }
            Toasts.show("定位失败")

        } else if (mAddressProtocol.isModifyAddress(model)) {
            clearSubscribe()
            progressbar.visibility = View.GONE
            if (model.mark == 0 && model.length >= 2) {
                Toasts.show("修改成功")
            } else {
                Toasts.show("修改失败")
            }
        }
    }

    private fun localTimer() {
        val disposable = mCountDownTimerUtils.interval(15)
                .doOnSubscribe {
                    // The command is sent when the 15-unit interval is subscribed, so the timeout
                    // starts together with the request.
                    mMainProtocol.locationKey(14)
                    tv_progress.text = "按键定位中"
                    progressbar.visibility = View.VISIBLE
                }
                .doOnTerminate {
                    progressbar.visibility = View.GONE
                    Toasts.show("操作超时")
                }.subscribe({}, {
                    //不做处理
                })
        addSubscribe(disposable)
    }

    private fun modifyTimer() {
        val oldAddress: String = edit_address_1.text.toString()
        val newAddress: String = edit_address_2.text.toString()
        // An empty field is rejected first, before the hex check is made on it.
        if (oldAddress.isEmpty() || !StringUtils.isHexInt(oldAddress)) {
            Toasts.show("请填写正确的老地址")
            return
        }
        if (newAddress.isEmpty() || !StringUtils.isHexInt(newAddress)) {
            Toasts.show("请填写正确的新地址")
            return
        }
        val disposable = mCountDownTimerUtils.interval(3)
                .doOnSubscribe {
                    // Both inputs passed the hex check above, so base-16 parsing turns "1A" into
                    // 26; the old address is set before the modify command is sent.
                    mAddressProtocol.setMAddress(Integer.parseInt(oldAddress, 16))
                    mAddressProtocol.modifyAddress(Integer.parseInt(newAddress, 16))
                    tv_progress.text = "修改地址中"
                    progressbar.visibility = View.VISIBLE
                }
                .doOnTerminate {
                    progressbar.visibility = View.GONE
                    Toasts.show("操作超时")
                }.subscribe({}, {
                    //不做处理
                })
        addSubscribe(disposable)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, ModifyAddressActivity::class.java)
            context.startActivity(starter)
        }
    }
}
