package com.elritra.app.ui.episodes

/**
 * Adds the episode number to a server URL click.
 */
internal class ServerClickAction(
  val onServerClick: (String, String) -> Unit,
  val episodeNumber: String
) : (String) -> Unit {

  override fun invoke(url: String) {
    onServerClick(episodeNumber, url)
  }

}
