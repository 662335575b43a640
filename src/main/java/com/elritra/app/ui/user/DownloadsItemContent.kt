/*
 * Renders one row of a lazy list of downloads grouped by anime. The index selects an anime id from
 * items, and that anime's episodes come from groupedByAnime. The card is wrapped in a TV clickable
 * that toggles expansion. Expansion is shared through expandedAnime, which holds at most one anime
 * id, so expanding one anime replaces any other. The two delete-dialog state holders are passed
 * unchanged to the card content.
 */
package com.elritra.app.ui.user

import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.elritra.app.data.model.Download
import com.elritra.app.ui.theme.CardGlass
import com.elritra.app.ui.tv.TvClickable
import com.elritra.app.ui.tv.TvCursorManager

class DownloadsItemContent(
    private val items: List<Int>,
    private val groupedByAnime: Map<Int, List<Download>>,
    private val cursorManager: TvCursorManager?,
    private val expandedAnime: MutableState<Int?>,
    private val showDeleteAnimeDialog: MutableState<Int?>,
    private val showDeleteDialog: MutableState<Download?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie inside items; an out-of-range index throws.
        val animeId = items[index]
        // An id with no entry in the map yields an empty list, so firstEpisode below becomes null
        // instead of throwing.
        val episodes = groupedByAnime[animeId] ?: emptyList()
        val firstEpisode = episodes.firstOrNull()
        val cm = cursorManager
        // This toggles expansion. If this anime is already the expanded one, the state is cleared
        // to null; otherwise it becomes this id. For example, with 7 expanded, tapping 7 gives
        // null and tapping 3 gives 3.
        val onToggleAnimeExpanded = remember(animeId) {
            {
                val current = downloadsTabExpandedAnime(expandedAnime)
                setDownloadsTabExpandedAnime(expandedAnime, if (current == animeId) null else animeId)
            }
        }
        TvClickable(
            manager = cm,
            onClick = onToggleAnimeExpanded,
            content = {
                Card(
                    modifier = Modifier.focusable(false),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = CardGlass),
                ) {
                    DownloadsTabCardContent(
                        animeId = animeId,
                        episodes = episodes,
                        expandedAnime = expandedAnime,
                        firstEpisode = firstEpisode,
                        cursorManager = cm,
                        showDeleteAnimeDialog = showDeleteAnimeDialog,
                        showDeleteDialog = showDeleteDialog,
                    )
                }
            },
        )
    }
}
