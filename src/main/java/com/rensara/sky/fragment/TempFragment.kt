package com.rensara.sky.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Empty page. MainActivity2 puts one at each end of its pager so that swiping past the last real
 * page wraps around.
 */
class TempFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View(inflater.context)
    }
}
