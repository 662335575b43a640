/*
 * Drives the app by hand from the command line: a rule chain supplies a fresh application and a
 * Compose rule, and the single test launches MainActivity, waits for "Inicio" and replays each
 * step from the steps property. After every step it lets the UI settle, prints every text and
 * content description in the unmerged semantics tree, and draws the window's decor view into a PNG
 * named by step index. A synthetic first entry at index 0 does nothing, so screenshot 0 shows the
 * screen before any input.
 */
package com.elritra.app

import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): starts the stand-in hosts and MainActivity on Robolectric's device, then
 * performs the user's steps (-Dsteps, ';'-separated: a label or content description to tap, "escribir:texto"
 * to type, "tecla:DPAD_DOWN" for a remote key), printing the texts on screen and saving target/screens/N.png
 * after each. -Dtv=true turns the leanback feature on, -Doffline=true shows the network as disconnected.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Only the exact value "true" turns the network off; an absent property or any other value
     * keeps it online.
     */
    private val app = FreshApp(online = System.getProperty("offline") != "true")
    private val compose = createEmptyComposeRule()
    /**
     * FreshApp is the outer rule, so its before() sets up the network and the start-up provider
     * before the Compose rule starts, and its after() runs only once Compose has torn down.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun start() {
        // This has to happen before launch so that MainActivity already sees the leanback feature
        // when it is created.
        if (System.getProperty("tv") == "true") shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()
            .packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val scenario = app.launch()
        // waitUntil throws if no node with "Inicio" shows up within 30 seconds, so nothing is
        // replayed on a home screen that never loaded.
        compose.waitUntil(30_000) { compose.onAllNodesWithText("Inicio").fetchSemanticsNodes().isNotEmpty() }
        // orEmpty turns a missing property into no steps, and blank pieces are dropped:
        // "Usuario;;tecla:DPAD_DOWN" yields two steps, replayed as indices 1 and 2.
        val steps = System.getProperty("steps").orEmpty().split(";").filter { it.isNotBlank() }
        (listOf("inicio") + steps).forEachIndexed { i, step ->
            when {
                i == 0 -> Unit
                // onNode expects exactly one node with a set-text action, so this throws if the
                // screen has no text field or more than one.
                step.startsWith("escribir:") -> compose.onNode(hasSetTextAction()).performTextInput(step.removePrefix("escribir:"))
                step.startsWith("tecla:") -> scenario.onActivity { a ->
                    val code = KeyEvent.keyCodeFromString("KEYCODE_" + step.removePrefix("tecla:"))
                    // A down followed by an up makes one complete press, as a remote would send
                    // it.
                    a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
                    a.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
                }
                else -> compose.onAllNodes(hasText(step) or hasContentDescription(step))[0].performClick()
            }
            // Fifteen rounds of idle-wait plus a 200 ms sleep give work that Compose's idling does
            // not track about three seconds to show up before the screen is read.
            repeat(15) { compose.waitForIdle(); Thread.sleep(200) }
            // The matcher accepts every node, and the unmerged tree lists child texts one by one
            // instead of folded into their parent.
            val texts = compose.onAllNodes(SemanticsMatcher("todo") { true }, useUnmergedTree = true).fetchSemanticsNodes()
                .flatMap { (it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } ?: emptyList()) +
                    (it.config.getOrNull(SemanticsProperties.ContentDescription) ?: emptyList()) }
            // Step 1 with the label "Usuario" prints "== paso 1: Usuario" and then the texts
            // joined with " | ".
            println("== paso ${i}: $step\n" + texts.joinToString(" | "))
            scenario.onActivity { a ->
                val view = a.window.decorView
                // The bitmap takes the decor view's current size, so a view that has not been laid
                // out yet (width or height 0) cannot be captured.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The step index is the file name, so a new run overwrites 0.png, 1.png and the
                // rest from the previous run.
                val file = File("target/screens/$i.png").apply { parentFile.mkdirs() }
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
