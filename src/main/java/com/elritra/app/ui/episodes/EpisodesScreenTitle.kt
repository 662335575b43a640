/*
 * Shows the anime name as a one-line title cut off with an ellipsis, and shows the Spanish loading
 * text while anime is null.
 */
package com.elritra.app.ui.episodes

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import com.elritra.app.data.model.Anime

internal class EpisodesScreenTitle(val anime: Anime?) {

  @Composable
  operator fun invoke() {
    Text(anime?.name ?: "Cargando episodios...", maxLines = 1, overflow = TextOverflow.Ellipsis)
  }

}
