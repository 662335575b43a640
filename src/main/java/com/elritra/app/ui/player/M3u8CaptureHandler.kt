/*
 * Serves as the bridge callback: while the shared reference is still null, it stores a captured
 * string containing .m3u8, after passing it and the page url through
 * viewModel.makeAbsoluteIfNeeded, and logs it.
 */
package com.elritra.app.ui.player

import java.util.concurrent.atomic.AtomicReference

internal class M3u8CaptureHandler(
    private val url: String,
    private val viewModel: PlayerViewModel,
    private val foundM3u8: AtomicReference<String?>
) : (String) -> Unit {
    override fun invoke(captured: String) {
        if (foundM3u8.get() == null && captured.contains(".m3u8")) {
            foundM3u8.set(viewModel.makeAbsoluteIfNeeded(url, captured))
            viewModel.log("WebView-JS", "Bridge capturó m3u8: ${foundM3u8.get()}")
        }
    }
}
