/*
 * Shows the user's device entries in a list and, after the user confirms, switches to the chosen
 * device, loads its data and opens the main screen. On each onResume, DevicePresenter fills the
 * shared Items with the returned models plus one trailing HomeFootModel. The registered providers
 * report taps back through onAction. A confirmed choice runs deviceSwitch and then deviceDownload,
 * which replaces the application's allDatas, saves it, stores the device id and password in
 * UserStore and starts MainActivity2. If the download fails, the same steps run on
 * Consts.DEFAULT_DATA.
 */
package com.rensara.sky.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.rensara.sky.R
import com.rensara.sky.adapter.HomeFootProvider
import com.rensara.sky.adapter.HomeProvider
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DataBean
import com.rensara.sky.exception.APIException
import com.rensara.sky.exception.ExceptionHandler
import com.rensara.sky.inter.OnActionListListener
import com.rensara.sky.model.HomeFootModel
import com.rensara.sky.model.HomeModel
import com.rensara.sky.presenter.DevicePresenter
import com.rensara.sky.store.preference.UserStore
import com.rensara.sky.utils.ActivityStackUtils
import com.rensara.sky.utils.Consts

import javax.inject.Inject

import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

/**
 * 切换房间
 */

class SwitchRoomActivity : BaseActivity(),OnActionListListener {
    companion object {
        const val TYPE_DEFAULT = "TYPE_DEFAULT"

        const val TYPE_LOGIN = "TYPE_LOGIN"

        /**
         * The type defaults to TYPE_DEFAULT and reaches HomeProvider through mType.
         */
        fun start(context: Context, type: String = TYPE_DEFAULT) {
            val intent = Intent(context, SwitchRoomActivity::class.java)
            intent.putExtra(KEY_TYPE, type)
            context.startActivity(intent)
        }

        private var KEY_TYPE = "KEY_TYPE"
    }

    @Inject lateinit var mUserStore : UserStore
    /**
     * Read on first use in onContentChanged. A launch that bypasses start() leaves it null.
     */
    private val mType by lazy { intent.getStringExtra(KEY_TYPE) }
    private val mItems by lazy { Items() }
    private val mMultiTypeAdapter by lazy { MultiTypeAdapter(mItems) }
    private val mDevicePresenter by lazy { DevicePresenter(this) }

