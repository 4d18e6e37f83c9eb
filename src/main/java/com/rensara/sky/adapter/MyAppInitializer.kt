package com.rensara.sky.adapter

import com.rensara.sky.application.MingouApplication

/**
 * Wraps MingouApplication.getInstance() in a no-argument function object that returns the
 * application.
 */
internal object MyAppInitializer : () ->MingouApplication {

    override fun invoke(): MingouApplication {
        return MingouApplication.getInstance()
    }
}
