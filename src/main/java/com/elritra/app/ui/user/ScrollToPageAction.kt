package com.elritra.app.ui.user

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope

/**
 * Runs as a coroutine body, so a page scroll can be passed straight to launch.
 */
internal class ScrollToPageAction(
    private val pagerState: PagerState,
    private val index: Int
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Suspends until the page animation ends or the launching coroutine is cancelled.
        pagerState.animateScrollToPage(index)
    }

}
