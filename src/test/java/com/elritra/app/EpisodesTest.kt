/*
 * Covers the episodes screen both online and offline. openEpisodes() takes any test from launch to
 * an anime's episode list, optionally through the search field, and other test classes use it too.
 * Online, episodes are laid out by number, a stored progress feeds the continue banner, and
 * choosing a server requests its page and records the anime as recent. Offline, only downloaded
 * episodes are listed, and one of them plays from its stored path.
 */
package com.elritra.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.elritra.app.data.model.Download
import com.elritra.app.data.model.WatchProgress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** From the started app: waits for the bottom bar, opens the anime's card (from Búsqueda if asked) and its episodes. */
fun ComposeTestRule.openEpisodes(anime: String, search: Boolean = false) {
    waitForText("Búsqueda")
    if (search) {
        onNodeWithText("Búsqueda").performClick()
        onNode(hasSetTextAction()).performTextInput(anime)
    }
    waitForText(anime)
    // Several nodes can carry the name, such as cards in more than one home row; the last one is
    // clicked.
    onAllNodesWithText(anime).onLast().performClick()
    waitForText("Ver Episodios")
    onNodeWithText("Ver Episodios").performClick()
}

@RunWith(RobolectricTestRunner::class)
class EpisodesTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun tabsListEpisodesInNumericOrderAndAServerOpensThePlayer() {
        // Episode "2" of anime 1 at 60,000 of 1,400,000 ms is stored before launch and is what the
        // continue banner offers.
        runBlocking { database.watchProgressDao().insertProgress(WatchProgress(animeId = 1, episodeNumber = "2", progressMs = 60_000, durationMs = 1_400_000)) }
        app.launch().use {
            compose.openEpisodes("Guerreros del Alba")
            compose.waitForText("Subtitulado")
            compose.onNodeWithText("Doblado").assertExists()
            // Numeric order puts 1, 2 and 10 from top to bottom; text order would put "10" before
            // "2".
            val tops = listOf("1", "2", "10").map { compose.onNodeWithText("Episodio $it").fetchSemanticsNode().boundsInRoot.top }
            assertEquals(tops.sorted(), tops)

            // The banner offers the last-watched episode's servers; the row of episode 1 its own.
            compose.onNodeWithText("Continuar viendo: Episodio 2").performClick()
            compose.onNodeWithText("Tokio").assertExists()
            compose.onNodeWithText("Episodio 1").performClick()
            assertEquals(2, compose.onAllNodesWithText("Kioto").fetchSemanticsNodes().size)
            val before = StandIn.requests().size
            compose.onNodeWithText("Osaka").performClick()
            // Waits until the chosen server's page has been requested after the tap.
            compose.waitUntil(20_000) { StandIn.requests().drop(before).any { it.startsWith("dumbalag.com /e/dumba1 ") } }
            // Playing the episode left anime 1 as the only recent.
            assertEquals(listOf(1), runBlocking { database.recentsDao().getRecentIds().first() })
        }
    }

    @Test
    fun animeWithoutPlayersSaysNoEpisodes() {
        app.launch()
        compose.openEpisodes("Pequeño Dragón")
        compose.waitForText("No se encontraron episodios.")
    }
}

@RunWith(RobolectricTestRunner::class)
class OfflineEpisodesTest {
    private val app = FreshApp(online = false)
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun offlineListsDownloadedEpisodesAndPlaysOneFromItsLocalPath() {
        val files = ApplicationProvider.getApplicationContext<android.content.Context>().filesDir
        // Inserted as "10" and then "2", so the screen's order cannot come from insertion order.
        for (number in listOf("10", "2")) runBlocking {
            database.downloadDao().insert(Download(animeId = 1, animeName = "Guerreros del Alba", animePoster = null, episodeNumber = number,
                serverUsed = "Luluvdoo", localPath = "$files/$number/playlist.m3u8", downloadDate = 0, isComplete = true))
        }
        // use closes the scenario when the block ends.
        app.launch().use { scenario ->
            compose.openEpisodes("Guerreros del Alba")
            compose.waitForText("Episodio 10")
            val tops = listOf("2", "10").map { compose.onNodeWithText("Episodio $it").fetchSemanticsNode().boundsInRoot.top }
            assertEquals(tops.sorted(), tops)
            compose.onNodeWithText("Episodio 10").performClick()
            var path: String? = null
            compose.waitUntil(20_000) {
                // The path is read on the activity's thread until the player has a media item.
                scenario.onActivity { path = it.window.decorView.findPlayer()?.player?.currentMediaItem?.localConfiguration?.uri?.path }
                path != null
            }
            assertEquals("$files/10/playlist.m3u8", path)
        }
    }

    @Test
    fun offlineWithoutDownloadsSaysSo() {
        app.launch()
        // Goes through search, since offline home shows only downloaded animes and none is stored
        // here.
        compose.openEpisodes("Academia Estelar", search = true)
        compose.waitForText("No hay episodios descargados")
    }
}
