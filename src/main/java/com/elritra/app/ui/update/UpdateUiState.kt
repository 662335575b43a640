/*
 * Holds the update flow's state as one immutable value: check result, dialog visibility, download
 * progress, downloaded file and error.
 */
package com.elritra.app.ui.update

import com.elritra.app.data.model.UpdateCheckResult
import java.io.File

data class UpdateUiState(
    val isChecking: Boolean = false,
    val updateResult: UpdateCheckResult? = null,
    val showDialog: Boolean = false,
    val isDownloading: Boolean = false,
    val downloadProgress: Float = 0f,
    val downloadedFile: File? = null,
    val error: String? = null
)
