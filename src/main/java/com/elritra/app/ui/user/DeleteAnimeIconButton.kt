/*
 * Renders an icon button that, when clicked, writes this anime's id into the shared delete-anime
 * dialog state. It is not focusable itself.
 */
package com.elritra.app.ui.user

import androidx.compose.foundation.focusable
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class DeleteAnimeIconButton(
    private val animeId: Int,
    private val showDeleteAnimeDialog: MutableState<Int?>,
) {
    @Composable
    operator fun invoke() {
        // The lambda is remembered with animeId as the only key. It is rebuilt only when the id
        // changes, and the state holder it captured stays in use until then.
        val onDeleteAnime = remember(animeId) {
            {
                setDownloadsTabShowDeleteAnimeDialog(showDeleteAnimeDialog, animeId)
            }
        }
        IconButton(
            onClick = onDeleteAnime,
            modifier = Modifier.focusable(false),
        ) { DeleteAnimeIcon() }
    }
}
