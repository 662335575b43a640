package com.elritra.app.ui.episodes

import com.elritra.app.data.model.EpisodeDetails

/**
 * Starts the download of one episode with all its server entries.
 */
internal class DownloadClickAction(
  val onDownloadClick: (String, List<EpisodeDetails>) -> Unit,
  val episodeNumber: String,
  val episodes: List<EpisodeDetails>
) : () -> Unit {

  override fun invoke() {
    onDownloadClick(episodeNumber, episodes)
  }

}
