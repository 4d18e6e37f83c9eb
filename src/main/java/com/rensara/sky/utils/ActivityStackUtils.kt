/*
 * Keeps activities in named stacks, keyed by a flow string, so that a whole flow can be closed at
 * once. Each method creates an empty stack for a key it has not seen.
 */
package com.rensara.sky.utils

import android.app.Activity
import android.support.v4.app.ActivityCompat
import java.util.Stack

object ActivityStackUtils {
    const val TYPE_LOGIN = "TYPE_LOGIN"
    const val TYPE_REGISTER = "TYPE_REGISTER"
    const val TYPE_RESET = "TYPE_RESET"
    const val TYPE_TRANSFER = "TYPE_TRANSFER"

    private val stacks = HashMap<String, Stack<Activity>>()

    fun add(type: String, activity: Activity) {
        val stack = stacks[type] ?: Stack()
        stack.add(activity)
        stacks[type] = stack
    }

    fun remove(type: String, activity: Activity) {
        val stack = stacks[type] ?: Stack()
        stack.remove(activity)
        stacks[type] = stack
    }

    fun clear(type: String) {
        val stack = stacks[type] ?: Stack()
        // Finishes the activities from the top of the stack down, so the newest goes first, and
        // then empties the stack while keeping its key.
        for (index in stack.size - 1 downTo 0) {
            val activity = stack[index]
            ActivityCompat.finishAfterTransition(activity)
        }
        stack.clear()
        stacks[type] = stack
    }

}
