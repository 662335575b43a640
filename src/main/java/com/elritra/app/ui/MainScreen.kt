/*
 * Builds the app's root layout: a NavGraph inside a Scaffold whose bottom bar switches between the
 * home, search and user tabs. The current back stack entry is read as state, so each navigation
 * recomposes this screen and recomputes the selected tab, the bar's visibility and whether the TV
 * cursor is active. The bar waits for NavGraph's onAppReady callback. On Android TV, one
 * TvCursorManager receives the window size and key events and feeds the overlay drawn above
 * everything.
 */
package com.elritra.app.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.Home as OutlinedHome
import androidx.compose.material.icons.outlined.Person as OutlinedPerson
import androidx.compose.material.icons.outlined.Search as OutlinedSearch
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.elritra.app.navigation.NavGraph
import com.elritra.app.navigation.Screen
import com.elritra.app.ui.tv.TvCursorManager
import com.elritra.app.ui.tv.TvCursorOverlay
import com.elritra.app.ui.tv.isAndroidTv
import com.elritra.app.ui.update.UpdateDialog
import com.elritra.app.ui.update.UpdateViewModel

@Composable
fun MainScreen() {
    val navController = rememberNavController()
    // Changing destination triggers recomposition; the entry is null before the graph sets its
    // first destination, which makes showBottomBar and needsCursor false.
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    val currentDestination = navBackStackEntry?.destination
    val bottomNavItems = listOf(
        BottomNavItem(
            label = "Inicio",
            selectedIcon = Icons.Filled.Home,
            unselectedIcon = Icons.Outlined.OutlinedHome,
            route = Screen.Home.route
        ),
        BottomNavItem(
            label = "Búsqueda",
            selectedIcon = Icons.Filled.Search,
            unselectedIcon = Icons.Outlined.OutlinedSearch,
            route = Screen.Search.route
        ),
        BottomNavItem(
            label = "Usuario",
            selectedIcon = Icons.Filled.Person,
            unselectedIcon = Icons.Outlined.OutlinedPerson,
            route = Screen.User.route
        )
    )
    // Matched by prefix: each pattern is cut at its first "{", so a pattern like "name/{arg}"
    // matches any concrete route starting with "name/".
    val fullScreenRoutes = listOf(
        Screen.Details.route,
        Screen.Episodes.route,
        Screen.Player.route
    )
    // Bottom bar is hidden on full-screen routes and while no destination is known
    val showBottomBar = currentDestination?.route?.let { route -> fullScreenRoutes.none { route.startsWith(it.split("{")[0]) } } ?: false
    // Set to true by NavGraph's onAppReady; until then the bar and its bottom padding are withheld
    // even on tab routes.
    val isReady = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val isTv = remember { isAndroidTv(context) }
    // Remembered so the cursor position and screen size survive recomposition and navigation.
    val cursorManager = remember { TvCursorManager() }
    // Busca una versión nueva al abrir la app; el diálogo se muestra si la hay.
    val updateViewModel: UpdateViewModel = hiltViewModel()
    // Keyed on Unit, so the check runs when MainScreen enters composition and is not repeated on
    // recomposition.
    LaunchedEffect(Unit) { updateViewModel.checkForUpdates() }
    UpdateDialog(updateViewModel)
    // On TV, the virtual cursor is used on the episodes and user screens
    val needsCursor = isTv && (currentDestination?.route?.let { route ->
        route.startsWith(Screen.Episodes.route.split("{")[0]) || route == Screen.User.route
    } ?: false)
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { size ->
                if (isTv) cursorManager.screenSize = size
            }
            .then(
                if (isTv && needsCursor) {
                    // onPreviewKeyEvent sees keys before focused children, and the Boolean from
                    // handleKeyEvent decides whether the event is consumed here; other screens get
                    // a plain Modifier so keys reach normal focus handling.
                    Modifier.onPreviewKeyEvent { event ->
                        cursorManager.handleKeyEvent(event.nativeKeyEvent)
                    }
                } else {
                    Modifier
                }
            )
    ) {
        // Scaffold padding is applied only at the bottom and only while the bar is visible;
        // otherwise content reaches the bottom edge.
        Scaffold(
            bottomBar = {
                AnimatedVisibility(
                    visible = showBottomBar && isReady.value,
                    enter = slideInVertically(initialOffsetY = { it }),
                    exit = slideOutVertically(targetOffsetY = { it })
                ) {
                    NavigationBar {
                        // Selection checks the whole hierarchy, so a tab stays highlighted when
                        // the destination or any parent graph has the tab's route.
                        bottomNavItems.forEach { item ->
                            val isSelected = currentDestination?.hierarchy?.any { it.route == item.route } == true
                            NavigationBarItem(
                                selected = isSelected,
                                onClick = {
                                    if (!isSelected) {
                                        // Only reached for an unselected tab, so tapping the
                                        // active tab does nothing.
                                        navController.navigate(item.route) {
                                            // Pops everything above Home and saves the popped
                                            // screens' state, so back from any tab returns to
                                            // Home.
                                            popUpTo(Screen.Home.route) {
                                                saveState = true
                                            }
                                            // Avoids stacking a second copy of a destination
                                            // already on top.
                                            launchSingleTop = true
                                            restoreState = true
                                        }
                                    }
                                },
                                icon = {
                                    Icon(
                                        imageVector = if (isSelected) item.selectedIcon else item.unselectedIcon,
                                        contentDescription = item.label
                                    )
                                },
                                label = { Text(item.label) }
                            )
                        }
                    }
                }
            }
        ) { padding ->
            NavGraph(
                navController = navController,
                modifier = Modifier.padding(bottom = if (showBottomBar && isReady.value) padding.calculateBottomPadding() else 0.dp),
                onAppReady = { isReady.value = true },
                cursorManager = if (needsCursor) cursorManager else null
            )
        }
        // Composed after the Scaffold in the Box, so the overlay is drawn above all screen
        // content.
        if (needsCursor) {
            TvCursorOverlay(cursorManager.cursorPosition)
        }
    }
}
