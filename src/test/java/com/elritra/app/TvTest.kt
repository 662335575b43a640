/*
 * Exercises TV mode. The lazy scenario switches on leanback, launches the app and waits for
 * "Usuario", so the first test step that touches scenario (directly, through press or through
 * cursorAt) starts the app. press sends down/up key pairs through the activity, cursorAt renders
 * the window and tests one pixel's exact colour, and top reads a node's top edge in root
 * coordinates. The last test drives TvCursorManager directly, without launching.
 */
package com.elritra.app

import android.app.Application
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.IntSize
import androidx.test.core.app.ApplicationProvider
import com.elritra.app.data.local.ElritraDatabase
import com.elritra.app.data.model.Episode
import com.elritra.app.data.model.Player
import com.elritra.app.ui.tv.TvCursorManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TvTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)
    private val application = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Being lazy, the launch happens only on first use, after the leanback feature has been set.
     */
    private val scenario by lazy {
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        app.launch().also { compose.waitForText("Usuario") }
    }

    /**
     * Waiting for idle after each press lets the next key act on the updated state.
     */
    private fun press(code: Int, times: Int = 1) = repeat(times) {
        scenario.onActivity { it.dispatchKeyEvent(KeyEvent(ACTION_DOWN, code)); it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code)) }
        compose.waitForIdle()
    }

    /** Whether the cursor's red dot is drawn at this point of the screen. */
    private fun cursorAt(x: Int, y: Int): Boolean {
        compose.waitForIdle()
        // Only a 320×470 area is captured, so the x and y checked must lie inside it or getPixel
        // throws.
        val bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)
        scenario.onActivity { it.window.decorView.draw(Canvas(bitmap)) }
        // This is an exact ARGB match, so a checked point has to fall inside the dot rather than
        // on a blended edge.
        return bitmap.getPixel(x, y) == 0xFFE50914.toInt()
    }

    private fun top(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun onTheUserScreenTheRemoteMovesTheCursorAndTheCentreKeySwitchesTabs() {
        // This first call also launches the app through the lazy scenario; no cursor is drawn at
        // (100, 100) before Usuario is opened.
        assertFalse(cursorAt(100, 100))
        compose.onNodeWithText("Usuario").performClick()
        compose.waitForText("Mi Lista")
        assertTrue(cursorAt(100, 100))
        // Five ups and two rights at 15 px each take the cursor from (100, 100) to (130, 25), the
        // point checked next.
        press(KeyEvent.KEYCODE_DPAD_UP, 5)
        press(KeyEvent.KEYCODE_DPAD_RIGHT, 2)
        assertTrue(cursorAt(130, 25) && !cursorAt(100, 100))
        // The centre key clicks whatever lies under the cursor, here another tab, which then shows
        // the empty downloads message.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        compose.waitForText("No tienes episodios descargados.")
    }

    @Test
    fun onEpisodesTheCentreKeyExpandsOnceAndChannelKeysMoveFiveEpisodes() {
        // Reading scenario launches the app before any rows are written.
        scenario
        runBlocking {
            val db = ElritraDatabase.getInstance(application)
            // Adds episodes 2 to 12 (ids 1002 to 1012) for anime 4, so the list is long enough to
            // jump by five.
            db.episodeDao().insertAll((2..12).map { Episode(1000 + it, 4, "$it") })
            // One player row per new episode, with the same id as its episode.
            db.playerDao().insertAll((2..12).map { Player(1000 + it, 1000 + it, 3, 0, "dumba1") })
        }
        compose.onAllNodesWithText("Noche de Fantasmas")[0].performClick()
        compose.onNodeWithText("Ver Episodios").performClick()
        compose.waitForText("Episodio 1")
        assertTrue(cursorAt(100, 100))
        val first = top("Episodio 1")
        // Three downs move the cursor 45 px, from y 100 to y 145.
        press(KeyEvent.KEYCODE_DPAD_DOWN, 3)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // A second centre press must not collapse the episode again; "Osaka" still being there
        // shows it stayed expanded.
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        compose.onNodeWithText("Osaka").assertExists()
        press(KeyEvent.KEYCODE_CHANNEL_DOWN)
        // Channel-down moves five episodes, so episode 1 + 5 = 6 now sits where episode 1 was.
        assertEquals(first, top("Episodio 6"))
        press(KeyEvent.KEYCODE_CHANNEL_UP)
        assertEquals(first, top("Episodio 1"))
    }

    @Test
    fun theCursorManagerMovesFifteenPixelsStopsAtTheEdgesAndClicksTheSmallestTarget() {
        // The cursor starts at (100, 100) inside a 200×130 screen.
        val manager = TvCursorManager().apply { screenSize = IntSize(200, 130) }
        // Sends only ACTION_DOWN events and returns the result of the last one.
        fun key(code: Int, times: Int = 1) = List(times) { manager.handleKeyEvent(KeyEvent(ACTION_DOWN, code)) }.last()
        // One right moves 15 px: 100 + 15 = 115.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(Offset(115f, 100f), manager.cursorPosition)
        // Ten more rights would reach 265 and three downs 145, but the cursor stops at the edges,
        // 200 and 130.
        key(KeyEvent.KEYCODE_DPAD_RIGHT, 10)
        key(KeyEvent.KEYCODE_DPAD_DOWN, 3)
        assertEquals(Offset(200f, 130f), manager.cursorPosition)
        key(KeyEvent.KEYCODE_DPAD_LEFT, 20)
        // Even a press that meets the edge is reported as handled (true).
        assertTrue(key(KeyEvent.KEYCODE_DPAD_UP, 20))
        assertEquals(Offset(0f, 0f), manager.cursorPosition)
        // The matching ACTION_UP of a D-pad key is consumed too.
        assertTrue(manager.handleKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP)))
        // Back is not handled, so false leaves it to the system.
        assertFalse(key(KeyEvent.KEYCODE_BACK))

        val clicks = mutableListOf<String>()
        // With both targets hovered, the one passed 500 is clicked over the one passed 10 000,
        // matching the smallest-target rule in the test name.
        manager.onHoverChanged("card", true, 10_000) { clicks += "card" }
        manager.onHoverChanged("button", true, 500) { clicks += "button" }
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        Thread.sleep(300)
        // Once the button is no longer hovered the card is the only target, and ENTER clicks it
        // the same way the centre key does.
        manager.onHoverChanged("button", false, 0) {}
        key(KeyEvent.KEYCODE_ENTER)
        assertEquals(listOf("button", "card"), clicks)
    }
}
