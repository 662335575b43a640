/*
 * Watches a WebView for the first .m3u8 playlist URL and stores it in a shared reference that the
 * worker reads. Two paths can fill it. shouldInterceptRequest checks each network request URL.
 * onPageFinished injects script that hooks fetch, XMLHttpRequest and video/source elements, then
 * reports matches to a JavaScript object named Android. Both paths set the reference only while it
 * is still empty.
 */
package com.elritra.app.workers

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicReference

class WebViewM3u8Client(
    private val foundM3u8: AtomicReference<String?>,
    private val worker: DownloadWorker
) : WebViewClient() {
    override fun shouldInterceptRequest(
        view: WebView?,
        request: WebResourceRequest?
    ): WebResourceResponse? {
        // A missing request or URL becomes an empty string, which never matches.
        val url = request?.url?.toString() ?: ""
        // Matches a URL ending in .m3u8 or one followed by a query, such as
        // .../index.m3u8?token=1.
        if (foundM3u8.get() == null &&
            (url.endsWith(".m3u8") || url.contains(".m3u8?"))) {
            foundM3u8.set(url)
            worker.log("WebView", "Interceptado request de red: $url")
        }
        // Requests are only observed, and the base result lets the WebView load them normally.
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * A null view skips injection, and any exception from evaluation is swallowed so this callback
     * never throws.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Inyecta JS que reporta las URLs .m3u8 al puente Android
        view?.let { webView ->
            try {
                // The window flag stops a repeated page-finished event from hooking the page
                // twice. The script only looks for the substring .m3u8, so it reports more URLs
                // than the request check above does. fetch is checked for a string or an object
                // with url, and XHR open is checked on its second argument. A MutationObserver
                // catches added video/source nodes and changes to src or data-src, and existing
                // nodes are scanned once. At 500 ms and at 1500 ms, synthetic pointer, click and
                // focus events and play() are sent to the first video so that players waiting for
                // a gesture start loading.
                webView.evaluateJavascript(
                    """(function(){
  if (window.__m3u8_injected) return;
  window.__m3u8_injected = true;
  function send(url){
    try{
      if(!url) return;
      if(url.indexOf('.m3u8')===-1) return;
      if(typeof Android !== 'undefined' && Android.onM3u8){ Android.onM3u8(url); }
    }catch(e){}
  }
  try{
    const _fetch = window.fetch;
    window.fetch = function(...args){
      try{
        const u = args[0];
        if(typeof u === 'string' && u.indexOf('.m3u8')!==-1) send(u);
        if(u && typeof u === 'object' && u.url && u.url.indexOf('.m3u8')!==-1) send(u.url);
      }catch(e){}
      return _fetch.apply(this, args);
    }
  }catch(e){}
  try{
    const _open = XMLHttpRequest.prototype.open;
    XMLHttpRequest.prototype.open = function(method, u){
      try{
        if(typeof u === 'string' && u.indexOf('.m3u8')!==-1) send(u);
      }catch(e){}
      return _open.apply(this, arguments);
    }
  }catch(e){}
  try{
    function inspectNode(n){
      try{
        if(!n) return;
        if(n.tagName && n.tagName.toLowerCase() === 'source'){ var s = n.getAttribute('src') || n.src; if(s) send(s); }
        if(n.tagName && n.tagName.toLowerCase() === 'video'){
          var v = n.getAttribute('src') || n.src; if(v) send(v);
          var srcs = n.querySelectorAll('source');
          srcs.forEach(function(x){ var s = x.getAttribute('src')||x.src; if(s) send(s); });
        }
      }catch(e){}
    }
    var mo = new MutationObserver(function(muts){
      muts.forEach(function(m){
        if(m.addedNodes){ m.addedNodes.forEach(function(node){ inspectNode(node); }); }
        if(m.attributeName && (m.attributeName==='src' || m.attributeName==='data-src')){ inspectNode(m.target); }
      });
    });
    mo.observe(document, { childList:true, subtree:true, attributes:true, attributeFilter:['src','data-src']});
    document.querySelectorAll('video, source').forEach(function(n){ inspectNode(n); });
  }catch(e){}
  try{
    function fireGesture(){
      var vids = document.getElementsByTagName('video');
      if(!vids || vids.length===0) return;
      var video = vids[0];
      ['pointerdown','mousedown','mouseup','click','focus'].forEach(function(evtName){
        try{ var evt = new Event(evtName, {bubbles:true, cancelable:true}); video.dispatchEvent(evt); document.body.dispatchEvent(evt); }catch(e){}
      });
      try{ video.play().then(function(){}, function(){}); }catch(e){}
    }
    setTimeout(fireGesture, 500);
    setTimeout(fireGesture, 1500);
  }catch(e){}
})();""",
                    null
                )
            } catch (e: Exception) {
                // Se ignoran los errores
            }
        }
    }
}
