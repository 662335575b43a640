package com.elritra.app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.elritra.app.ui.details.DetailsScreen
import com.elritra.app.ui.episodes.EpisodesScreen
import com.elritra.app.ui.home.HomeScreen
import com.elritra.app.ui.home.HomeViewModel
import com.elritra.app.ui.player.PlayerScreen
import com.elritra.app.ui.search.SearchScreen
import com.elritra.app.ui.tv.TvCursorManager
import com.elritra.app.ui.user.UserScreen

@Composable
fun NavGraph(
    navController: NavHostController,
    modifier: Modifier,
    onAppReady: () -> Unit,
    cursorManager: TvCursorManager?
) {
    val openDetails: (Int) -> Unit = { navController.navigate(Screen.Details.createRoute(it)) }
    val animeIdArg = navArgument("animeId") { type = NavType.IntType }
    NavHost(navController = navController, startDestination = Screen.Home.route, modifier = modifier) {
        composable(Screen.Home.route) {
            // Same back stack entry, so this is the HomeViewModel instance HomeScreen gets.
            val homeViewModel: HomeViewModel = hiltViewModel()
            val ready by homeViewModel.setupComplete.collectAsState()
            LaunchedEffect(ready) { if (ready) onAppReady() }
            HomeScreen(onAnimeClick = openDetails, viewModel = homeViewModel)
        }
        composable(Screen.Search.route) { SearchScreen(onAnimeClick = openDetails) }
        composable(Screen.User.route) { UserScreen(onAnimeClick = openDetails, cursorManager = cursorManager) }
        composable(Screen.Details.route, arguments = listOf(animeIdArg)) {
            DetailsScreen(onEpisodesClick = { navController.navigate(Screen.Episodes.createRoute(it)) })
        }
        composable(Screen.Episodes.route, arguments = listOf(animeIdArg)) { entry ->
            val animeId = entry.arguments?.getInt("animeId") ?: 0
            EpisodesScreen(
                onServerClick = { id, episodeNumber, url ->
                    navController.navigate(Screen.Player.createRoute(id, episodeNumber, url))
                },
                onLocalPlayback = { episodeNumber, path ->
                    navController.navigate(Screen.Player.createRoute(animeId, episodeNumber, path))
                },
                manager = cursorManager
            )
        }
        composable(
            Screen.Player.route,
            arguments = listOf(
                animeIdArg,
                navArgument("episodeNumber") { type = NavType.StringType },
                navArgument("link") { type = NavType.StringType }
            )
        ) { PlayerScreen() }
    }
}
