/*
 * Checks the home rows online and offline, and how home follows network changes. homeRows() reads
 * the screen's structure into a map from row title to card names, and shownAnimes() collects the
 * names on all poster cards; both rely on SemanticsNode.text(). The online test seeds a recent
 * entry and a Mi Lista entry before launch. The network test drives HomeViewModel's registered
 * callback by hand, and the offline test seeds one download.
 */
package com.elritra.app

import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.elritra.app.data.model.Download
import com.elritra.app.data.model.MyListEntity
import com.elritra.app.data.model.RecentEntity
import com.elritra.app.ui.home.HomeViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

/**
 * Returns the node's first text and fails when the node carries none.
 */
internal fun SemanticsNode.text() = config[SemanticsProperties.Text].first().text

/** Names on the anime cards on screen. */
internal fun ComposeTestRule.shownAnimes() =
    onAllNodes(hasContentDescription("Póster de ", substring = true)).fetchSemanticsNodes().map { it.text() }.toSet()

/** Home rows by title: each title is followed by its row of cards. */
private fun ComposeTestRule.homeRows() = onNode(hasAnyChild(hasText("Nuevos") or hasText("Descargados")))
    .fetchSemanticsNode().children.zipWithNext().filter { it.second.children.isNotEmpty() }
    .associate { (title, row) -> title.text() to row.children.map { it.text() } }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class HomeTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun showsTheFourRowsWithoutSavedOrRecentAnimesInTheLanguageRowsAndACardOpensDetails() {
        runBlocking { database.recentsDao().insert(RecentEntity(2, 1)); database.myListDao().insert(MyListEntity(3)) }
        app.launch()
        compose.waitForText("Doblados")
        // For children title, row, title, row, zipWithNext gives (title, row), (row, title) and
        // (title, row). Only pairs whose second element has children stay, which drops the
        // row-to-title pairs and any empty row.
        val rows = compose.homeRows()
        assertEquals(listOf("Pequeño Dragón", "Noche de Fantasmas", "El Chef Samurái", "Academia Estelar", "Guerreros del Alba"), rows["Nuevos"])
        // Map equality also proves that no other row exists; the sets ignore order, which the
        // Nuevos check above covers.
        assertEquals(mapOf("Recientes" to setOf("Academia Estelar"), "Nuevos" to rows["Nuevos"]!!.toSet(),
            "Subtitulados" to setOf("Guerreros del Alba", "Noche de Fantasmas"), "Doblados" to setOf("Guerreros del Alba")),
            rows.mapValues { it.value.toSet() })
        // The name appears in more than one row, so the first match is clicked.
        compose.onAllNodesWithText("Noche de Fantasmas")[0].performClick()
        compose.waitForText("También como: Ghost Night")
    }

    @Test
    fun goingOfflineTakesTheLossOfEveryNetworkAndLeavingReleasesTheNetworkCallback() {
        val scenario = app.launch()
        compose.waitForText("Doblados")
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        // Keeps the callbacks whose class name starts with HomeViewModel's, which covers classes
        // nested in it; the list is re-read on each call, so it reflects the current
        // registrations.
        val homeCallbacks = { shadowOf(cm).networkCallbacks.filter { it.javaClass.name.startsWith(HomeViewModel::class.java.name) } }
        // A second network, distinct from the active one.
        val (wifi, mobile) = cm.activeNetwork!! to ShadowNetwork.newInstance(2)
        // Wifi to mobile: the new network comes before the old one is lost.
        homeCallbacks().single().run { onAvailable(wifi); onAvailable(mobile); onLost(wifi) }
        compose.waitForIdle()
        // With mobile already available, losing wifi must leave home online.
        compose.onNodeWithText("Nuevos").assertExists()
        homeCallbacks().single().onLost(mobile)
        compose.waitForText("Sin conexión: mostrando tus descargas")
        scenario.close()
        // No callback may stay registered once the activity is closed.
        assertEquals(emptyList<Any>(), homeCallbacks())
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h2000dp")
class HomeOfflineTest {
    private val app = FreshApp(online = false)
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun offlineShowsOnlyTheDownloadedAnimes() {
        runBlocking { database.downloadDao().insert(Download(animeId = 4, animeName = "Noche de Fantasmas", animePoster = "/a4.png",
            episodeNumber = "1", serverUsed = "Alpha", localPath = "/descargas/4/1/playlist.m3u8", downloadDate = 1, isComplete = true)) }
        app.launch()
        compose.waitForText("Descargados")
        // Equality on the whole map: the one downloaded anime sits in the only row.
        assertEquals(mapOf("Descargados" to listOf("Noche de Fantasmas")), compose.homeRows())
    }
}
