package com.elritra.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.elritra.app.data.local.ElritraDatabase
import java.io.File
import java.net.Socket
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Starts the stand-in web hosts (stubs/webhost) once per JVM, serving a copy of the sample tests may edit. */
object StandIn {
    val site = File(System.getProperty("standin.state"), "../standin-site").canonicalFile
    val log = File(System.getProperty("standin.state"), "requests.log")
    val catalogue = File(site, "raw.githubusercontent.com/example-owner/example-owner.github.io/refs/heads/main")

    init {
        site.deleteRecursively()
        File(System.getProperty("standin.site")).copyRecursively(site)
        if (runCatching { Socket("127.0.0.1", 443).close() }.isFailure) {
            val p = ProcessBuilder("python3", "${System.getProperty("standin.site")}/../host.py", site.path,
                System.getProperty("standin.state")).redirectErrorStream(true).start()
            Runtime.getRuntime().addShutdownHook(Thread { p.destroy() })
            check(p.inputStream.bufferedReader().readLine() == "listo")
        }
    }

    fun requests(): List<String> = if (log.exists()) log.readLines() else emptyList()
}

/** Each test gets a new application: closes its activities and drops the singletons it left (database, WorkManager). */
class FreshApp(private val online: Boolean = true) : ExternalResource() {
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    override fun before() {
        StandIn.site
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    override fun after() {
        scenarios.forEach { it.close() }
        ElritraDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        for (f in listOf("sDefaultInstance", "sDelegatedInstance"))
            WorkManagerImpl::class.java.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
    }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenarios += it }
}
