/*
 * Pairs a downloaded episode number with its saved local file path.
 */
package com.elritra.app.ui.episodes

data class DownloadedEpisode(
    val episodeNumber: String,
    val localPath: String
)
