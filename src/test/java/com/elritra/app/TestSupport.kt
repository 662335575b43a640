/*
 * Shared test scaffolding. StandIn copies the sample site and starts a local host process the
 * first time any of its members is read. FreshApp wraps each test: it fakes the network state and
 * registers the start-up provider, then closes the launched activities and clears cached
 * singletons by reflection. Tests launch through FreshApp.launch so their activities get closed.
 * The top-level helpers read the current database instance, wait for a text and search a view tree
 * for a PlayerView.
 */
package com.elritra.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.view.children
import androidx.media3.ui.PlayerView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.elritra.app.data.local.ElritraDatabase
import java.io.File
import java.net.Socket
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Starts the stand-in web hosts (stubs/webhost) once per JVM, serving a copy of the sample tests may edit. */
object StandIn {
    /**
     * Resolves to a folder named standin-site next to the standin.state folder, with ".." removed
     * by canonicalFile.
     */
    val site = File(System.getProperty("standin.state"), "../standin-site").canonicalFile
    val log = File(System.getProperty("standin.state"), "requests.log")
    val catalogue = File(site, "raw.githubusercontent.com/example-owner/example-owner.github.io/refs/heads/main")

    /**
     * An object's init runs once per JVM, on first access. Deleting the earlier copy first means
     * edits from a previous run never carry over.
     */
    init {
        site.deleteRecursively()
        File(System.getProperty("standin.site")).copyRecursively(site)
        // If a connection to local port 443 succeeds, some host is already listening and no new
        // process is started.
        if (runCatching { Socket("127.0.0.1", 443).close() }.isFailure) {
            val p = ProcessBuilder("python3", "${System.getProperty("standin.site")}/../host.py", site.path,
                System.getProperty("standin.state")).redirectErrorStream(true).start()
            // The hook destroys the host process when the JVM exits.
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
            // Blocks until the host prints its first line. check throws if that line is not
            // "listo", which includes a process that exits without output (readLine returns null).
            check(p.inputStream.bufferedReader().readLine() == "listo")
        }
    }

    /**
     * Before the first request is logged the file does not exist, and the result is an empty list.
     */
    fun requests(): List<String> = if (log.exists()) log.readLines() else emptyList()
}

/**
 * A getter rather than a stored value, so each read fetches the current instance even after
 * FreshApp.after has cleared INSTANCE.
 */
val database get() = ElritraDatabase.getInstance(ApplicationProvider.getApplicationContext())

fun ComposeTestRule.waitForText(text: String) =
    waitUntil(30_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

/** The Media3 PlayerView under a view, if the screen shows one. */
fun View.findPlayer(): PlayerView? =
    this as? PlayerView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.findPlayer() }

/** Each test gets a new application: closes its activities and drops the singletons it left (database, start-up, WorkManager). */
class FreshApp(private val online: Boolean = true) : ExternalResource() {
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    override fun before() {
        // Reading a member forces StandIn's init, so the site is copied and the host is up before
        // the app makes any request.
        StandIn.site
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        // Without the internet capability the active network looks disconnected to the app.
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // A device creates the manifest's providers at start (WorkManager's initializer); Robolectric doesn't.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.elritra.app.androidx-startup")
    }

    override fun after() {
        scenarios.forEach { it.close() }
        // Clearing the cached database makes the next test's getInstance build a new one for the
        // new application.
        ElritraDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        // WorkManagerImpl keeps two static instances, and both are cleared so the next initializer
        // run can set them again.
        for (f in listOf("sDefaultInstance", "sDelegatedInstance"))
            WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
        // Resetting AppInitializer's instance lets the next setupContentProvider run the start-up
        // initializers once more.
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * Recording each scenario lets after() close every activity a test launched, including
     * repeated launches within one test.
     */
    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
}
