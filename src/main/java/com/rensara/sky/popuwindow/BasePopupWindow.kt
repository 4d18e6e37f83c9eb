/*
 * Popup base that collects Rx subscriptions added by subclasses and clears them on every dismiss,
 * so their streams stop with the window.
 */
package com.rensara.sky.popuwindow

import android.widget.PopupWindow
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class BasePopupWindow : PopupWindow() {

    private val compositeDisposable = CompositeDisposable()

    protected fun addSubscribe(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    override fun dismiss() {
        clearSubscribe()
        super.dismiss()
    }

    /**
     * clear disposes each held subscription but keeps the container usable, so a popup shown again
     * can add new ones.
     */
    fun clearSubscribe() {
        compositeDisposable.clear()
    }
}
