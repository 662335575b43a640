/*
 * Outcome of an update check; updateInfo defaults to null when omitted.
 */
package com.elritra.app.data.model

data class UpdateCheckResult(
    val hasUpdate: Boolean,
    val currentVersion: String,
    val latestVersion: String,
    val updateInfo: UpdateInfo? = null
)
