/*
 * Builds a tabbed, swipeable screen that shows one page for each matching device found across the
 * application's rooms. The launch extras (title, two device types and a module flag) are read
 * lazily and decide which devices match. Setting the content view leads to onContentChanged, which
 * sets up the toolbar and then runs initData. initData fills mItems and mFragments at the same
 * indices and wires up the pager and tabs. The adapter takes page titles from mItems and pages
 * from mFragments, and selecting a page asks that page's fragment to read its status.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.ViewGroup
import android.widget.TextView

import com.rensara.sky.R
import com.rensara.sky.application.MingouApplication
import com.rensara.sky.data.DianqiIconView
import com.rensara.sky.fragment.BackgroundMusicFragment
import com.rensara.sky.fragment.BoFangQiFragment
import com.rensara.sky.fragment.ChuanGanQiFragment
import com.rensara.sky.fragment.ChuangLianFragment
import com.rensara.sky.fragment.CinemaBoFangQiFragment
import com.rensara.sky.fragment.CinemaDianGeJiFragment
import com.rensara.sky.fragment.CinemaDianShiFragment
import com.rensara.sky.fragment.CinemaGongFangFragment
import com.rensara.sky.fragment.CinemaTouYingYiFragment
import com.rensara.sky.fragment.DefaultDeviceFragment
import com.rensara.sky.fragment.DiNuanFragment
import com.rensara.sky.fragment.DianGeJiFragment
import com.rensara.sky.fragment.DianShiFragment
import com.rensara.sky.fragment.DimmingDoubleFragment
import com.rensara.sky.fragment.DimmingRgbFragment
import com.rensara.sky.fragment.GongFangFragment
import com.rensara.sky.fragment.KongTiaoFragment
import com.rensara.sky.fragment.Light2Fragment
import com.rensara.sky.fragment.MenSuoFragment
import com.rensara.sky.fragment.MuBuFragment
import com.rensara.sky.fragment.PointMoveFragment
import com.rensara.sky.fragment.RedBoFangQiFragment
import com.rensara.sky.fragment.RedDianGeJiFragment
import com.rensara.sky.fragment.RedDianShiFragment
import com.rensara.sky.fragment.RedGongFangFragment
import com.rensara.sky.fragment.RedHeatFragment
import com.rensara.sky.fragment.RedKongTiaoFragment
import com.rensara.sky.fragment.RedPanelFragment
import com.rensara.sky.fragment.RedTouYingYiFragment
import com.rensara.sky.fragment.TouYingYiFragment
import com.rensara.sky.fragment.XinFengFragment
import com.rensara.sky.utils.Consts

/**
 * 按标题、类型或模块列出各房间中的同类设备, 每个设备一页, 由标签切换
 */
class DeviceListActivity : BaseActivity() {

    private val mTitle: String? by lazy {  intent.getStringExtra(KEY_TITLE)  }
    /**
     * Missing int extras default to -1. For mType2 and mModule, a negative value turns off the
     * matching filter branch in initData.
     */
    private val mType: Int by lazy {  intent.getIntExtra(KEY_TYPE, -1)  }
    private val mType2: Int by lazy {  intent.getIntExtra(KEY_TYPE_2, -1)  }
    private val mModule: Int by lazy {  intent.getIntExtra(KEY_MODULE, -1)  }
    /**
     * Index-aligned with mFragments, so item i and fragment i always describe the same device and
     * page.
     */
    private val mItems = ArrayList<DianqiIconView>()
    private val mFragments = ArrayList<DefaultDeviceFragment>()
    private val myApp: MingouApplication by lazy { MingouApplication.getInstance().setContext(this) }

    companion object {
        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_TYPE = "KEY_TYPE"
        private const val KEY_TYPE_2 = "KEY_TYPE_2"
        private const val KEY_MODULE = "KEY_MODULE"

        /**
         * module defaults to -1, which leaves the module branch of initData switched off. Pass any
         * value of 0 or more to include devices whose module is in 65..69.
         */
        fun start(context: Context, title: String, type: Int, type2: Int, module: Int = -1) {
            val intent = Intent(context, DeviceListActivity::class.java)
            intent.putExtra(KEY_TITLE, title)
            intent.putExtra(KEY_TYPE, type)
            intent.putExtra(KEY_TYPE_2, type2)
            intent.putExtra(KEY_MODULE, module)
            context.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_list)
    }

    /**
     * Runs when setContentView installs the layout, so the toolbar, pager and tab views can be
     * found here. It also means initData runs only after the views exist.
     */
    override fun onContentChanged() {
        super.onContentChanged()
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val toolbarTitle = findViewById<TextView>(R.id.tv_toolbar_title)
        toolbarTitle.text = mTitle

        initData()
    }

