/*
 * Drives the search screen: the query and genre selections live in two MutableStateFlows, which
 * combine merges with the repository's anime stream. Any change to query, genres or catalogue
 * rebuilds a whole SearchUiState through filterAnimes. The UI reads only uiState and changes input
 * through the three public functions.
 */
package com.elritra.app.ui.search

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elritra.app.data.model.Anime
import com.elritra.app.data.repository.AnimeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class SearchViewModel @Inject constructor(
    repository: AnimeRepository
) : ViewModel() {

    private val _searchQuery = MutableStateFlow("")
    private val _selectedGenres = MutableStateFlow<Set<String>>(emptySet())
    
    /**
     * Shows the loading state until the first combined emission; collection stops 5 seconds after
     * the last subscriber leaves, so brief configuration changes keep it running.
     */
    val uiState: StateFlow<SearchUiState> = combine(
        repository.getAllAnimes(),
        _searchQuery,
        _selectedGenres
    ) { animes, query, genres ->
        SearchUiState(
            allAnimes = animes,
            displayedAnimes = filterAnimes(animes, query, genres),
            selectedGenres = genres,
            searchQuery = query,
            isLoading = false
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), SearchUiState(isLoading = true))

    fun onSearchQueryChange(query: String) {
        _searchQuery.value = query
    }

    /**
     * Works on a copy and assigns it back, so the StateFlow receives a new value; toggling the
     * same genre twice restores the original set.
     */
    fun toggleGenre(genre: String) {
        val current = _selectedGenres.value.toMutableSet()
        if (current.contains(genre)) {
            current.remove(genre)
        } else {
            current.add(genre)
        }
        _selectedGenres.value = current
    }

    fun clearGenres() {
        _selectedGenres.value = emptySet()
    }

    private fun filterAnimes(
        animes: List<Anime>,
        query: String,
        genres: Set<String>
    ): List<Anime> {
        // Lowercased and trimmed, so "  Nar " matches "Naruto"; a blank query counts as no query.
        val normalizedQuery = query.lowercase().trim()
        
        // 1. Filter by Search Query
        val searchedAnimes = if (normalizedQuery.isEmpty()) {
            animes
        } else {
            animes.filter {
                it.name.lowercase().contains(normalizedQuery) || 
                (it.alternativeNames?.lowercase()?.contains(normalizedQuery) == true)
            }
        }

        // 2. Filter by Genres (AND logic: anime must have ALL selected genres)
        val genresFiltered = if (genres.isEmpty()) {
            searchedAnimes
        } else {
            searchedAnimes.filter { anime ->
                val animeGenres = anime.genres?.split(",")?.map { it.trim() } ?: emptyList()
                genres.all { genre -> animeGenres.contains(genre) }
            }
        }

        // If no filters active, return shuffled subset for discovery
        if (normalizedQuery.isEmpty() && genres.isEmpty()) {
            // With no filters, shows 100 to 150 random items; this reruns on every emission, so
            // the list reshuffles whenever an input emits.
            val limit = Random.nextInt(100, 151)
            return searchedAnimes.shuffled().take(limit)
        }

        return genresFiltered
    }
}
