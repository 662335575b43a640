/*
 * Player screen states: loading, a playlist URL with its request headers, or an error message.
 */
package com.elritra.app.ui.player

sealed interface PlayerUiState {
    object Loading : PlayerUiState
    data class Success(val m3u8Url: String, val headers: Map<String, String>) : PlayerUiState
    data class Error(val message: String) : PlayerUiState
}
