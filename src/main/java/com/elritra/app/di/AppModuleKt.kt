@file:JvmName("AppModuleKt")

package com.elritra.app.di

/**
 * Same value as the file name passed to getSharedPreferences in AppModule; keep both in step.
 */
const val PREFS_NAME = "elritra_prefs"
