/*
 * Draws a TV pointer as three circles on a canvas that fills its parent: a faint black ring
 * shifted two pixels down and right as a shadow, a white ring centred on the point, and a filled
 * red dot.
 */
package com.elritra.app.ui.tv

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import com.elritra.app.ui.theme.RedAccent

@Composable
fun TvCursorOverlay(
    cursorPosition: Offset,
    modifier: Modifier = Modifier
) {
    Canvas(modifier = modifier.fillMaxSize()) {
        // Drawn first so the white ring and the dot paint over it; its radius is 2 larger than the
        // white ring's.
        drawCircle(
            color = Color.Black.copy(alpha = 0.3f),
            radius = 22f,
            center = Offset(cursorPosition.x + 2f, cursorPosition.y + 2f),
            style = Stroke(width = 3f)
        )
        drawCircle(
            color = Color.White,
            radius = 20f,
            center = cursorPosition,
            style = Stroke(width = 3f)
        )
        // With no style given, this circle is filled rather than stroked.
        drawCircle(
            color = RedAccent,
            radius = 8f,
            center = cursorPosition
        )
    }
}
