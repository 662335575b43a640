/*
 * Immutable snapshot of the search screen: the catalogue, the filtered list shown, active filters
 * and loading flag.
 */
package com.elritra.app.ui.search

import com.elritra.app.data.model.Anime

data class SearchUiState(
    val allAnimes: List<Anime> = emptyList(),
    val displayedAnimes: List<Anime> = emptyList(),
    val selectedGenres: Set<String> = emptySet(),
    val searchQuery: String = "",
    val isLoading: Boolean = true
)
