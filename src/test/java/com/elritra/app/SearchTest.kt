/*
 * Walks the search screen through name queries, genre chips, their combination and the clear
 * button. Each step waits until the visible poster cards match an exact set of names.
 */
package com.elritra.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class SearchTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)
    private val all = setOf("Guerreros del Alba", "Academia Estelar", "El Chef Samurái", "Noche de Fantasmas", "Pequeño Dragón")

    /**
     * Passes only when the set of shown cards equals names exactly, within 5 s.
     */
    private fun expect(names: Set<String>) = compose.waitUntil(5_000) { compose.shownAnimes() == names }

    /**
     * The field is cleared first, so each query replaces the previous one.
     */
    private fun type(query: String) = compose.onNode(hasSetTextAction()).run { performTextClearance(); performTextInput(query) }

    @Test
    fun filtersByNamesAndGenresClearsAndACardOpensDetails() {
        app.launch()
        compose.waitForText("Búsqueda")
        compose.onNodeWithText("Búsqueda").performClick()
        expect(all)
        // ACADEMY is not in any of the listed titles, so the match must come from another name of
        // that anime, with case ignored.
        type("ACADEMY")
        expect(setOf("Academia Estelar"))
        type("chef")
        expect(setOf("El Chef Samurái"))
        // A query of only spaces filters nothing.
        type("   ")
        expect(all)
        compose.onNodeWithText("Acción").performClick()
        expect(setOf("Guerreros del Alba", "El Chef Samurái"))
        compose.onNodeWithText("Comedia").performClick()
        expect(setOf("El Chef Samurái"))
        type("alba")
        // Text and genre filters apply together: no anime that matches alba passes the chosen
        // genres.
        expect(emptySet())
        compose.onNodeWithText("Limpiar").performClick()
        expect(all)
        compose.onNodeWithText("Noche de Fantasmas").performClick()
        compose.waitForText("También como: Ghost Night")
    }
}
