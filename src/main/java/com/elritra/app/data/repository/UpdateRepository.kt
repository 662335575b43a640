/*
 * Compares a remote version text with the version built into this code and, when the remote one is
 * higher, fetches update details as JSON. It can also stream a new APK into app-private storage
 * and remember one skipped version. Each request adds a timestamp query parameter, so every fetch
 * uses a distinct URL. downloadApk is a cold Flow, so nothing is fetched until it is collected.
 */
package com.elritra.app.data.repository

import android.content.Context
import com.google.gson.Gson
import com.elritra.app.data.model.UpdateCheckResult
import com.elritra.app.data.model.UpdateResponse
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

@Singleton
class UpdateRepository @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val versionUrl = "https://updates.example/versionapp.txt"
    private val updateInfoUrl = "https://updates.example/updateinfo.json"
    private val apkDownloadUrl = "https://updates.example/apkcel.apk"

    /**
     * Runs on the IO dispatcher. The JSON is fetched only when the remote version is newer, so the
     * no-update result is built without updateInfo.
     */
    suspend fun checkForUpdates(): UpdateCheckResult = withContext(Dispatchers.IO) {
        try {
            val cacheBuster = System.currentTimeMillis()
            // Obtener versión remota
            val latestVersion = URL("${versionUrl}?t=$cacheBuster").readText().trim()
            val currentVersion = "1.0.4"

            if (isNewerVersion(currentVersion, latestVersion)) {
                // Obtener datos del JSON
                val jsonText = URL("${updateInfoUrl}?t=$cacheBuster").readText()
                val updateResponse = Gson().fromJson(jsonText, UpdateResponse::class.java)
                
                UpdateCheckResult(
                    hasUpdate = true,
                    currentVersion = currentVersion,
                    latestVersion = latestVersion,
                    updateInfo = updateResponse.updateInfo
                )
            } else {
                UpdateCheckResult(
                    hasUpdate = false,
                    currentVersion = currentVersion,
                    latestVersion = latestVersion
                )
            }
        } catch (e: Exception) {
            // Any exception, whether from the network or from JSON mapping, reports no update with
            // equal versions, so a failed check looks the same as being up to date.
            UpdateCheckResult(
                hasUpdate = false,
                currentVersion = "1.0.4",
                latestVersion = "1.0.4"
            )
        }
    }

    private fun isNewerVersion(current: String, latest: String): Boolean {
        val currentParts = current.split(".").map { it.toIntOrNull() ?: 0 }
        val latestParts = latest.split(".").map { it.toIntOrNull() ?: 0 }
        
        for (i in 0 until maxOf(currentParts.size, latestParts.size)) {
            val curr = currentParts.getOrElse(i) { 0 }
            val lat = latestParts.getOrElse(i) { 0 }
            if (lat > curr) return true
            if (lat < curr) return false
        }
        return false
    }

    fun getDownloadUrl(): String {
        return "$apkDownloadUrl?t=${System.currentTimeMillis()}"
    }

    fun downloadApk(urlStr: String): Flow<DownloadStatus> = flow {
        try {
            // A URL that already carries a t parameter, such as the one from getDownloadUrl, is
            // used as is.
            val urlWithCacheBuster = if (urlStr.contains("?t=")) urlStr else "$urlStr?t=${System.currentTimeMillis()}"
            val url = URL(urlWithCacheBuster)
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate")
                setRequestProperty("Pragma", "no-cache")
                setRequestProperty("Expires", "0")
            }
            connection.connect()
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                emit(DownloadStatus.Error("Servidor respondió con error: ${connection.responseCode}"))
                return@flow
            }

            // The timestamped name is new for each download. The loop below then deletes every
            // other .apk file in filesDir before any bytes are written.
            val apkFile = File(context.filesDir, "update_v${System.currentTimeMillis()}.apk")
            
            // Limpiar APKs antiguos antes de descargar
            context.filesDir.listFiles()?.forEach { file ->
                if (file.name.endsWith(".apk") && file.name != apkFile.name) {
                    file.delete()
                }
            }

            // This is -1 when no length is sent. In that case no Progress is emitted, only the
            // final Success or Error.
            val fileLength = connection.contentLength
            val inputStream = connection.inputStream
            val outputStream = FileOutputStream(apkFile)

            val buffer = ByteArray(8192)
            var bytesRead: Int
            var totalBytesRead = 0L

            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                totalBytesRead += bytesRead
                if (fileLength > 0) {
                    // The value is truncated to a whole percent before becoming a fraction: 2,500
                    // of 10,000 bytes gives 25, then 0.25.
                    val progress = (totalBytesRead * 100 / fileLength) / 100f
                    emit(DownloadStatus.Progress(progress))
                }
                outputStream.write(buffer, 0, bytesRead)
            }

            outputStream.flush()
            outputStream.close()
            inputStream.close()
            emit(DownloadStatus.Success(apkFile))
        } catch (e: Exception) {
            emit(DownloadStatus.Error(e.message ?: "Error desconocido en la descarga"))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * Only one skipped version is kept, and saving another replaces it. apply updates memory
     * immediately, so isVersionSkipped sees the change at once.
     */
    fun skipVersion(version: String) {
        context.getSharedPreferences("updates", Context.MODE_PRIVATE)
            .edit()
            .putString("skipped_version", version)
            .apply()
    }

    fun isVersionSkipped(version: String): Boolean {
        val skipped = context.getSharedPreferences("updates", Context.MODE_PRIVATE)
            .getString("skipped_version", "")
        return skipped == version
    }
}
