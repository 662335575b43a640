package com.elritra.app.data.repository

const val PREFS_DB_VERSION_KEY = "db_version"
