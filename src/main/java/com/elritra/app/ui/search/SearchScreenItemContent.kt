/*
 * Renders one search grid cell by looking up the anime at its index and showing it as a card.
 */
package com.elritra.app.ui.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.elritra.app.data.model.Anime
import com.elritra.app.ui.components.AnimeCard

internal class SearchScreenItemContent(
    private val displayedAnimes: List<Anime>,
    private val onAnimeClick: (Int) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must fall inside the list this instance was built with, or get throws.
        val anime = displayedAnimes.get(index)
        AnimeCard(
            anime = anime,
            onAnimeClick = remember(onAnimeClick, anime) { AnimeClickHandler(onAnimeClick, anime) }
        )
    }
}
