package com.elritra.app.ui.episodes

import androidx.compose.runtime.MutableState

internal class ToggleExpandedEpisode(
  val episodeNumber: String,
  val expandedEpisodeState: MutableState<String?>
) : () -> Unit {

  /**
   * Expands this episode, or collapses it when it is already the expanded one.
   */
  override fun invoke() {
    expandedEpisodeState.value = if (expandedEpisodeState.value == episodeNumber) null else episodeNumber
  }

}
