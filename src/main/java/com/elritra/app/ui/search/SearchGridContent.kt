/*
 * Fills a lazy grid from the search UI state: one cell per displayed anime, each rendered by
 * SearchScreenItemContent, which forwards clicks to onAnimeClick.
 */
package com.elritra.app.ui.search

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.State

internal class SearchGridContent(
    private val uiState: State<SearchUiState>,
    private val onAnimeClick: (Int) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(
        scope: LazyGridScope
    ) {
        val displayedAnimes = uiState.value.displayedAnimes
        val itemContent = SearchScreenItemContent(displayedAnimes, onAnimeClick)
        // The key is null, so items are identified by their position in the list.
        scope.items(
            displayedAnimes.size,
            null,
            null,
            SearchGridContentType(SearchGridNullContentType, displayedAnimes),
            { index -> itemContent(this, index) }
        )
    }
}
