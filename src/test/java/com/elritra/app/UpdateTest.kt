/*
 * Tests the in-app update flow against the files in the copied site's updates.example folder. Each
 * test may rewrite those files, and the @After hook writes back the bytes captured when the test
 * instance was created. start launches the app, waits for "Usuario", takes the activity's
 * UpdateViewModel and waits until updateResult is set, so the dialog checks run only once the
 * check has answered. until calls waitForIdle inside every poll, so recompositions land between
 * checks.
 */
package com.elritra.app

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.elritra.app.ui.update.UpdateViewModel
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)
    private val application = ApplicationProvider.getApplicationContext<Application>()
    private val updates = File(StandIn.site, "updates.example")
    /**
     * The snapshot is taken before any test writes. Only files present at that moment are
     * restored: a file a test deletes is written back, and a file it adds stays.
     */
    private val saved = updates.listFiles()!!.associateWith { it.readBytes() }

    @After fun restoreUpdateHost() = saved.forEach { (file, bytes) -> file.writeBytes(bytes) }

    private fun dialogShown() = compose.onAllNodesWithText("Nueva versión disponible").fetchSemanticsNodes().isNotEmpty()

    private fun until(condition: () -> Boolean) = compose.waitUntil(30_000) { compose.waitForIdle(); condition() }

    /** Starts the app and waits until its update check has answered. */
    private fun start(): UpdateViewModel {
        val scenario = app.launch()
        lateinit var viewModel: UpdateViewModel
        until { compose.onAllNodesWithText("Usuario").fetchSemanticsNodes().isNotEmpty() }
        // ViewModelProvider on the activity returns the same instance the activity's own screens
        // use, from the activity's ViewModelStore.
        scenario.onActivity { viewModel = ViewModelProvider(it)[UpdateViewModel::class.java] }
        until { viewModel.uiState.value.updateResult != null }
        return viewModel
    }

    @Test
    fun aNewerVersionShowsItsChangelogAndActualizarHandsTheDownloadedApkToTheInstaller() {
        // 300 000 bytes repeating 0 to 255 (toByte wraps 128 to -128); the test expects at least
        // one progress value strictly between 0 and 1 for a file this size.
        val apk = ByteArray(300_000) { it.toByte() }
        File(updates, "apkcel.apk").writeBytes(apk)
        val viewModel = start()
        assertTrue(dialogShown())
        for (text in listOf("Versión 1.0.5", "• Descargas de episodios", "• Modo TV", "• Error al reproducir en Delta", "• Nuevo diseño de la búsqueda", "Omitir"))
            compose.onNodeWithText(text).assertExists()
        val progress = mutableListOf<Float>()
        // Records every downloadProgress value the state emits while the download runs.
        CoroutineScope(Dispatchers.Unconfined).launch { viewModel.uiState.collect { progress += it.downloadProgress } }

        compose.onNodeWithText("Actualizar").performClick()
        // peek leaves the intent queued, so nextStartedActivity can take it below.
        until { shadowOf(application).peekNextStartedActivity() != null }
        val intent = shadowOf(application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The installer intent's URI names the downloaded file by its last path segment, looked up
        // in filesDir.
        val file = File(application.filesDir, intent.data!!.lastPathSegment!!)
        assertArrayEquals(apk, file.readBytes())
        assertTrue(progress.any { it > 0f && it < 1f })
        // Progress must never go backwards: the list sorted equals the list as recorded.
        assertEquals(progress.sorted(), progress)
    }

    @Test
    fun omitirSkipsThatVersionOnTheNextStartUnlessItsPriorityIsTwo() {
        start()
        compose.onNodeWithText("Omitir").performClick()
        compose.waitUntil(5_000) { !dialogShown() }
        // A second launch in the same test; FreshApp closes both scenarios afterwards.
        start()
        assertTrue(!dialogShown())

        // 1.0.10 must count as newer than the installed 1.0.4 for the dialog to appear, which a
        // plain string comparison would not give, because '1' < '4'.
        File(updates, "versionapp.txt").writeText("1.0.10")
        File(updates, "updateinfo.json").writeText("""{"update_info": {"info": {"added": ["Urgente"]}, "priority": 2}}""")
        start()
        compose.onNodeWithText("Versión 1.0.10").assertExists()
        compose.onNodeWithText("• Urgente").assertExists()
        // With priority 2 the dialog has no Omitir button.
        assertEquals(0, compose.onAllNodesWithText("Omitir").fetchSemanticsNodes().size)
    }

    @Test
    fun theSameVersionOrAFailingUpdateHostShowsNoDialog() {
        // 1.0.4 equals the installed version, so no update is offered.
        File(updates, "versionapp.txt").writeText("1.0.4")
        start()
        assertTrue(!dialogShown())

        // With the version file gone the host cannot serve it; the app still reaches an
        // updateResult and shows no dialog. The @After hook writes the file back.
        File(updates, "versionapp.txt").delete()
        start()
        assertTrue(!dialogShown())
    }
}
