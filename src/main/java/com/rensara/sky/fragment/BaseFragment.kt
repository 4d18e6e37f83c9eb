package com.rensara.sky.fragment

import android.support.v4.app.Fragment

/**
 * Abstract base shared by the app's fragments; adds no behaviour itself.
 */
abstract class BaseFragment : Fragment()
