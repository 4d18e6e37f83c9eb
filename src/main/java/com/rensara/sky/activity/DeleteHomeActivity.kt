/*
 * Opens a screen that only inflates activity_delete_home. It reads no extras, and neither onCreate
 * nor the pass-through onContentChanged attaches listeners or keeps state.
 */
package com.rensara.sky.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rensara.sky.R

class DeleteHomeActivity : BaseActivity() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, DeleteHomeActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_delete_home)
    }

    override fun onContentChanged() {
        super.onContentChanged()
    }

}
