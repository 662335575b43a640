/*
 * Exposes a method that page JavaScript can call, forwarding only non-empty strings to a Kotlin
 * callback.
 */
package com.elritra.app.ui.player

import android.webkit.JavascriptInterface

class JsBridge(private val onCapture: (String) -> Unit) {
    @JavascriptInterface
    fun onM3u8(found: String?) {
        if (!found.isNullOrEmpty()) onCapture(found)
    }
}
