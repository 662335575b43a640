/*
 * Holds UI state: the list's anime, all downloads, and whether data is still loading.
 */
package com.elritra.app.ui.user

import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.Download

data class UserUiState(
    val myListAnimes: List<Anime> = emptyList(),
    val allDownloads: List<Download> = emptyList(),
    val isLoading: Boolean = true
)
