package com.elritra.app.data.model

/**
 * Plain id and name pair; data-class equality compares both fields.
 */
data class Server(
    val id: Int,
    val name: String
)
