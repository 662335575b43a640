/*
 * Plain row shape filled by AnimeDao's episode, player and server join.
 */
package com.elritra.app.data.model

data class EpisodeDetails(
    val number: String,
    val language: Int,
    val link: String,
    val serverName: String
)
