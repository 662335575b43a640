/*
 * A callback that flips which anime is expanded. If this id is already the expanded one, the state
 * is cleared to null; otherwise this id is selected.
 */
package com.elritra.app.ui.user

import androidx.compose.runtime.MutableState

internal class ToggleAnimeExpanded(
    private val animeId: Int,
    private val expandedAnime: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        val current = downloadsTabExpandedAnime(expandedAnime)
        setDownloadsTabExpandedAnime(expandedAnime, if (current == animeId) null else animeId)
    }
}
