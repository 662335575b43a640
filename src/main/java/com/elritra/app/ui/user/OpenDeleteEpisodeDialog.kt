/*
 * A no-argument callback that stores its Download in the delete-episode dialog state. Calling it
 * again writes the same value.
 */
package com.elritra.app.ui.user

import androidx.compose.runtime.MutableState
import com.elritra.app.data.model.Download

internal class OpenDeleteEpisodeDialog(
    private val download: Download,
    private val showDeleteDialog: MutableState<Download?>,
) : () -> Unit {
    override fun invoke() {
        setDownloadsTabShowDeleteDialog(showDeleteDialog, download)
    }
}
