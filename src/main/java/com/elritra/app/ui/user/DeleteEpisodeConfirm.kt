/*
 * Confirms the deletion of one downloaded episode. It first runs the delete callback on the
 * download, then sets the delete-dialog state back to null.
 */
package com.elritra.app.ui.user

import androidx.compose.runtime.MutableState
import com.elritra.app.data.model.Download

internal class DeleteEpisodeConfirm(
    private val onDeleteEpisode: (Download) -> Unit,
    private val download: Download,
    private val showDeleteDialog: MutableState<Download?>,
) : () -> Unit {
    override fun invoke() {
        onDeleteEpisode(download)
        setDownloadsTabShowDeleteDialog(showDeleteDialog, null)
    }
}
