/*
 * A snapshot of the details screen; the defaults describe the loading state before any data
 * arrives.
 */
package com.elritra.app.ui.details

import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.EpisodeDetails

data class DetailsUiState(
    val anime: Anime? = null,
    val episodes: List<EpisodeDetails> = emptyList(),
    val isInMyList: Boolean = false,
    val isLoading: Boolean = true
)