    private val myApp by lazy { MingouApplication.getInstance().setContext(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        component().inject(this)
        // Registered under the TYPE_LOGIN key. onDestroy removes it, and a finished switch calls
        // clear with the same key.
        ActivityStackUtils.add(TYPE_LOGIN,this)
        setContentView(R.layout.activity_switch_room)
    }

    /**
     * Runs when setContentView installs the layout, so the views exist here. The adapter and
     * providers are ready before onResume supplies any items.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        findViewById<TextView>(R.id.tv_toolbar_title).text = "账户管理"

        val recyclerView: RecyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.adapter = mMultiTypeAdapter

        // mType is passed to HomeProvider here, so it is read from the intent at this point.
        mMultiTypeAdapter.register(HomeModel::class.java, HomeProvider(this,mType))
        mMultiTypeAdapter.register(HomeFootModel::class.java, HomeFootProvider(this))
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
    }

    /**
     * Called from every onResume, so the list refreshes after returning from AddHomeActivity or
     * HomeDetailActivity.
     */
    private fun deviceList(){
        mDevicePresenter.deviceList()
                .doOnTerminate { findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE }
                .subscribe({
                    // Clearing first stops repeated resumes from duplicating rows. Adding the
                    // footer last keeps it after the device rows, so three devices give four
                    // items.
                    mItems.clear()
                    mItems.addAll(it)
                    mItems.add(HomeFootModel())
                    mMultiTypeAdapter.notifyDataSetChanged()
                },{ExceptionHandler.capture(it)})
    }

    private fun deviceSwitch(device: HomeModel){
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        mDevicePresenter.deviceSwitch(device.deviceId)
                .doOnTerminate { findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE }
                .subscribe({
                    // Reached only when the switch request succeeds. The download then loads that
                    // device's data.
                    deviceDownload(device)
                    myApp.setting.userDatas.RemotePwd = device.devicePwd
                    }
                ,{ExceptionHandler.capture(it)})
    }

    private fun deviceDownload(device: HomeModel){
        findViewById<ProgressBar>(R.id.progressbar).visibility = View.VISIBLE
        mDevicePresenter.deviceDownload(device.deviceId)
                .doOnTerminate {  findViewById<ProgressBar>(R.id.progressbar).visibility = View.GONE }
                .subscribe({
                    val data = it.value.data

                    // With this builder only fields marked @Expose are filled from the JSON. All
                    // other DataBean fields keep their defaults.
                    val gson = GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .create()
                    myApp.allDatas = gson.fromJson<DataBean>(data,
                            object : TypeToken<DataBean>() {}.getType())

                    // The target device id is set on the parsed data before it is initialised and
                    // written by saveDataFile.
                    myApp.allDatas.setRemoteId(device.deviceId)

                    myApp.initDeviceDataInBeans()
                    myApp.saveDataFile();

                    // The id and password are written to UserStore only after the data file has
                    // been saved.
                    mUserStore.setDeviceId(device.deviceId)
                    mUserStore.setDevicePass(device.devicePwd)

                    // MainActivity2 is started first, and then every activity registered under
                    // TYPE_LOGIN, this one included, is cleared.
                    com.rensara.sky.activity.MainActivity2.start(this)
                    ActivityStackUtils.clear(TYPE_LOGIN)

                },{ ExceptionHandler.capture(it,object :
                    ExceptionHandler.ExternalExceptionHandler{
                    // Download failed: fall back to the default data set
                    override fun handleException(exception: APIException?) {
                        // These are the same steps as the success path, fed with the built-in
                        // constant instead of the downloaded payload.
                        val data = Consts.DEFAULT_DATA

                        val gson = GsonBuilder()
                                .excludeFieldsWithoutExposeAnnotation()
                                .create()
                        myApp.allDatas = gson.fromJson<DataBean>(data,
                                object : TypeToken<DataBean>() {}.getType())

                        myApp.allDatas.setRemoteId(device.deviceId)

                        myApp.initDeviceDataInBeans()
                        myApp.saveDataFile();

                        mUserStore.setDeviceId(device.deviceId)
                        mUserStore.setDevicePass(device.devicePwd)

                        com.rensara.sky.activity.MainActivity2.start(this@SwitchRoomActivity)
                        ActivityStackUtils.clear(TYPE_LOGIN)
                    }

                })})
    }

    override fun onDestroy() {
        ActivityStackUtils.remove(TYPE_LOGIN,this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        deviceList()
    }

    /**
     * Picks the action by its type string, and unmatched types do nothing. For QIEHUAN, EDIT and
     * CLICK, obj is cast to HomeModel, so the provider must pass one.
     */
    override fun onAction(type: String?, obj: Any?, position: Int) {
        when{
            type == HomeFootProvider.CLICK ->{ AddHomeActivity.start(this)}
            type == HomeProvider.QIEHUAN ->{
                val builder = AlertDialog.Builder(this)
                builder.setTitle("切换房间")
                builder.setMessage("如有数据修改，请先备份，切换后未备份数据将会丢失。")
                // The switch starts only from the positive button. The negative button has no
                // listener and only dismisses the dialog.
                builder.setPositiveButton("切换") { dialogInterface, i -> deviceSwitch(obj as HomeModel) }
                builder.setNegativeButton("取消", null)
                builder.show()
            }
            type == HomeProvider.EDIT -> HomeDetailActivity.start(this,obj as HomeModel)
            type == HomeProvider.CLICK ->{
                val builder = AlertDialog.Builder(this)
                builder.setMessage("是否切换")
                // This is the same confirmation as QIEHUAN but without a title. Both lead to
                // deviceSwitch.
                builder.setPositiveButton("切换") { dialogInterface, i -> deviceSwitch(obj as HomeModel) }
                builder.setNegativeButton("关闭", null)
                builder.show()
            }
        }
    }
}
