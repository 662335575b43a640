/*
 * Draws one header tab that shows as selected while the pager's current page equals its index, and
 * that scrolls the pager to that index when clicked.
 */
package com.elritra.app.ui.user

import androidx.compose.foundation.focusable
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

internal class PageTab(
    private val pagerState: PagerState,
    private val index: Int,
    private val coroutineScope: CoroutineScope,
    private val title: String
) {
    @Composable
    fun Content() {
        // currentPage changes as the pager moves, so the highlight can shift before a scroll
        // animation ends.
        val selected = pagerState.currentPage == index
        Tab(
            selected = selected,
            onClick = ScrollToPageClick(coroutineScope, pagerState, index),
            modifier = Modifier.focusable(enabled = false),
            text = { TabTitle(title).Content() }
        )
    }

}
