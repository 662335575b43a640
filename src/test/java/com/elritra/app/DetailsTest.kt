/*
 * Opens Guerreros del Alba's details from the home screen and walks through them: the banner and
 * alternative titles, the synopsis expanding and collapsing, Mi Lista being added and removed with
 * the stored flag checked in between, and the button to its episodes.
 */
package com.elritra.app

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class DetailsTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun showsTheAnimeTogglesMyListAndOpensItsEpisodes() {
        app.launch()
        compose.waitForText("Búsqueda")
        // The name can appear in more than one home row, so the first match is the one clicked.
        compose.onAllNodesWithText("Guerreros del Alba")[0].performClick()
        compose.waitForText("Añadir a Mi Lista")
        compose.onNodeWithContentDescription("Banner de Guerreros del Alba").assertExists()
        compose.onNodeWithText("También como: Dawn Warriors, Akatsuki no Senshi").assertExists()
        compose.onNodeWithText("Un grupo de jóvenes defiende su aldea al amanecer.").assertExists()
        compose.onNodeWithText("Ver más").performClick()
        compose.onNodeWithText("Ver menos").performClick()
        compose.onNodeWithText("Ver más").assertExists()
        compose.onNodeWithText("Añadir a Mi Lista").performClick()
        compose.waitForText("En Mi Lista")
        // Anime id 1 is the one just opened; the label change alone would not prove that the row
        // was written.
        assertEquals(true, runBlocking { database.myListDao().isCurrentlyInList(1) })
        compose.onNodeWithText("En Mi Lista").performClick()
        compose.waitForText("Añadir a Mi Lista")
        compose.onNodeWithText("Ver Episodios").performClick()
        // The "Doblado" tab showing marks the episodes screen as loaded.
        compose.waitForText("Doblado")
    }
}