    private fun initData() {
        // Rooms whose name equals hideRoomName are skipped. Every other room's devices are tested
        // against the filters in order, and roomIndex and devIndex are kept so each page can refer
        // back to its device.
        for ((roomIndex, room) in myApp.allDatas.rooms.withIndex()) {
            if (room.name == MingouApplication.hideRoomName) {
                continue
            }
            for ((devIndex, devBean) in myApp.allDatas.getRoomDianqiBeans(roomIndex).withIndex()) {
                // This first branch depends only on the title, not on mType. With the title "调光灯",
                // a device whose type maps through typeToModule to 3, 70 or 71 is listed. Because
                // the branches form an else-if chain, a device is added at most once even when
                // several conditions hold.
                if (mTitle=="调光灯" && Consts.typeToModule(devBean.type) in listOf(3,70,71)) {
                    val name = room.name + "-" + devBean.name
                    mItems.add(DianqiIconView(devBean, name, roomIndex, devIndex))
                }
                else if (devBean.type == mType) {
                    val name = room.name + "-" + devBean.name
                    mItems.add(DianqiIconView(devBean, name, roomIndex, devIndex))
                }
                else if (mType2 >= 0 && devBean.type == mType2) {
                    val name = room.name + "-" + devBean.name
                    mItems.add(DianqiIconView(devBean, name, roomIndex, devIndex))
                }
                else if (mModule >= 0 && devBean.device.module in 65..69) {
                    val name = room.name + "-" + devBean.name
                    mItems.add(DianqiIconView(devBean, name, roomIndex, devIndex))
                }
            }
        }

        // The page class is chosen from the device type, and several types share a class. For
        // example, both 2 and 72 give KongTiaoFragment, and both 29 and 22 give MuBuFragment. Any
        // type not listed falls back to DefaultDeviceFragment.
        for (item in mItems) {
            val fragment = when(item.bean.type){
                2,72 -> KongTiaoFragment()
                3-> PointMoveFragment()
                4,73 -> DiNuanFragment()
                28 -> DianShiFragment()
                7,74 -> XinFengFragment()
                29 -> MuBuFragment()
                22 -> MuBuFragment()
                8-> Light2Fragment()
                9, 75 -> BackgroundMusicFragment()
                17-> RedPanelFragment()
                37->RedKongTiaoFragment()
                38->RedHeatFragment()
                39->GongFangFragment()
                40->BoFangQiFragment()
                41->RedTouYingYiFragment()
                42->RedGongFangFragment()
                43->RedBoFangQiFragment()
                44->RedDianShiFragment()
                45->RedDianGeJiFragment()
                24-> TouYingYiFragment()
                25, 76 -> ChuangLianFragment()
                27 -> MenSuoFragment()
                46-> DianGeJiFragment()
                31-> ChuanGanQiFragment()
                48 ->CinemaTouYingYiFragment()
                49 ->CinemaGongFangFragment()
                50 ->CinemaBoFangQiFragment()
                51 ->CinemaDianGeJiFragment()
                52 ->CinemaDianShiFragment()
                53 ->DimmingDoubleFragment()
                54 ->DimmingRgbFragment()
                else -> DefaultDeviceFragment()
            }
            // The arguments carry the room and device indices collected above, so each fragment
            // knows which device in the application's data it shows.
            val bundle = Bundle()
            bundle.putInt("roomIndex", item.roomIndex)
            bundle.putInt("deviceIndex", item.dianqiIndex)
            fragment.arguments = bundle
            mFragments.add(fragment)
        }
        val pageChangeListener = object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // mFragments is indexed by page position, which is why the list must stay aligned
                // with the adapter's pages.
                mFragments[position].readStatus()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        }
        val pager: ViewPager = findViewById(R.id.pager)
        pager.addOnPageChangeListener(pageChangeListener)
        pager.adapter = DevicePagerAdapter(supportFragmentManager)

        val tabLayout: TabLayout = findViewById(R.id.layout_tab)
        // setupWithViewPager creates one tab per page, labelled by the adapter's getPageTitle.
        tabLayout.setupWithViewPager(findViewById(R.id.pager))
        val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            // Jumps straight to the chosen page without smooth scrolling. This fires the pager's
            // onPageSelected, so the device status is read for that page.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val pager: ViewPager = findViewById(R.id.pager)
                // The tab argument is forced non-null here.
                pager.setCurrentItem(tab!!.position, false)
            }
        }
        tabLayout.addOnTabSelectedListener(tabSelectedListener)
    }

    //destroyItem置为空, 已创建的页面不会被移除
    inner class DevicePagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Returns the prebuilt fragment for the position rather than creating a new one.
         */
        override fun getItem(position: Int): Fragment = mFragments[position]

        override fun getCount(): Int = mFragments.size

        /**
         * Tab labels take the "room-device" name built in initData.
         */
        override fun getPageTitle(position: Int): CharSequence = mItems[position].name

        /**
         * Keeps mFragments pointing at the fragment actually attached for each page, including
         * those the fragment manager restores after the activity is recreated.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The fragment manager may hand back a fragment it already holds, such as one restored
            // after the activity is recreated. A result that is not a DefaultDeviceFragment leaves
            // mFragments unchanged.
            val obj = super.instantiateItem(container, position)
            (obj as? DefaultDeviceFragment)?.let { mFragments[position] = it }
            return obj
        }

        /**
         * Because this body is empty, a page that scrolls out of range stays attached and keeps
         * its state.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {

        }
    }
}
