/*
 * Wraps content in a dark-only Material 3 theme and, on a running device, colours the system
 * status bar to match the background.
 */
package com.elritra.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val DarkColorScheme = darkColorScheme(
    primary = RedAccent,
    onPrimary = White,
    background = Black,
    surface = Black,
    onBackground = White,
    onSurface = White
)

@Composable
fun ElritraTheme(
    content: @Composable () -> Unit
) {
    val colorScheme = DarkColorScheme
    val view = LocalView.current
    // Skipped in preview mode, where there is no real Activity window to change; SideEffect
    // reapplies the window changes after each successful composition.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = colorScheme.background.toArgb()
            // Turning off light status bar appearance keeps the status bar icons light against the
            // dark background.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
