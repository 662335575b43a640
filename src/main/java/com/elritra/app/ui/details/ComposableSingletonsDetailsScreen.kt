package com.elritra.app.ui.details

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Holds the composable lambdas used by DetailsScreen.kt.
 *
 * 'episodesButtonContent' is the content of the episodes button: a play icon followed by
 * the "Episodios" label. It takes a RowScope receiver, as it's part of a Row layout.
 */
internal object ComposableSingletonsDetailsScreen {
    @JvmField
    internal val episodesButtonContent: @Composable RowScope.() -> Unit = {
        // The Icon composable, with a null content description.
        Icon(
            imageVector = Icons.Default.PlayArrow,
            contentDescription = null
        )

        // The Spacer composable to create space between the icon and the text.
        Spacer(modifier = Modifier.width(8.dp))

        // The Text composable to display the label "Episodios".
        Text(text = "Episodios")
    }
}
