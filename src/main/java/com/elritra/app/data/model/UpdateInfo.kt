/*
 * Pairs change notes with an integer priority; both fields are non-nullable.
 */
package com.elritra.app.data.model

data class UpdateInfo(
    val info: UpdateDetails,
    val priority: Int
)
