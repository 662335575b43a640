/*
 * Renders an icon button that, when clicked, stores its Download in the shared delete-episode
 * dialog state. It is not focusable itself.
 */
package com.elritra.app.ui.user

import androidx.compose.foundation.focusable
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.elritra.app.data.model.Download

internal class DeleteEpisodeIconButton(
    private val download: Download,
    private val showDeleteDialog: MutableState<Download?>,
) {
    @Composable
    operator fun invoke() {
        // remember compares its key by equals. A download that is not equal to the previous one
        // rebuilds the lambda, and until then the captured state holder stays the same.
        val onDelete = remember(download) {
            { setDownloadsTabShowDeleteDialog(showDeleteDialog, download) }
        }
        IconButton(
            onClick = onDelete,
            modifier = Modifier.focusable(false),
        ) { DeleteEpisodeIcon() }
    }
}
