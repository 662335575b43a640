/*
 * Turns a tab click into a coroutine launched on the given scope that animates the pager to one
 * page, so the click handler itself never suspends.
 */
package com.elritra.app.ui.user

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ScrollToPageClick(
    private val coroutineScope: CoroutineScope,
    private val pagerState: PagerState,
    private val index: Int
) : () -> Unit {
    override fun invoke() {
        coroutineScope.launch { ScrollToPageAction(pagerState, index).invoke(this) }
    }

}
