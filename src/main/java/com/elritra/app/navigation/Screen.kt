/*
 * Route patterns for navigation as a sealed hierarchy: brace placeholders in each route are
 * matched by the nav graph, and each createRoute fills them with real values.
 */
package com.elritra.app.navigation

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

sealed class Screen(val route: String) {
    object Home : Screen("home_screen")
    object Search : Screen("search_screen")
    object User : Screen("user_screen")
    object Details : Screen("details_screen/{animeId}") {
        fun createRoute(animeId: Int) = "details_screen/$animeId"
    }
    object Episodes : Screen("episodes_screen/{animeId}") {
        fun createRoute(animeId: Int) = "episodes_screen/$animeId"
    }
    // The link is URL-encoded so it fits into a single path segment
    object Player : Screen("player_screen/{animeId}/{episodeNumber}/{link}") {
        fun createRoute(animeId: Int, episodeNumber: String, link: String): String {
            val encodedLink = URLEncoder.encode(link, StandardCharsets.UTF_8.toString())
            return "player_screen/$animeId/$episodeNumber/$encodedLink"
        }
    }
}
