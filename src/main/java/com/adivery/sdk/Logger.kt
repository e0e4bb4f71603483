/*
 * Writes debug messages under the Adivery tag through one shared instance.
 */
package com.adivery.sdk

import android.util.Log

class Logger {
    fun log(message: String) {
        Log.d("Adivery", message)
    }

    companion object {
        val instance = Logger()
    }
}
