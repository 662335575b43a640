/*
 * Colour constants for the dark palette that the theme's colour scheme is built from.
 */
package com.elritra.app.ui.theme

import androidx.compose.ui.graphics.Color

val Black = Color(0xFF121212)
val White = Color(0xFFFFFFFF)
val RedAccent = Color(0xFFE50914)
val CardGlass = Color(0x1AFFFFFF) // 10% white for glassmorphism base
