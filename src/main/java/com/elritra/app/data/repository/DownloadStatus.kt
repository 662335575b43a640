/*
 * Represents one download update: a progress fraction, the finished file, or an error message.
 */
package com.elritra.app.data.repository

import java.io.File

sealed class DownloadStatus {
    data class Progress(val progress: Float) : DownloadStatus()
    data class Success(val file: File) : DownloadStatus()
    data class Error(val message: String) : DownloadStatus()
}
