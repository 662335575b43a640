/*
 * Covers the Usuario screen. One test adds an anime to Mi Lista and reopens it from there; the
 * other seeds downloads and checks grouping, episode order and both delete confirmations. download
 * writes a folder holding a segment and a playlist, inserts a matching row and returns it with its
 * generated id, so the assertions can compare ids and paths. waitFor polls up to 30 seconds for a
 * text to appear, or with present = false to disappear.
 */
package com.elritra.app

import android.content.Context
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ApplicationProvider
import com.elritra.app.data.local.ElritraDatabase
import com.elritra.app.data.model.Download
import java.io.File
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Presence is compared with the wanted flag, so the same helper waits in either direction.
     */
    private fun waitFor(text: String, present: Boolean = true) = compose.waitUntil(30_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() == present
    }

    @Test
    fun animesAddedToMyListShowInMiListaAndOpenTheirDetails() {
        val scenario = app.launch()
        waitFor("Usuario")
        compose.onAllNodesWithText("Academia Estelar")[0].performClick()
        compose.onNodeWithText("Añadir a Mi Lista").performClick()
        waitFor("En Mi Lista")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Usuario").performClick()
        // The home entry "Guerreros del Alba" disappearing marks that the Usuario screen has
        // replaced the previous one.
        waitFor("Guerreros del Alba", present = false)
        // This time "Academia Estelar" is the entry in Mi Lista, and opening it shows the same "En
        // Mi Lista" state.
        compose.onNodeWithText("Academia Estelar").performClick()
        waitFor("En Mi Lista")
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithText("Ayuda").performClick()
        waitFor("En Buscar puedes escribir un nombre o filtrar por géneros.")
    }

    /** Rows and files as DownloadWorker leaves them: one folder per episode holding its playlist. */
    private fun download(animeId: Int, name: String, episode: String, date: Long): Download {
        // One folder per anime and episode: for the first call below this is downloads/1/10.
        val dir = File(context.getExternalFilesDir(null), "downloads/$animeId/$episode").apply { mkdirs() }
        File(dir, "0_seg0.ts").writeText("ts")
        val row = Download(animeId = animeId, animeName = name, animePoster = "p.png", episodeNumber = episode,
            serverUsed = "Alpha", localPath = File(dir, "playlist.m3u8").apply { writeText("#EXTM3U") }.path, downloadDate = date, isComplete = true)
        // insert returns the new row id as a Long; copying it into id lets later checks compare id
        // sets.
        return row.copy(id = runBlocking { ElritraDatabase.getInstance(context).downloadDao().insert(row) }.toInt())
    }

    @Test
    fun downloadsGroupByAnimeListEpisodesInOrderAndDeleteAfterAConfirm() {
        app.launch()
        waitFor("Usuario")
        // The dates make episode 10 the newest, yet it is listed after episode 2, so the list is
        // ordered by episode number, not by date.
        val ten = download(1, "Guerreros del Alba", "10", 3)
        val two = download(1, "Guerreros del Alba", "2", 2)
        val star = download(2, "Academia Estelar", "1", 1)
        val dao = ElritraDatabase.getInstance(context).downloadDao()
        // Reads the current row ids from the flow's first emission.
        fun rows() = runBlocking { dao.getAllDownloads().first() }.map { it.id }.toSet()
        compose.onNodeWithText("Usuario").performClick()
        waitFor("Guerreros del Alba", present = false)
        // A left swipe on the scrollable container moves to the downloads view.
        compose.onNode(hasScrollToIndexAction()).performTouchInput { swipeLeft() }
        // Guerreros del Alba has two rows, so "2 episodios"; Academia Estelar has one, so "1
        // episodio".
        waitFor("2 episodios")
        compose.onNodeWithText("1 episodio").assertExists()
        compose.onNodeWithText("Guerreros del Alba").performClick()
        waitFor("Episodio 10")
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        // Episode "2" above "10" shows a numeric order, since a string order would put "10" first.
        assertTrue(top("Episodio 2") < top("Episodio 10"))

        // Index 0 is the first delete button, the one for episode 2, the top row.
        compose.onAllNodesWithContentDescription("Eliminar episodio")[0].performClick()
        compose.onNodeWithText("¿Borrar el episodio 2?").assertExists()
        compose.onNodeWithText("Cancelar").performClick()
        compose.waitForIdle()
        // Cancel leaves all three rows and their files in place.
        assertEquals(setOf(ten.id, two.id, star.id), rows())
        assertTrue(File(two.localPath).exists())

        compose.onAllNodesWithContentDescription("Eliminar episodio")[0].performClick()
        compose.onNodeWithText("Eliminar").performClick()
        waitFor("Episodio 2", present = false)
        assertEquals(setOf(ten.id, star.id), rows())
        // Deleting an episode removes its whole folder while episode 10's files stay.
        assertTrue(!File(two.localPath).parentFile!!.exists() && File(ten.localPath).exists())

        // Index 1 is Academia Estelar's anime delete button, as the dialog text below confirms.
        compose.onAllNodesWithContentDescription("Eliminar anime")[1].performClick()
        compose.onNodeWithText("Se borrarán todas las descargas de Academia Estelar.").assertExists()
        compose.onNodeWithText("Eliminar").performClick()
        waitFor("Academia Estelar", present = false)
        // Only episode 10's row remains, and its files survive the anime delete.
        assertEquals(setOf(ten.id), rows())
        assertTrue(!File(star.localPath).exists() && File(ten.localPath).exists())
    }
}
