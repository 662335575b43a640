/*
 * One bottom-bar entry: its label, an icon for each selection state and its target route.
 */
package com.elritra.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class BottomNavItem(
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector,
    val route: String
)
