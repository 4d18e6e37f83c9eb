package com.drarovan.ylkit.utils

object YLKitConsts {

    /**
     * The app's server environment; NONE means none has been stored yet.
     */
    enum class EnvType {
        NONE, DEBUG, TEST, PRERELEASE, PRODUCTION
    }
}
