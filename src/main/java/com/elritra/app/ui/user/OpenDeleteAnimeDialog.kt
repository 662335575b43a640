/*
 * A no-argument callback that stores this anime id in the delete-anime dialog state when called.
 */
package com.elritra.app.ui.user

import androidx.compose.runtime.MutableState

internal class OpenDeleteAnimeDialog(
    private val animeId: Int,
    private val showDeleteAnimeDialog: MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        setDownloadsTabShowDeleteAnimeDialog(showDeleteAnimeDialog, animeId)
    }
}
