/*
 * Takes .m3u8 URLs that injected page script reports and stores the first non-empty one in the
 * shared reference, resolved against the page URL.
 */
package com.elritra.app.workers

import android.webkit.JavascriptInterface
import java.util.concurrent.atomic.AtomicReference

class JsM3u8Bridge(
    private val foundM3u8: AtomicReference<String?>,
    private val worker: DownloadWorker,
    private val url: String
) {
    @JavascriptInterface
    fun onM3u8(found: String?) {
        // Only the first capture is stored, and any later reports are ignored.
        if (!found.isNullOrEmpty() && foundM3u8.get() == null) {
            foundM3u8.set(worker.makeAbsoluteIfNeeded(url, found))
            worker.log("WebView-JS", "¡Capturado desde JS! ${foundM3u8.get()}")
        }
    }
}
