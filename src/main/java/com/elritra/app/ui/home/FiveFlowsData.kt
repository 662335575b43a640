/*
 * Holds one value from each of five data flows, read back by position where they are combined.
 */
package com.elritra.app.ui.home

import com.elritra.app.data.local.EpisodeDao
import com.elritra.app.data.model.Anime

data class FiveFlowsData(
    val allAnimes: List<Anime>,
    val recentIds: List<Int>,
    val myListIds: List<Int>,
    val animeLanguages: List<EpisodeDao.AnimeLanguage>,
    val downloadedIds: List<Int>
)
