package com.elritra.app

import android.app.Application
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp

// WorkManager se inicia bajo demanda: Robolectric no crea el InitializationProvider del manifiesto.
@HiltAndroidApp(Application::class)
class ElritraApp : Hilt_ElritraApp(), Configuration.Provider {
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()
}
