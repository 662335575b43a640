/*
 * Change notes in added, fixed and changed lists, each possibly null.
 */
package com.elritra.app.data.model

data class UpdateDetails(
    val added: List<String>?,
    val fixed: List<String>?,
    val changed: List<String>?
)
