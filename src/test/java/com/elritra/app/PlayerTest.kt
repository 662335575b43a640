/*
 * Tests the player from two ends: through the app's screens, and by building PlayerViewModel
 * directly on a repository wired from the real database DAOs and AppModule providers. viewModel()
 * passes the anime id, episode number and URL-encoded link in a SavedStateHandle, and outcome()
 * waits until the state leaves Loading. The tests cover the headers sent with a playlist request
 * and the saving and restoring of the position. They also cover how each kind of player page
 * yields its playlist URL or an error, local playback of a downloaded file, and when progress
 * marks an episode completed or drops the anime from recents.
 */
package com.elritra.app

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.SavedStateHandle
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.elritra.app.data.local.ElritraDatabase
import com.elritra.app.data.repository.AnimeRepositoryImpl
import com.elritra.app.di.AppModule
import com.elritra.app.ui.player.PlayerScreen
import com.elritra.app.ui.player.PlayerUiState
import com.elritra.app.ui.player.PlayerViewModel
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Lazy, so the database is opened on first use inside a test, after the rules have run.
     */
    private val database by lazy { ElritraDatabase.getInstance(context) }
    private val repository by lazy {
        with(database) {
            AnimeRepositoryImpl(context, this, animeDao(), myListDao(), recentsDao(), episodeDao(), playerDao(), serverDao(),
                AppModule.provideFileDownloadService(), downloadDao(), AppModule.provideSharedPreferences(context), watchProgressDao())
        }
    }

    /** Also runs what the app posted to the main looper (view model coroutines resume there). */
    private fun until(timeoutMs: Long, condition: () -> Boolean) =
        compose.waitUntil(timeoutMs) { ShadowLooper.idleMainLooper(); condition() }

    private fun waitFor(text: String) =
        until(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun tap(text: String) {
        waitFor(text)
        compose.onAllNodesWithText(text)[0].performClick()
    }

    private fun player(activity: Activity): Player? = activity.window.decorView.findPlayer()?.player

    /**
     * The link is stored URL-encoded in UTF-8, so a colon becomes %3A and each slash %2F.
     */
    private fun viewModel(link: String, episodeNumber: String = "1") = PlayerViewModel(
        SavedStateHandle(mapOf("animeId" to 1, "episodeNumber" to episodeNumber, "link" to URLEncoder.encode(link, "UTF-8"))),
        context, repository)

    private fun outcome(viewModel: PlayerViewModel): PlayerUiState {
        // The state that ends the wait may be Success or Error; callers cast it to the one they
        // expect.
        until(20_000) { viewModel.uiState.value !is PlayerUiState.Loading }
        return viewModel.uiState.value
    }

    @Test
    fun serverOfAnEpisodePlaysItsPlaylistWithTheProviderHeadersAndResumesWhereLeft() {
        val scenario = app.launch()
        waitFor("Búsqueda")
        tap("Guerreros del Alba")
        tap("Ver Episodios")
        tap("Episodio 1")
        val before = StandIn.requests().size
        tap("Osaka")
        // The trailing space limits the match to this exact path.
        val isPlaylist = { request: String -> request.startsWith("dumbalag.com /hls/dumba1/index.m3u8 ") }
        until(20_000) { StandIn.requests().drop(before).any(isPlaylist) }
        val playlistRequest = StandIn.requests().drop(before).first(isPlaylist)
        // Each assertion passes the whole request as its message, so a failure prints the headers
        // that were sent.
        assertTrue(playlistRequest, playlistRequest.contains("\"Origin\": \"https://dumbalag.com\""))
        assertTrue(playlistRequest, playlistRequest.contains("\"Referer\": \"https://dumbalag.com/\""))

        // Leaving after a while: the position is stored, and reopening the episode seeks back to it.
        scenario.onActivity { player(it)!!.seekTo(3_000); it.onBackPressedDispatcher.onBackPressed() }
        val progress = database.watchProgressDao()
        until(10_000) { runBlocking { progress.getProgress(1, "1").first() }?.progressMs == 3_000L }
        // Going back may leave the server list closed; the episode row is tapped again only in
        // that case.
        if (compose.onAllNodesWithText("Osaka").fetchSemanticsNodes().isEmpty()) tap("Episodio 1")
        tap("Osaka")
        var position = 0L
        // Passes once the reopened player reports a position at or past the stored 3,000 ms.
        until(10_000) { scenario.onActivity { position = player(it)?.currentPosition ?: 0 }; position >= 3_000 }
    }

    @Test
    fun eachProviderStrategyFindsItsPlaylistOrEndsInAnError() {
        val lulu = outcome(viewModel("https://luluvdoo.com/e/lulu1")) as PlayerUiState.Success
        assertEquals("https://luluvdoo.com/hls/lulu1/master.m3u8", lulu.m3u8Url)
        assertEquals("https://luluvdoo.com" to "https://luluvdoo.com/", lulu.headers["Origin"] to lulu.headers["Referer"])
        val bysera = outcome(viewModel("https://byseraguci.com/e/bysera1")) as PlayerUiState.Success
        assertEquals("https://byseraguci.com/hls/bysera1/index.m3u8", bysera.m3u8Url)
        // Origin need not match the page's host: this provider's expected Origin host differs from
        // its Referer's.
        assertEquals("https://rbyseraguci.com" to "https://byseraguci.com/", bysera.headers["Origin"] to bysera.headers["Referer"])

        // A host no provider matches: the playlist hides, base64-encoded, behind a URL the page fetches.
        val page = File(StandIn.site, "updates.example/e/otro").apply { parentFile!!.mkdirs() }
        val api = File(StandIn.site, "updates.example/api/otro").apply { parentFile!!.mkdirs() }
        // Both files are written into the served tree and removed together with their folders in
        // finally.
        try {
            page.writeText("<html><body><script>fetch('/api/otro').then(r => r.json())</script></body></html>")
            api.writeText("{\"file\": \"aHR0cHM6Ly91cGRhdGVzLmV4YW1wbGUvaGxzL290cm8vaW5kZXgubTN1OA==\"}")
            val generic = outcome(viewModel("https://updates.example/e/otro")) as PlayerUiState.Success
            assertEquals("https://updates.example/hls/otro/index.m3u8", generic.m3u8Url)
            // For this fallback, Referer is the page's own URL and Origin is its scheme and host.
            assertEquals("https://updates.example" to "https://updates.example/e/otro", generic.headers["Origin"] to generic.headers["Referer"])
        } finally {
            page.parentFile!!.deleteRecursively()
            api.parentFile!!.deleteRecursively()
        }

        // A page in which no playlist can be found ends in this Error.
        assertEquals(PlayerUiState.Error("No se pudo extraer el video, por favor vuelve a intentarlo."),
            outcome(viewModel("https://luluvdoo.com/e/vacio")))
    }

    @Test
    fun aDownloadedEpisodePlaysLocallyAndNinetyPercentOfTheLastEpisodeLeavesRecents() {
        val scenario = app.launch()
        waitFor("Búsqueda")
        val local = File(context.filesDir, "downloads/1/1/local.m3u8").path
        val first = viewModel(local)
        assertEquals(local, (outcome(first) as PlayerUiState.Success).m3u8Url)
        // The activity's content is swapped for a PlayerScreen bound to the view model built here.
        scenario.onActivity { it.setContent { PlayerScreen(first) } }
        var uri: Uri? = null
        until(10_000) { scenario.onActivity { uri = player(it)?.currentMediaItem?.localConfiguration?.uri }; uri != null }
        // The local path is played as a file URI.
        assertEquals(Uri.fromFile(File(local)), uri)

        runBlocking { repository.addToRecents(1) }
        val progress = database.watchProgressDao()
        // 570,000 of 600,000 ms is 95%, which marks episode 1 completed.
        first.saveProgress(570_000, 600_000)
        until(10_000) { runBlocking { progress.getProgress(1, "1").first() }?.completed == true }
        first.saveProgress(0, 600_000)
        // The zero save changes nothing, so there is no state to wait on; a fixed pause gives it
        // time to run before the checks.
        Thread.sleep(500)
        // Completing an episode that is not the last keeps the anime; a zero position never overwrites progress.
        assertEquals(listOf(1), runBlocking { database.recentsDao().getRecentIds().first() })
        assertEquals(570_000L, runBlocking { progress.getProgress(1, "1").first() }?.progressMs)

        // Episode "10" is the last of anime 1, and 540,000 of 600,000 ms is exactly 90%, which is
        // enough to drop the anime from recents.
        viewModel(local, "10").saveProgress(540_000, 600_000)
        until(10_000) { runBlocking { database.recentsDao().getRecentIds().first() }.isEmpty() }
    }
}
