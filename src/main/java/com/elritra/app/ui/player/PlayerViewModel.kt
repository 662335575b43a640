package com.elritra.app.ui.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.webkit.WebView
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.squareup.duktape.Duktape
import com.elritra.app.data.repository.AnimeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.URI
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import java.util.regex.Pattern
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup

@HiltViewModel
class PlayerViewModel @Inject constructor(
    private val savedStateHandle: SavedStateHandle,
    @ApplicationContext private val appContext: Context,
    internal val repository: AnimeRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<PlayerUiState>(PlayerUiState.Loading)
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    // Entrada sin filtrar
    private val initialUrl: String = URLDecoder.decode(
        checkNotNull(savedStateHandle.get<String>("link")),
        StandardCharsets.UTF_8.toString()
    )

    val animeId: Int? = savedStateHandle.get<Int>("animeId")
    val episodeNumber: String? = savedStateHandle.get<String>("episodeNumber")

    private val client = OkHttpClient.Builder().apply {
        followRedirects(true)
        followSslRedirects(true)
        // Timeouts responsivos
        callTimeout(25, TimeUnit.SECONDS)
        connectTimeout(12, TimeUnit.SECONDS)
        readTimeout(25, TimeUnit.SECONDS)
    }.build()

    private val m3u8Regex: Pattern = Pattern.compile("(https?://[^\\s\"'<>]+?\\.m3u8[^\\s\"'<>]*)")

    // Patrones para probes / scripts
    private val candidateUrlRegex = Pattern.compile("(?i)(https?://[^\\s\"'<>]+?(?:playlist|player|stream|video|embed|get|json)[^\\s\"'<>]*)")
    private val fetchRegex = Pattern.compile("fetch\\(\\s*['\"]([^'\"]+)['\"]")
    private val xhrRegex = Pattern.compile("open\\(\\s*['\"]GET['\"]\\s*,\\s*['\"]([^'\"]+)['\"]")
    private val ajaxRegex = Pattern.compile("\\$.(?:get|ajax|getJSON)\\(\\s*['\"]([^'\"]+)['\"]")
    private val sourcesRegex = Pattern.compile("sources\\s*:\\s*\\[\\s*\\{\\s*file\\s*:\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE)
    private val fileJsonKeyRegex = Pattern.compile("(?i)\"?(?:file|url|src|hls|m3u8|playlist)\"?\\s*[:=]\\s*['\"]([^'\"]+)['\"]")

    companion object {
        private const val DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/140.0.0.0 Safari/537.36"
        private const val DEFAULT_ACCEPT_LANGUAGE = ""
    }

    init {
        // Lógica de acceso directo
        if (isLocalFile(initialUrl)) {
            log("Offline", "Archivo local detectado: $initialUrl")
            updateSuccess(initialUrl) // Se envía la ruta del archivo como si fuera un stream de video.
        } else {
            extractM3u8FromSource()
        }
    }

    /*
     * Función de ayuda para determinar si el link proporcionado es un archivo local o una URL remota.
     * Se considera local si:
     *     1.     Empieza con "/storage/"
     *     2.     Empieza con "/data/"
     *     3.     Contiene "/Android/data/"
     *     4.     No empieza con "http"
     */
    private fun isLocalFile(path: String): Boolean =
        path.startsWith("/storage/") || path.startsWith("/data/") || path.contains("/Android/data/")
                    || !path.startsWith("http")


    fun log(tag: String, msg: String): Int = Log.d("DeathNote", "[$tag] $msg")

    private fun detectProvider(url: String): Provider {
        val host = try {
            URI(url).host ?: ""
        } catch (_: Exception) {
            ""
        }
        return when {
            host.contains("christopheruntilpoint") -> Provider.JILLIAN
            host.contains("dumbalag") -> Provider.DUMBALAG
            host.contains("byseraguci") -> Provider.FILEMOON
            host.contains("luluvdoo") -> Provider.LULUDOO
            else -> Provider.UNKNOWN
        }
    }

    fun extractM3u8FromSource() {
        viewModelScope.launch {
            _uiState.value = PlayerUiState.Loading

            val provider = detectProvider(initialUrl)
            log("Strategy", "L y su app de kawaii animes me mandan un nuevo reto, el proveedor es $provider, que empiece el juego")

            val result = when (provider) {
                Provider.LULUDOO -> extractForLulu()
                Provider.FILEMOON -> extractForFilemoon()
                Provider.JILLIAN -> extractForJillian()
                Provider.DUMBALAG -> extractForDumba()
                Provider.UNKNOWN -> extractGeneric()
            }

            if (result == null) {
                log("Failure", "la estrategia para $provider fallo, que irritante, L cree que con esto puede detenerme, pero solo es un contratiempo en mi plan perfecto")
                updateError("No se pudo extraer el video, por favor vuelve a intentarlo.")
            }
        }
    }

    /* Lulu estrategia: fetch HTML y buscar .m3u8 con regex. */
    private suspend fun extractForLulu(): String? {
        log("", "Esto es demasiado facil, es una trampa tan obvia de L, patetico, eliminare este obstaculo sin que nadie se de cuenta")
        val html = fetchUrlRaw(initialUrl)
        if (html.isNullOrEmpty()) return null
        findM3u8InText(html, initialUrl)?.let {
            log("Success", "Justo como lo planee, encontrado en el html, mi inteligencia es muy superior a la de L")
            updateSuccess(it)
            return it
        }
        return null
    }

    /* Filemoon */
    private suspend fun extractForFilemoon(): String? {
        log("Filemoon", "Filemoon intenta esconderse como Bocchi en un rincón, pero yo soy como Hitori, encontraré el spotlight... o sea, el m3u8, con un riff rápido y juguetón.")
        val html = fetchUrlRaw(initialUrl) ?: return null
        findM3u8InText(html, initialUrl)?.let {
            log("Filemoon", "¡Golpe directo! Encontrado en el HTML principal, fácil como un solo de guitarra en Bocchi the Rock.")
            updateSuccess(it)
            return it
        }
        // Iframe check
        val doc = Jsoup.parse(html, initialUrl)
        val iframeSrc = doc.select("iframe[src]").firstOrNull()?.attr("src")
        if (iframeSrc.isNullOrBlank()) {
            log("Filemoon", "No hay iframe, hmm... como un episodio sin plot twist en OSHI NO KO. Pasamos al fallback.")
            return extractWithWebViewFallback()
        }
        val iframeUrl = resolveUrl(initialUrl, iframeSrc)
        val iframeFetch = fetchUrlRaw(iframeUrl, initialUrl) ?: return null
        findM3u8InText(iframeFetch, iframeUrl)?.let {
            log("Filemoon", "¡Bam! Encontrado en el iframe HTML, como revelar un secreto en ruso como Alya.")
            updateSuccess(it)
            return it
        }
        val jdoc = Jsoup.parse(iframeFetch, iframeUrl)
        for (script in jdoc.select("script:not([src])")) {
            val data = script.data()
            if (data.contains("") || data.contains("eval(function(p,a,c,k,e,d)")) {
                log("Filemoon", "Script packed detectado, como un misterio en DanDaDan. Vamos a unpackearlo con estilo.")
                val unpacked = unpacker(data)
                if (unpacked.isNullOrEmpty()) {
                    log("Filemoon", "Unpack falló, un bache como en Re:Zero. No pasa nada, soy innovador, fallback incoming.")
                    continue
                }
                log("Filemoon", "Unpacked exitoso, ${unpacked.length} chars. Ahora, a cazar el m3u8 como Nokotan persigue ciervos.")
                findM3u8InText(unpacked, iframeUrl)?.let {
                    log("Success", "¡Encontrado! Justo como predije, m3u8 listo para stream. Ado aprobaría esta victoria épica.")
                    updateSuccess(it)
                    return it
                }
                val patterns = listOf(
                    Regex("file\\s*:\\s*['\"]([^'\"]*\\.m3u8[^'\"]*)['\"]", RegexOption.IGNORE_CASE),
                    Regex("hls\\w*['\"]?\\s*:\\s*['\"]([^'\"]+)['\"]", RegexOption.IGNORE_CASE),
                    Regex("sources\\s*:\\s*\\[\\s*\\{\\s*file\\s*:\\s*['\"]([^'\"]+)['\"]", RegexOption.IGNORE_CASE)
                )
                for (rx in patterns) {
                    rx.find(unpacked)?.let { mat ->
                        val finalUrl = makeAbsoluteIfNeeded(iframeUrl, mat.groupValues[1])
                        log("Success", "Patrón matched, m3u8: $finalUrl. Relajado y victorioso, como Komi en una charla casual.")
                        updateSuccess(finalUrl!!)
                        return finalUrl
                    }
                }
            }
        }
        log("Filemoon", "Nada en los scripts, hora de WebView como plan B. Tranquilo, esto es solo un detour juguetón.")
        return extractWithWebViewFallback()
    }

    /* Jillian */
    private suspend fun extractForJillian(): String? {
        log("Jillian", "Un nuevo nombre, 'jillian', lo eliminare como a los demas, nadie puede oponerse al dios de este nuevo mundo")
        try {
            val html = fetchUrlRaw(initialUrl)
            if (!html.isNullOrEmpty()) {
                val found = findM3u8InText(html, initialUrl)
                if (found != null) {
                    updateSuccess(found)
                    return found
                }
            }
        } catch (e: Exception) {
            // si falla probemos WebView
        }

        // WebView
        val captured = extractM3u8WithWebView(initialUrl)
        if (captured != null) {
            log("Jillian", "Capturado vía WebView/JS hook: $captured")
            updateSuccess(captured)
            return captured
        }
        return extractGeneric()
    }

    /* dumba */
    private suspend fun extractForDumba(): String? {
        log("Dumba", "Este proveedor, 'dumba', intenta ocultar su m3u8 con scripts ofuscados, un juego de niños para mi")
        val html = fetchUrlRaw(initialUrl) ?: return null
        findM3u8InText(html, initialUrl)?.let {
            log("Dumba", "Encontrado en el html, un señuelo tan obvio, L cree que soy un aficionado")
            updateSuccess(it)
            return it
        }
        val doc = Jsoup.parse(html, initialUrl)
        for (script in doc.select("script:not([src])")) {
            val data = script.data()
            if (data.contains("") || data.contains("eval(function(p,a,c,k,e,d)")) {
                log("Dumba", "Un script packed, un acertijo de L, que ingenuo si cree que no puedo resolverlo en segundos")
                val unpacked = unpacker(data)
                if (!unpacked.isNullOrEmpty()) {
                    log("Dumba", "Codigo descifrado, ${unpacked.length} caracteres, todo va de acuerdo al plan.")
                    findM3u8InText(unpacked, initialUrl)?.let {
                        log("Success", "Perfecto, el unpacker funciono, jaque mate L, el juego apenas comienza y yo ya gane")
                        updateSuccess(it)
                        return it
                    }
                    val fallbackPatterns = listOf(
                        Regex("file:\\s*['\"]([^'\"]*\\.m3u8[^'\"]*?)['\"]"),
                        Regex("src:\\s*['\"]([^'\"]*\\.m3u8[^'\"]*?)['\"]"),
                        Regex("source:\\s*['\"]([^'\"]*\\.m3u8[^'\"]*?)['\"]")
                    )
                    for (r in fallbackPatterns) {
                        r.find(unpacked)?.let { m ->
                            val candidate = makeAbsoluteIfNeeded(initialUrl, m.groupValues[1])
                            log("Success", "Encontre el patron que L dejo, un error que le costara caro, encontrado: $candidate")
                            updateSuccess(candidate!!)
                            return candidate
                        }
                    }
                } else {
                    log("Dumba", "Falló el descifrado, un contratiempo insignificante, una mosca que zumba y que eliminare")
                }
            }
        }
        log("Dumba", "El cifrado es interesante, me estan forzando a usar mi plan b, el webview sera su tumba")
        return extractWithWebViewFallback()
    }

    private suspend fun extractWithWebViewFallback(): String? {
        val found = extractM3u8WithWebView(initialUrl)
        if (found != null) {
            log("Success", "Cayeron en la trampa del webview, tal como lo predije, soy invencible")
            updateSuccess(found)
        }
        return found
    }

    /* genérico: probe candidates, iframes y small WebView fallback */
    private suspend fun extractGeneric(): String? {
        log("Generic", "proveedor desconocido, no importa, eliminare a todos los que se interpongan, yo soy la justicia")
        try {
            val html = fetchUrlRaw(initialUrl)
            if (html.isNullOrEmpty()) {
                updateError("Falló la conexion, interferencia externa, Totalplay... No te metas en mis asuntos")
                return null
            }

            findM3u8InText(html, initialUrl)?.let {
                log("Success", "encontrado al primer intento, obviamente, mi mente es superior")
                updateSuccess(it)
                return it
            }

            val candidates = extractCandidatesFromHtml(html, initialUrl)
            for (candidateUrl in limitList(candidates, 40)) {
                val foundCandidate = probeCandidateUrl(candidateUrl, initialUrl)
                if (foundCandidate != null) {
                    log("Success", "Positivo en el sospechoso ($candidateUrl), un nombre menos en la lista, pronto todos caeran")
                    updateSuccess(foundCandidate)
                    return foundCandidate
                }
            }

            // Iframes
            val doc = Jsoup.parse(html, initialUrl)
            val iframes = doc.select("iframe[src]").map { resolveUrl(initialUrl, it.attr("src")) }
            for (iframeUrl in limitList(iframes, 10)) {
                val h = fetchUrlRaw(iframeUrl, initialUrl) ?: continue
                findM3u8InText(h, iframeUrl)?.let {
                    log("Success", "Oculto en un iframe (${iframeUrl}), creen que pueden esconderse de un dios, que ilusos")
                    updateSuccess(it)
                    return it
                }
            }

            val wv = extractWithWebViewFallback()
            if (wv != null) return wv

        } catch (e: Exception) {
            Log.e("ElritraExtractor", "Error crítico en modo genérico", e)
        }
        return null
    }

    /* ========================
       Funciones Auxiliares
       ======================== */

    private fun buildRequest(url: String, referer: String? = null): Request {
        val builder = Request.Builder().url(url)
            .header("User-Agent", DEFAULT_USER_AGENT)
            .header("Accept", "*/*")
            .header("Accept-Language", DEFAULT_ACCEPT_LANGUAGE)
        try {
            val uri = URI(referer ?: initialUrl)
            builder.header("Origin", uri.scheme + "://" + uri.host)
        } catch (_: Exception) {
            builder.header("Origin", referer ?: initialUrl)
        }
        builder.header("Referer", referer ?: initialUrl)
        return builder.build()
    }

    private suspend fun fetchUrlRaw(url: String, referer: String? = null): String? = withContext(Dispatchers.IO) {
        try {
            client.newCall(buildRequest(url, referer)).execute().use { response ->
                if (!response.isSuccessful) {
                    log("HTTP", "Conexión fallida, $url -> ${response.code}, un intento de L para detenerme, inutil")
                    return@withContext null
                }
                response.body?.string()
            }
        } catch (e: Exception) {
            Log.e("ElritraExtractor", "fetchUrlRaw error", e)
            null
        }
    }

    private fun unpacker(packed: String): String? {
        if (!packed.startsWith("eval")) return null
        var result: String? = null
        val duktape = Duktape.create()
        try {
            val script = packed.substring(4)
            val ret = duktape.evaluate(script)
            result = ret as? String
        } catch (e: Exception) {
            Log.e("ElritraExtractor", "Duktape unpacker error", e)
        } finally {
            duktape.close()
        }
        return result
    }

    private fun resolveUrl(base: String, relative: String): String {
        return try {
            URI(base).resolve(relative).toString()
        } catch (_: Exception) {
            var r = relative
            if (r.startsWith("//")) r = (if (base.startsWith("https")) "https:" else "http:") + r
            else if (!r.startsWith("http")) r = base.trimEnd(*charArrayOf()) + "/" + relative.trimStart(*charArrayOf())
            r
        }
    }

    private fun findM3u8InText(text: String?, baseUrl: String? = null): String? {
        if (text == null) return null
        val m = m3u8Regex.matcher(text)
        if (m.find()) {
            return makeAbsoluteIfNeeded(baseUrl, m.group(1))
        }
        val fm = fileJsonKeyRegex.matcher(text)
        if (fm.find()) {
            val candidate = fm.group(1)
            if (candidate.contains(".m3u8")) return makeAbsoluteIfNeeded(baseUrl, candidate)
        }
        return null
    }

    fun makeAbsoluteIfNeeded(baseUrl: String?, candidate: String?): String? {
        if (candidate == null) return null
        val c = candidate.trim().trim(*charArrayOf())
        if (c.startsWith("http")) return c
        if (baseUrl != null) return resolveUrl(baseUrl, c)
        return c
    }

    private fun decodeIfNeeded(str: String): String {
        var working = str.trim()
        try {
            val urlDecoded = URLDecoder.decode(working, "UTF-8")
            if (urlDecoded != working) working = urlDecoded
        } catch (_: Exception) {}
        val cleaned = working.replace(Regex("\\s"), "")
        if (cleaned.matches(Regex("^[A-Za-z0-9+/=]+$"))) {
            try {
                val dec = Base64.decode(cleaned, Base64.DEFAULT)
                val decStr = String(dec, StandardCharsets.UTF_8)
                if (decStr.isNotEmpty() && decStr.length < 15_000) working = decStr
            } catch (_: Exception) { }
        }
        val atobMatch = Regex("atob\\(['\"]([^'\"]+)['\"]\\)").find(working)
        if (atobMatch != null) {
            try {
                val b64 = atobMatch.groupValues[1]
                val dec = Base64.decode(b64, Base64.DEFAULT)
                working = String(dec, StandardCharsets.UTF_8)
            } catch (_: Exception) {}
        }
        return working
    }


    private fun extractCandidatesFromHtml(html: String, baseUrl: String): List<String> {
        val candidates = mutableListOf<String>()
        try {
            val doc = Jsoup.parse(html, baseUrl)
            doc.select("iframe[src]").forEach { candidates.add(resolveUrl(baseUrl, it.attr("src"))) }
            doc.select("script[src]").forEach { candidates.add(resolveUrl(baseUrl, it.attr("src"))) }
            doc.select("script:not([src])").forEach { s ->
                val content = s.data()
                val fm = fetchRegex.matcher(content); while (fm.find()) candidates.add(resolveUrl(baseUrl, fm.group(1)))
                val xm = xhrRegex.matcher(content); while (xm.find()) candidates.add(resolveUrl(baseUrl, xm.group(1)))
                val am = ajaxRegex.matcher(content); while (am.find()) candidates.add(resolveUrl(baseUrl, am.group(1)))
                val sm = sourcesRegex.matcher(content); while (sm.find()) candidates.add(resolveUrl(baseUrl, sm.group(1)))
                val cm = candidateUrlRegex.matcher(content); while (cm.find()) candidates.add(cm.group(1))
                if (content.contains("eval(function(p,a,c,k,e,d)") || content.contains("")) {
                    unpacker(content)?.let { u -> findM3u8InText(u, baseUrl)?.let { candidates.add(it) } }
                }
            }
            doc.select("[data-src],[data-file],[data-video],[data-href]").forEach {
                val v = it.attr("data-src").ifEmpty { it.attr("data-file").ifEmpty { it.attr("data-video").ifEmpty { it.attr("data-href") } } }
                if (v.isNotEmpty()) candidates.add(resolveUrl(baseUrl, v))
            }
        } catch (e: Exception) {
            Log.e("ElritraExtractor", "extractCandidatesFromHtml error", e)
        }
        return candidates.distinct().filter { it.isNotBlank() }
    }

    private suspend fun probeCandidateUrl(candidate: String, referer: String): String? {
        try {
            log("Probe", "Juzgando a un nuevo sospechoso, $candidate")
            val body = fetchUrlRaw(candidate, referer) ?: return null
            findM3u8InText(body, candidate)?.let { return it }
            val mk = fileJsonKeyRegex.matcher(body)
            if (mk.find()) {
                val value = decodeIfNeeded(mk.group(1))
                if (value.contains(".m3u8")) return makeAbsoluteIfNeeded(candidate, value)
            }
            val decoded = decodeIfNeeded(body)
            findM3u8InText(decoded, candidate)?.let { return it }
        } catch (e: Exception) {
            Log.e("ElritraExtractor", "probeCandidateUrl error para $candidate", e)
        }
        return null
    }

    private fun limitList(list: List<String>, max: Int = 25): List<String> = list.take(max)

    private fun getPlayerHeaders(): Map<String, String> {
        val host = try { URI(initialUrl).host ?: "" } catch (_: Exception) { "" }
        var origin = ""
        var referer = ""
        when {
            host.contains("christopheruntilpoint") -> {
                origin = "https://christopheruntilpoint.com"
                referer = "https://christopheruntilpoint.com/"
            }
            host.contains("dumbalag") -> {
                origin = "https://dumbalag.com"
                referer = "https://dumbalag.com/"
            }
            host.contains("byseraguci") -> {
                origin = "https://rbyseraguci.com"
                referer = "https://byseraguci.com/"
            }
            host.contains("luluvdoo") -> {
                origin = "https://luluvdoo.com"
                referer = "https://luluvdoo.com/"
            }
            else -> {
                try {
                    val uri = URI(initialUrl)
                    origin = uri.scheme + "://" + uri.host
                } catch (_: Exception) {
                    origin = initialUrl
                }
                referer = initialUrl
            }
        }
        val headers = mutableMapOf(
            "Origin" to origin,
            "Referer" to referer,
            "User-Agent" to DEFAULT_USER_AGENT,
            "Accept-Language" to DEFAULT_ACCEPT_LANGUAGE
        )
        log("PlayerHeaders", "Creando la coartada perfecta, los headers para $host no dejaran rastro, nadie sospechara de mi")
        return headers
    }


    private fun updateSuccess(url: String) {
        log("Victory", "$url, soy el dios de este nuevo mundo")
        _uiState.value = PlayerUiState.Success(url, getPlayerHeaders())
    }

    private fun updateError(msg: String) {
        _uiState.value = PlayerUiState.Error(msg)
    }

    private suspend fun extractM3u8WithWebView(
        url: String,
        timeoutSeconds: Int = 30
    ): String? = withContext(Dispatchers.Main) {
        val isDone = AtomicReference<String?>()
        val handler = Handler(Looper.getMainLooper())
        val webView = WebView(appContext)
        webView.settings.javaScriptEnabled = true
        webView.settings.userAgentString = DEFAULT_USER_AGENT
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        webView.settings.useWideViewPort = true
        webView.settings.setSupportMultipleWindows(true)
        try {
            webView.settings.javaClass.getMethod("setMediaPlaybackRequiresUserGesture", Boolean::class.javaPrimitiveType)
                .invoke(webView.settings, false)
        } catch (_: Exception) {}
        webView.addJavascriptInterface(JsBridge(M3u8CaptureHandler(url, this@PlayerViewModel, isDone)), "Android")
        webView.webViewClient = M3u8InterceptingWebViewClient(isDone, this@PlayerViewModel)

        try {
            val uri = URI(initialUrl)
            val headers = mapOf("Referer" to initialUrl, "Origin" to (uri.scheme + "://" + uri.host), "Accept-Language" to DEFAULT_ACCEPT_LANGUAGE)
            webView.loadUrl(url, headers)
        } catch (_: Exception) {
            webView.loadUrl(url)
        }

        // Sondeo cada 250 ms hasta capturar la URL o agotar el tiempo
        val maxPolls = timeoutSeconds * 4
        var polls = 0
        try {
            while (isDone.get() == null && polls < maxPolls) {
                delay(250)
                polls++
            }
            if (isDone.get() == null) {
                log("WebView", "Se acabo el tiempo, ${timeoutSeconds}s, no se capturo .m3u8 via WebView")
            }
        } finally {
            handler.post {
                try { webView.stopLoading() } catch (_: Exception) {}
                try { webView.destroy() } catch (_: Exception) {}
            }
        }

        isDone.get()
    }


    fun saveProgress(progressMs: Long, durationMs: Long) {
        if (animeId != null && episodeNumber != null) {
        viewModelScope.launch {
            saveProgressWork(durationMs, progressMs)
        }
    }
}

    suspend fun getInitialProgress(): Long? {
        // Registro para saber si llega el ID del anime
        Log.d("PlayerProgress", "animeId: $animeId, episodeNumber: $episodeNumber")

        if (animeId == null || episodeNumber == null) {
            Log.d("PlayerProgress", "Faltan parámetros")
            return null
        }

        // Obtenemos el progreso
        val progress = repository.getWatchProgress(animeId, episodeNumber).first()

        // Imprimimos el objeto completo para confirmar qué campos tiene
        Log.d("PlayerProgress", "🔍 FULL PROGRESS OBJECT: $progress")
        Log.d("PlayerProgress", "Progreso recuperado: ${progress?.progressMs}${progress?.durationMs}")

        return progress?.progressMs
    }
}
