package com.elritra.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class ElritraApp : Hilt_ElritraApp()
