/*
 * Builds one anime's details state by combining three repository flows into a StateFlow, and sends
 * list toggles to the repository; a toggle shows up only through the isInMyList flow.
 */
package com.elritra.app.ui.details

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elritra.app.data.repository.AnimeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class DetailsViewModel @Inject constructor(
    private val repository: AnimeRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    /**
     * checkNotNull throws at construction if the "animeId" argument is missing.
     */
    private val animeId: Int = checkNotNull(savedStateHandle.get<Int>("animeId"))

    /**
     * Until all three flows have emitted, collectors see the default state with isLoading true;
     * the upstream stays active five seconds after the last collector leaves.
     */
    val uiState: StateFlow<DetailsUiState> = combine(
        repository.getAnimeById(animeId),
        repository.getEpisodesForAnime(animeId),
        repository.isInMyList(animeId)
    ) { anime, episodes, isInMyList ->
        DetailsUiState(
            anime = anime,
            episodes = episodes,
            isInMyList = isInMyList,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = DetailsUiState()
    )

    fun onToggleMyListClick() {
        viewModelScope.launch {
            repository.toggleInMyList(animeId)
        }
    }
}
