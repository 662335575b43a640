/*
 * Passes an episode number and a file path unchanged to handleLocalPlay.
 */
package com.elritra.app.ui.episodes

internal class LocalPlayByEpisodeNumber(val handleLocalPlay: (String, String) -> Unit) : (String, String) -> Unit {

  override fun invoke(
    episodeNumber: String,
    path: String
  ) {
    handleLocalPlay(episodeNumber, path)
  }

}
