package com.elritra.app.data.model

/**
 * Ties one episode to one server; language is an Int, not a label.
 */
data class Player(
    val id: Int,
    val episodeId: Int,
    val serverId: Int,
    val language: Int,
    val link: String
)
