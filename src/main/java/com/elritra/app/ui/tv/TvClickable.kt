/*
 * Wraps content in a Box that records its layout coordinates. While isTv is true and a manager is
 * given, each cursor move rechecks whether the cursor lies inside those coordinates. The result
 * drives a translucent white highlight. It is also reported to the manager with the box's pixel
 * area and onClick, so a later click key can pick a target. On leaving composition the entry is
 * withdrawn from the manager.
 */
package com.elritra.app.ui.tv

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext

/**
 * TvClickable: A modifier-like wrapper that supports cursor hover and clicking.
 */
@Composable
fun TvClickable(
    manager: TvCursorManager?,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val isTv = remember { isAndroidTv(context) }
    // A plain identity object that stays stable across recompositions, so each instance keeps
    // exactly one entry in the manager's candidate map.
    val id = remember { Any() }
    
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(null) }
    var isHovered by remember { mutableStateOf(false) }

    // Calculate hover whenever cursor position, coordinates, TV mode or onClick changes.
    LaunchedEffect(manager?.cursorPosition, coordinates, isTv, onClick) {
        if (isTv && manager != null) {
            // Before the first layout pass coordinates is null, so nothing is computed or reported
            // until the Box has been positioned.
            val coords = coordinates ?: return@LaunchedEffect
            val pos = manager.cursorPosition
            
            val contains = containsPoint(coords, pos)
            // Area is in pixels, for example 200 by 100 gives 20000; the manager favours the
            // smallest area among the boxes under the cursor.
            val area = coords.size.width * coords.size.height
            
            // Only real changes write isHovered, which limits highlight recompositions. The report
            // to the manager still runs on every pass, so its stored area and callback stay
            // current.
            if (contains != isHovered) {
                isHovered = contains
                if (contains) Log.d("TvClickable", "Hover Enter: $area")
            }
            
            // Register/Unregister with manager based on current hover state
            manager.onHoverChanged(id, contains, area, onClick)
        }
    }

    // Keyed on id, which never changes, so dispose runs only when this composable leaves
    // composition.
    DisposableEffect(id) {
        onDispose {
            // Passing false removes the entry, so the zero area and empty lambda are never stored.
            manager?.onHoverChanged(id, false, 0, {})
        }
    }

    Box(
        modifier = modifier
            .onGloballyPositioned { coordinates = it }
            .then(
                if (isTv && isHovered) Modifier.background(Color.White.copy(alpha = 0.15f))
                else Modifier
            )
    ) {
        content()
    }
}
