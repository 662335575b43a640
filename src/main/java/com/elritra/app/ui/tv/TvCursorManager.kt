/*
 * Holds a virtual cursor position as Compose state and moves it in fixed steps on D-pad presses,
 * clamped to screenSize. Center, A and Enter keys trigger a click. Clickable elements report
 * through onHoverChanged whether the cursor is over them, with their area and callback. On a
 * click, the callback of the smallest-area candidate runs, subject to a 300 ms debounce.
 */
package com.elritra.app.ui.tv

import android.util.Log
import android.view.KeyEvent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.IntSize

/**
 * Manager for virtual cursor movement on TV.
 */
class TvCursorManager {
    /**
     * Starts at (100, 100). The private setter means only key handling moves it, and composables
     * reading it recompose on each move.
     */
    var cursorPosition by mutableStateOf(Offset(100f, 100f))
        private set

    /**
     * Upper bound for down and right moves. While it is still Zero, pressing down from y = 100
     * gives min(115, 0) = 0, so the caller needs to set it first.
     */
    var screenSize by mutableStateOf(IntSize.Zero)

    // Track candidates to find the "nearest" one (smallest area).
    // Map<Id, Pair<Area, Callback>>
    private val hoverCandidates = mutableMapOf<Any, Pair<Int, () -> Unit>>()

    private val speed = 15f
    private var lastClickTime = 0L
    private val clickDebounceMs = 300L

    /**
     * A hovered id is added or has its area and callback replaced. An unhovered id is removed, and
     * removing an id that is absent does nothing.
     */
    fun onHoverChanged(id: Any, isHovered: Boolean, area: Int, onClick: () -> Unit) {
        if (isHovered) {
            hoverCandidates[id] = area to onClick
        } else {
            hoverCandidates.remove(id)
        }
    }

    fun handleKeyEvent(event: KeyEvent): Boolean {
        // The DPAD_UP..DPAD_RIGHT range relies on the four direction key codes being consecutive
        // platform constants.
        val keyCode = event.keyCode
        // Handle click buttons and D-pad movement
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || 
            keyCode == KeyEvent.KEYCODE_BUTTON_A || 
            keyCode == KeyEvent.KEYCODE_ENTER ||
            keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ||
            keyCode in KeyEvent.KEYCODE_DPAD_UP..KeyEvent.KEYCODE_DPAD_RIGHT) {
            
            // Only ACTION_DOWN acts, so each repeated down event from a held key moves the cursor
            // again. ACTION_UP is consumed without effect, and any other action returns false.
            if (event.action == KeyEvent.ACTION_DOWN) {
                handleActionDown(event.keyCode)
                return true
            }
            return event.action == KeyEvent.ACTION_UP
        }
        return false
    }

    @Deprecated("Use handleKeyEvent instead", ReplaceWith("handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))"))
    fun handleDpadEvent(keyCode: Int): Boolean {
        // Builds a synthetic down event, so each call acts as one press.
        return handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
    }

    private fun handleActionDown(keyCode: Int) {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // Top and left edges clamp at 0; for example, y = 10 moving up gives max(-5, 0) =
                // 0.
                cursorPosition = cursorPosition.copy(y = (cursorPosition.y - speed).coerceAtLeast(0f))
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                cursorPosition = cursorPosition.copy(y = (cursorPosition.y + speed).coerceAtMost(screenSize.height.toFloat()))
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                cursorPosition = cursorPosition.copy(x = (cursorPosition.x - speed).coerceAtLeast(0f))
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                cursorPosition = cursorPosition.copy(x = (cursorPosition.x + speed).coerceAtMost(screenSize.width.toFloat()))
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                performClick()
            }
        }
    }

    private fun performClick() {
        val now = System.currentTimeMillis()
        // For example, a last accepted click at 1000 ms and now at 1200 ms gives 200 < 300, so the
        // click is ignored. Ignored clicks do not move the window.
        if (now - lastClickTime < clickDebounceMs) {
            Log.d("TvCursor", "Click ignored (debounce)")
            return
        }
        // The timestamp is set before the empty check, so a click with no candidates still starts
        // a new debounce window.
        lastClickTime = now

        if (hoverCandidates.isEmpty()) {
            Log.d("TvCursor", "Click: No candidates under cursor")
            return
        }

        // Pick the smallest area (nearest button)
        val best = hoverCandidates.values.minByOrNull { it.first }
        // With areas 20000 and 5000 under the cursor, the 5000 callback runs. On equal areas, the
        // entry first in the map's insertion order wins.
        Log.d("TvCursor", "Click! Total candidates: ${hoverCandidates.size}, Best area: ${best?.first}")
        best?.second?.invoke()
    }
}
