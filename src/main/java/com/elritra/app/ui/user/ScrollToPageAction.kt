package com.elritra.app.ui.user

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * Runs inside a launched coroutine body; ScrollToPageClick calls it from launch.
 */
internal class ScrollToPageAction(
    private val pagerState: PagerState,
    private val index: Int
) {
    suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the page animation ends or the launching coroutine is cancelled.
        pagerState.animateScrollToPage(index)
    }

}
