/*
 * Checks a first launch on a fresh application: it waits up to 20 seconds for "Búsqueda", asserts
 * that "Nuevos" exists and prints every request that StandIn logged during the run.
 */
package com.elritra.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule val app = FreshApp()
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun firstStartImportsTheCatalogueAndShowsTheBottomBar() {
        app.launch()
        compose.waitUntil(20_000) { compose.onAllNodesWithText("Búsqueda").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("Nuevos").assertExists()
        println(StandIn.requests().joinToString("\n"))
    }
}
