/*
 * Drives the episode download button and inspects what the background worker leaves behind: the
 * requests it made, the rewritten playlist with its local key and segments, the stored download
 * row and the posted notification. download() clicks a row's button, polls WorkManager for the
 * work tagged with DownloadWorker's class name and returns its end state together with the
 * requests made since the click. Server pages and playlists under StandIn.site are renamed or
 * rewritten per test and put back in finally. This exercises fallbacks to later servers as well as
 * relative, root-relative and absolute URIs.
 */
package com.elritra.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.elritra.app.workers.DownloadWorker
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** Presses download on the episode row at [row] of the visible tab and waits for the worker: its end state and the requests it made ("host path"). */
    private fun download(row: Int): Pair<WorkInfo.State, List<String>> {
        // Requests are counted from here. The returned ones keep their first two space-separated
        // fields, so "host /path rest" becomes "host /path", and single() fails if more than one
        // download ran.
        val before = StandIn.requests().size
        compose.waitForText("Subtitulado")
        compose.onAllNodesWithContentDescription("Descargar")[row].performClick()
        var works = emptyList<WorkInfo>()
        compose.waitUntil(60_000) {
            shadowOf(Looper.getMainLooper()).idle()
            works = WorkManager.getInstance(context).getWorkInfosByTag(DownloadWorker::class.java.name).get()
            // The main looper is idled on each poll so that work posted there runs; isNotEmpty
            // matters because all() on an empty list is true before the work is even enqueued.
            works.isNotEmpty() && works.all { it.state.isFinished }
        }
        // The screens' posters and banners may still be loading; only the worker's requests count.
        return works.single().state to StandIn.requests().drop(before).map { it.split(" ").take(2).joinToString(" ") }
            .filterNot { it.startsWith("image.tmdb.org ") }
    }

    private fun notificationTitles() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getString(Notification.EXTRA_TITLE) }

    private fun back(scenario: ActivityScenario<MainActivity>) = scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun downloadButtonSavesKeyAndSegmentsAndAPlaylistPointingAtThem() {
        // Episode 1's first server (Alpha) answers 404, so the worker goes on to Epsilon's lulu1.
        val alphaPage = File(StandIn.site, "dumbalag.com/e/dumba1")
        // Renaming instead of deleting lets finally restore the page.
        alphaPage.renameTo(File(alphaPage.path + ".hidden"))
        // The key and one segment are listed by root-relative paths.
        val variant = File(StandIn.site, "luluvdoo.com/hls/lulu1/variant.m3u8")
        val original = variant.readText()
        variant.writeText(original.replace("\"key.key\"", "\"/hls/lulu1/key.key\"").replace("\nseg1.ts", "\n/hls/lulu1/seg1.ts"))
        try {
            val scenario = app.launch()
            compose.openEpisodes("Guerreros del Alba")
            val (state, requests) = download(0)
            assertEquals(WorkInfo.State.SUCCEEDED, state)
            val hls = "luluvdoo.com /hls/lulu1/"
            // The list is compared as a whole, so order matters: the failed page, the next
            // server's page, both playlists, the key, then the segments in order.
            assertEquals(listOf("dumbalag.com /e/dumba1", "luluvdoo.com /e/lulu1", "${hls}master.m3u8", "${hls}variant.m3u8", "${hls}key.key",
                "${hls}seg0.ts", "${hls}seg1.ts", "${hls}seg2.ts"), requests)
            val row = runBlocking { database.downloadDao().getDownload(1, "1") }!!
            val playlist = File(row.localPath).readLines()
            val site = File(StandIn.site, "luluvdoo.com/hls/lulu1")
            val key = playlist.single { it.startsWith("#EXT-X-KEY") }.substringAfter("URI=\"file://").substringBefore("\"")
            assertTrue(File(key).readBytes().contentEquals(File(site, "key.key").readBytes()))
            val segments = playlist.filter { it.isNotBlank() && !it.startsWith("#") }
            assertEquals(3, segments.size)
            // Segment i must sit next to the playlist and hold the same bytes as seg$i.ts, so the
            // local order follows the remote one.
            segments.forEachIndexed { i, path ->
                assertEquals(File(row.localPath).parent, File(path).parent)
                assertTrue(File(path).readBytes().contentEquals(File(site, "seg$i.ts").readBytes()))
            }
            assertTrue("✅ Descarga completa" in notificationTitles())
            // The open screen sees the worker's row (one database).
            compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription("Descargado").fetchSemanticsNodes().size == 1 }

            val cm = context.getSystemService(ConnectivityManager::class.java)!!
            // An empty NetworkCapabilities on the active network removes its internet capability;
            // the episodes screen then lists only downloaded episodes.
            shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
            back(scenario)
            compose.onNodeWithText("Ver Episodios").performClick()
            compose.waitForText("Sin conexión. Solo puedes ver los episodios descargados.")
            compose.onNodeWithText("Episodio 1").assertExists()
            // Two backs lead from the episodes through the details to home, where the user menu
            // lists the one download.
            back(scenario)
            back(scenario)
            compose.onNodeWithText("Usuario").performClick()
            compose.onNodeWithText("Descargas").performClick()
            compose.waitForText("1 episodio")
        } finally {
            File(alphaPage.path + ".hidden").renameTo(alphaPage)
            variant.writeText(original)
        }
    }

    @Test
    fun workerFallsThroughToTheNextServerAndReadsAMediaPlaylist() {
        val playlist = File(StandIn.site, "christopheruntilpoint.com/hls/chris1/index.m3u8")
        val original = playlist.readText()
        // This is a media playlist with no variants. The first segment is given by a relative name
        // and the second by an absolute URL, with a blank line after the target duration and
        // another after seg0.ts.
        playlist.writeText("#EXTM3U\n#EXT-X-TARGETDURATION:2\n\n#EXTINF:2.0,\nseg0.ts\n\n#EXTINF:2.0,\n" +
            "https://christopheruntilpoint.com/hls/chris1/seg1.ts\n#EXT-X-ENDLIST\n")
        try {
            app.launch()
            compose.openEpisodes("Guerreros del Alba")
            val (state, requests) = download(1)
            assertEquals(WorkInfo.State.SUCCEEDED, state)
            val host = "christopheruntilpoint.com "
            // The first server's page yields nothing, and the list holds no master or variant
            // request, only this listing and its two segments.
            assertEquals(listOf("luluvdoo.com /e/vacio", host + "/e/chris1", host + "/hls/chris1/index.m3u8",
                host + "/hls/chris1/seg0.ts", host + "/hls/chris1/seg1.ts"), requests)
            val row = runBlocking { database.downloadDao().getDownload(1, "2") }!!
            assertEquals("Jillian", row.serverUsed)
            val lines = File(row.localPath).readLines()
            assertEquals(2, lines.count { it.startsWith(File(row.localPath).parent!!) })
            // Both segment lines now start with the playlist's own folder, and the two blank lines
            // written above survive the rewrite.
            assertEquals(2, lines.count { it.isBlank() })
        } finally {
            playlist.writeText(original)
        }
    }

    @Test
    fun everyServerFailingPostsTheFailureAndInsertsNothing() {
        app.launch()
        compose.openEpisodes("Academia Estelar")
        // Row 1 of Academia Estelar fails, and the only request it makes is that one page.
        assertEquals(WorkInfo.State.FAILED to listOf("luluvdoo.com /e/vacio"), download(1))
        assertTrue("❌ Falló la descarga" in notificationTitles())
        // first() takes the flow's current list; empty means the failure stored no row.
        assertEquals(0, runBlocking { database.downloadDao().getAllDownloads().first() }.size)
    }
}
