/*
 * Draws one clickable tab per title, each given an equal weight in the surrounding column. Both
 * the TvClickable wrapper and the inner PageTab scroll the pager to that tab's index.
 */
package com.elritra.app.ui.user

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.elritra.app.ui.tv.TvClickable
import com.elritra.app.ui.tv.TvCursorManager
import kotlinx.coroutines.CoroutineScope

internal class TabList(
    private val tabs: List<String>,
    private val cursorManager: TvCursorManager?,
    private val columnScope: ColumnScope,
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState
) {
    @Composable
    fun Content() {
        // A title's position in the list is its pager page, so titles must be in the same order as
        // the pages in PagerContent.
        tabs.forEachIndexed { index, title ->
            TvClickable(
                manager = cursorManager,
                onClick = ScrollToPageClick(coroutineScope, pagerState, index),
                modifier = with(columnScope) { Modifier
                    .weight(1f)
                }
            ) {
                PageTab(pagerState, index, coroutineScope, title).Content()
            }
        }
    }

}
