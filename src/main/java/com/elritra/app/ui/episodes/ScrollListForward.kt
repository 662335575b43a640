/*
 * Animates the list five items ahead of the first visible item, capped at groupedEpisodes.size -
 * 1.
 */
package com.elritra.app.ui.episodes

import androidx.compose.foundation.lazy.LazyListState
import com.elritra.app.data.model.EpisodeDetails

internal suspend fun scrollListForward(
  listState: LazyListState,
  groupedEpisodes: Map<String, List<EpisodeDetails>>
)
{
  val firstVisibleIndex = listState.firstVisibleItemIndex
  // For example, a first visible index of 8 with 10 groups targets min(13, 9) = 9.
  val targetIndex = (firstVisibleIndex + 5).coerceAtMost(groupedEpisodes.size - 1)
  listState.animateScrollToItem(targetIndex)
}
