package com.elritra.app.ui.search

import com.elritra.app.data.model.Anime

/**
 * Opens the anime's details through the screen's callback.
 */
internal class AnimeClickHandler(
    private val onAnimeClick: (Int) -> Unit,
    private val anime: Anime
) : () -> Unit {
    override fun invoke() {
        onAnimeClick(anime.id)
    }
}
