/*
 * Immutable home screen state: five anime lists, an offline flag, a loading flag that starts true,
 * and an optional error message.
 */
package com.elritra.app.ui.home

import com.elritra.app.data.model.Anime

data class HomeUiState(
    val recentAnimes: List<Anime> = emptyList(),
    val newAnimes: List<Anime> = emptyList(),
    val subbedAnimes: List<Anime> = emptyList(),
    val dubbedAnimes: List<Anime> = emptyList(),
    val downloadedAnimes: List<Anime> = emptyList(),
    val isOffline: Boolean = false, // para saber si estamos en modo offline
    val isLoading: Boolean = true,
    val error: String? = null
)
