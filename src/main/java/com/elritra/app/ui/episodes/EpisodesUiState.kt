/*
 * Snapshot that the episodes screen renders, with episodes split into sub and dub lists.
 */
package com.elritra.app.ui.episodes

import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.EpisodeDetails
import com.elritra.app.data.model.WatchProgress

/**
 * Defaults, with isLoading true, form the state shown before any data arrives.
 */
data class EpisodesUiState(
    val anime: Anime? = null,
    val subEpisodes: List<EpisodeDetails> = emptyList(),
    val dubEpisodes: List<EpisodeDetails> = emptyList(),
    val downloadedEpisodes: List<DownloadedEpisode> = emptyList(),
    val isOffline: Boolean = false,
    val isLoading: Boolean = true,
    val lastWatchedEpisode: WatchProgress? = null
)
