/*
 * Shows a tab's title as plain text inside PageTab's text slot.
 */
package com.elritra.app.ui.user

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TabTitle(private val title: String) {
    @Composable
    fun Content() {
        Text(title)
    }

}
