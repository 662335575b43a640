/*
 * Draws one row of the episode list. The index picks an episode-number key, which selects that
 * number's server entries from groupedEpisodes and is matched against downloadedEpisodes to set
 * the downloaded flag. Rows share expandedEpisodeState, which holds the number of the expanded row
 * or null, so at most one row shows as expanded.
 */
package com.elritra.app.ui.episodes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.elritra.app.data.model.EpisodeDetails
import com.elritra.app.ui.tv.TvCursorManager

internal class EpisodesListItemContent(
  val items: List<String>,
  val groupedEpisodes: Map<String, List<EpisodeDetails>>,
  val downloadedEpisodes: List<DownloadedEpisode>,
  val onServerClick: (String, String) -> Unit,
  val cursorManager: TvCursorManager?,
  val expandedEpisodeState: MutableState<String?>,
  val onDownloadClick: (String, List<EpisodeDetails>) -> Unit
) {

  @Composable
  operator fun invoke(scope: LazyItemScope, index: Int) {
    val item = items[index]
    // A number with no entry in the map gets an empty server list instead of failing.
    val episodes = groupedEpisodes[item] ?: emptyList()
    // Scans the whole downloaded list for every row, comparing number strings exactly.
    val isDownloaded = downloadedEpisodes.any { it.episodeNumber == item }
    val isExpanded = expandedEpisodeState.value == item

    EpisodeRow(
      episodeNumber = item,
      servers = episodes,
      isDownloaded = isDownloaded,
      isExpanded = isExpanded,
      onClick = remember(item) { ToggleExpandedEpisode(item, expandedEpisodeState) },
      onServerClick = remember(onServerClick, item) { ServerClickAction(onServerClick, item) },
      onDownloadClick = DownloadClickAction(onDownloadClick, item, episodes),
      manager = cursorManager
    )
  }

}
