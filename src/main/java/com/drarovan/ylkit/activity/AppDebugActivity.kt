/*
 * Shows a screen of radio buttons for picking the app environment and applies each pick.
 * setContentView triggers onContentChanged, which first checks the button for the environment
 * saved in YLKitStore and only then registers the listener. Each later selection goes through
 * YLKitManager.envChange, which saves it and notifies the registered callback. The back image
 * closes the screen.
 */
package com.drarovan.ylkit.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import com.drarovan.ylkit.R
import com.drarovan.ylkit.manager.YLKitManager
import com.drarovan.ylkit.store.YLKitStore
import com.drarovan.ylkit.utils.YLKitConsts.EnvType

class AppDebugActivity : AppCompatActivity() {

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets the screen start from a non-Activity context such as an
         * Application.
         */
        fun start(context: Context) {
            val i = Intent(context, AppDebugActivity::class.java)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(i)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.yl_activity_debug)

    }

    /**
     * Runs after setContentView has inflated the layout, so the views looked up here exist.
     */
    override fun onContentChanged() {
        super.onContentChanged()

        // Must run before the listener is set, or checking the saved button would call envChange
        // with the value just read.
        initStatus()

        findViewById<RadioGroup>(R.id.yl_rg_debug).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                findViewById<RadioButton>(R.id.yl_rb_debug).id ->
                    YLKitManager.envChange(this@AppDebugActivity, EnvType.DEBUG)
                findViewById<RadioButton>(R.id.yl_rb_test).id ->
                    YLKitManager.envChange(this@AppDebugActivity, EnvType.TEST)
                findViewById<RadioButton>(R.id.yl_rb_prerelease).id ->
                    YLKitManager.envChange(this@AppDebugActivity, EnvType.PRERELEASE)
                findViewById<RadioButton>(R.id.yl_rb_production).id ->
                    YLKitManager.envChange(this@AppDebugActivity, EnvType.PRODUCTION)
            }
        }

        findViewById<ImageView>(R.id.yl_iv_back).setOnClickListener {
            finish()
        }

    }

    /**
     * Maps the stored environment to its radio button; NONE or any unlisted value falls back to
     * the debug button.
     */
    private fun initStatus() {
        when (YLKitStore(this).getEnvType()) {
            EnvType.DEBUG ->
                findViewById<RadioGroup>(R.id.yl_rg_debug)
                        .check(findViewById<RadioButton>(R.id.yl_rb_debug).id)

            EnvType.TEST ->
                findViewById<RadioGroup>(R.id.yl_rg_debug)
                        .check(findViewById<RadioButton>(R.id.yl_rb_test).id)

            EnvType.PRERELEASE ->
                findViewById<RadioGroup>(R.id.yl_rg_debug)
                        .check(findViewById<RadioButton>(R.id.yl_rb_prerelease).id)

            EnvType.PRODUCTION ->
                findViewById<RadioGroup>(R.id.yl_rg_debug)
                        .check(findViewById<RadioButton>(R.id.yl_rb_production).id)

            else ->
                findViewById<RadioGroup>(R.id.yl_rg_debug)
                        .check(findViewById<RadioButton>(R.id.yl_rb_debug).id)
        }
    }

}
