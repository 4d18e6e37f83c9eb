/*
 * Callback the host app implements to react to an environment switch.
 */
package com.drarovan.ylkit.inter

import com.drarovan.ylkit.utils.YLKitConsts.EnvType

interface YLKitDebugInterface {

    fun envChange(envType:EnvType)
}
