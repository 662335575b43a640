/*
 * Finds an .m3u8 playlist URL for a WebView page in two ways: by checking each resource request
 * the WebView makes, and by injecting a script after each page load that reports candidates
 * through a JavaScript interface named Android. Both paths write into the same AtomicReference,
 * and each one sets it only while it is still null, so a value that is already there is kept. The
 * script hooks fetch and XMLHttpRequest.open and watches video and source elements for src
 * changes. It also dispatches synthetic input events and calls play() on the first video, after
 * 500 ms and again after 1500 ms.
 */
package com.elritra.app.ui.player

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicReference

class M3u8InterceptingWebViewClient(
    private val foundM3u8: AtomicReference<String?>,
    private val viewModel: PlayerViewModel
) : WebViewClient() {

    /**
     * WebView calls this off the main thread, which is why the shared AtomicReference is used.
     * Returning the superclass result lets every request load as usual, so requests are only
     * observed.
     */
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        val url = request?.url?.toString().orEmpty()
        // Matches a path that ends in .m3u8 or has a query after it, such as x.m3u8?t=1. A form
        // with only a fragment, such as x.m3u8#a, is not matched here.
        if (foundM3u8.get() == null && (url.endsWith(".m3u8") || url.contains(".m3u8?"))) {
            foundM3u8.set(url)
            viewModel.log("WebView", "Interceptado request .m3u8: $url")
        }
        return super.shouldInterceptRequest(view, request)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // Any exception while building or injecting the script is swallowed, so the page keeps
        // working without the capture script.
        try {
            // The window.__m3u8_injected flag stops repeated onPageFinished calls on the same
            // document from wrapping fetch and XHR twice. send() drops strings without .m3u8 and
            // does nothing if Android.onM3u8 is missing. Each hook sits in its own try/catch, so a
            // failure in one does not stop the others or break the page's scripts.
            val js = """
    (function(){
      if (window.__m3u8_injected) return;
      window.__m3u8_injected = true;
      
      function send(url){
        try{
          if(!url) return;
          if(url.indexOf('.m3u8')===-1) return;
          if(typeof Android !== 'undefined' && Android.onM3u8){
            Android.onM3u8(url);
          }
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
            if(n.tagName && n.tagName.toLowerCase() === 'source'){
              var s = n.getAttribute('src') || n.src;
              if(s) send(s);
            }
            if(n.tagName && n.tagName.toLowerCase() === 'video'){
              var v = n.getAttribute('src') || n.src;
              if(v) send(v);
              var srcs = n.querySelectorAll('source');
              srcs.forEach(function(x){ var s = x.getAttribute('src')||x.src; if(s) send(s); });
            }
          }catch(e){}
        }
        
        var mo = new MutationObserver(function(muts){
          muts.forEach(function(m){
            if(m.addedNodes){
              m.addedNodes.forEach(function(node){
                inspectNode(node);
              });
            }
            if(m.attributeName && (m.attributeName==='src' || m.attributeName==='data-src')){
              inspectNode(m.target);
            }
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
            try{
              var evt = new Event(evtName, {bubbles:true, cancelable:true});
              video.dispatchEvent(evt);
              document.body.dispatchEvent(evt);
            }catch(e){}
          });
          try{ video.play().then(function(){}, function(){}); }catch(e){}
        }
        setTimeout(fireGesture, 500);
        setTimeout(fireGesture, 1500);
      }catch(e){}
      
    })();
""".trimIndent()
            // The callback is null because the script's return value is not used; results arrive
            // only through the bridge.
            view?.evaluateJavascript(js, null)
        } catch (_: Exception) {}
    }
}
