package com.rensara.sky.fragment

import android.support.v4.app.Fragment
import android.view.View

/**
 * Abstract base shared by the app's fragments.
 */
abstract class BaseFragment : Fragment() {
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
}
