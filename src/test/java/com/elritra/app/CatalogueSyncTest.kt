/*
 * Checks when a launch replaces the local catalogue with the served one, by editing the files
 * under StandIn.catalogue in place. A relaunch with an equal or non-numeric version fetches no
 * zip. A newer version fetches a zip that holds only a directory entry, and the old data stays. A
 * pull-down on the home rows then brings the edited title in. The finally block writes back the
 * captured texts and removes the zip, so later tests see the untouched catalogue even after a
 * failed assertion.
 */
package com.elritra.app

import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogueSyncTest {
    private val app = FreshApp()
    private val compose = createEmptyComposeRule()
    /**
     * RuleChain makes app the outer rule, so it is set up before the compose rule and torn down
     * after it.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(app).around(compose)

    @Test
    fun onlyANewerVersionWithAFileEntryReplacesTheDataAndRefreshRetriesIt() {
        val version = File(StandIn.catalogue, "version.txt")
        val sql = File(StandIn.catalogue, "anime.sql")
        val zip = File(StandIn.catalogue, "anime.zip")
        val original = sql.readText()
        val originalVersion = version.readText()
        try {
            var scenario = app.launch()
            compose.waitForText("Búsqueda")
            sql.writeText(original.replace("Pequeño Dragón", "Dragón Renovado"))
            // The same version, a version that is no number, a newer version whose zip holds only a directory.
            for ((remote, zipRequests) in listOf("1" to 0, "abc" to 0, "2" to 1)) {
                version.writeText(remote)
                if (remote == "2") ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("datos/")) }
                val before = StandIn.requests().size
                scenario.close()
                scenario = app.launch()
                compose.waitForText("Búsqueda")
                compose.waitForText("Pequeño Dragón")
                compose.onNodeWithText("Dragón Renovado").assertDoesNotExist()
                // The version is the failure message, and only requests made since this relaunch
                // are counted; for "2" exactly one zip request must appear.
                assertEquals(remote, zipRequests, StandIn.requests().drop(before).count { "/anime.zip" in it })
            }
            zip.delete()
            compose.onNode(hasAnyChild(hasText("Nuevos"))).performTouchInput { swipeDown() }
            compose.waitForText("Dragón Renovado")
        } finally {
            version.writeText(originalVersion)
            sql.writeText(original)
            zip.delete()
        }
    }
}
