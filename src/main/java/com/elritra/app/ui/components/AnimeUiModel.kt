/*
 * Holds a name and an optional poster path for display.
 */
package com.elritra.app.ui.components

data class AnimeUiModel(
    val name: String,
    val poster: String?
)
