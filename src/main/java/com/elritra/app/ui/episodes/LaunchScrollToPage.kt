/*
 * Click action that launches a coroutine in the given scope to animate the pager to index,
 * returning without waiting for it.
 */
package com.elritra.app.ui.episodes

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchScrollToPage(
  val coroutineScope: CoroutineScope,
  val pagerState: PagerState,
  val index: Int
) : () -> Unit {

  override fun invoke() {
    coroutineScope.launch {
      pagerState.animateScrollToPage(index)
    }
  }

}
