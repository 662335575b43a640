/*
 * Animates the list five items back from the first visible item, never below index 0.
 */
package com.elritra.app.ui.episodes

import androidx.compose.foundation.lazy.LazyListState

internal suspend fun scrollListBack(listState: LazyListState)
{
  val firstVisibleIndex = listState.firstVisibleItemIndex
  // For example, a first visible index of 3 gives max(-2, 0) = 0.
  val targetIndex = (firstVisibleIndex - 5).coerceAtLeast(0)
  listState.animateScrollToItem(targetIndex)
}
