/*
 * Suspends while the pager animates to the given page index.
 */
package com.elritra.app.ui.episodes

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollPagerToPageAlt(pagerState: PagerState, index: Int) {
  pagerState.animateScrollToPage(index)
}
