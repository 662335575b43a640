/*
 * Builds the episodes screen state for one anime by merging four repository flows (the anime, its
 * episodes, its downloads and its last watch progress) into a single StateFlow, and passes user
 * actions back to the repository. The anime id comes from the saved navigation arguments and keys
 * every query. startDownload reads the current anime from uiState, so it only acts after that flow
 * has emitted loaded data.
 */
package com.elritra.app.ui.episodes

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elritra.app.data.model.EpisodeDetails
import com.elritra.app.data.repository.AnimeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class EpisodesViewModel @Inject constructor(
    private val repository: AnimeRepository,
    @ApplicationContext private val context: Context,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws IllegalStateException when the saved state lacks animeId, so the
     * ViewModel cannot be built without it.
     */
    private val animeId: Int = checkNotNull(savedStateHandle["animeId"])

    /**
     * combine emits only after each of the four flows has emitted at least once, then again on any
     * later emission, and the network is rechecked on each emission. WhileSubscribed(5000) keeps
     * the upstream alive for five seconds after the last collector leaves.
     */
    val uiState: StateFlow<EpisodesUiState> = combine(
        repository.getAnimeById(animeId),
        repository.getEpisodesForAnime(animeId),
        repository.getDownloadsForAnime(animeId),
        repository.getLastWatchedEpisode(animeId)
    ) { anime, episodes, downloads, progress ->
        val isOffline = !isNetworkAvailable()
        // Language 0 is sub, 1 is dub
        EpisodesUiState(
            anime = anime,
            subEpisodes = episodes.filter { it.language == 0 },
            dubEpisodes = episodes.filter { it.language == 1 },
            downloadedEpisodes = downloads.map { DownloadedEpisode(it.episodeNumber, it.localPath) },
            isOffline = isOffline,
            isLoading = false,
            lastWatchedEpisode = progress
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = EpisodesUiState(isLoading = true)
    )

    /**
     * Returns false when there is no active network or no capabilities for it; otherwise it
     * reports whether the network claims internet capability.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * The launch runs without a result and is cancelled if the ViewModel is cleared first.
     */
    fun addToRecents() {
        viewModelScope.launch {
            repository.addToRecents(animeId)
        }
    }

    fun startDownload(episodeNumber: String, servers: List<EpisodeDetails>) {
        viewModelScope.launch {
            // Before the state has emitted loaded data, anime is null and the download is dropped
            // without notice.
            val anime = uiState.value.anime ?: return@launch
            // Build embed URLs for known servers; unknown servers are skipped
            val videoUrls = servers.mapNotNull { episode ->
                val baseUrl = when (episode.serverName) {
                    "Alpha" -> "https://dumbalag.com/e/"
                    "Delta" -> "https://byseraguci.com/e/"
                    "Gamma" -> "https://christopheruntilpoint.com/e/"
                    "Epsilon" -> "https://luluvdoo.com/e/"
                    else -> null
                }
                // For example, servers named Alpha and Zeta yield one URL, the Alpha base followed
                // by that episode's link, and the order follows the input list.
                if (baseUrl != null) baseUrl + episode.link else null
            }
            
            // Nothing is queued when no server name matched.
            if (videoUrls.isNotEmpty()) {
                val animeImagePath = anime.poster ?: ""
                repository.startEpisodeDownload(
                    animeId = animeId,
                    animeName = anime.name,
                    animePoster = animeImagePath,
                    episodeNumber = episodeNumber,
                    allServerUrls = videoUrls.toTypedArray()
                )
            }
        }
    }
}
