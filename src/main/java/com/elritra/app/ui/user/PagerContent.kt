/*
 * Picks the content for each pager page: page 0 is the user's list, page 1 the downloads and page
 * 2 help. The content reads the current UserUiState through State.value, so a page recomposes when
 * the state changes. The nullable cursorManager is passed unchanged to every page.
 */
package com.elritra.app.ui.user

import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.elritra.app.ui.tv.TvCursorManager

internal class PagerContent(
    private val onAnimeClick: (Int) -> Unit,
    private val cursorManager: TvCursorManager?,
    private val uiState: State<UserUiState>,
    private val viewModel: UserViewModel
) {
    @Composable
    fun Content(pagerScope: PagerScope, page: Int) {
        // A page number outside 0 to 2 matches no branch and draws nothing.
        when (page) {
            0 -> MyListTab(
                animes = uiState.value.myListAnimes,
                isLoading = uiState.value.isLoading,
                onAnimeClick = onAnimeClick,
                cursorManager = cursorManager
            )
            // The delete callbacks are small objects that forward to the view model, and they are
            // built again on each recomposition.
            1 -> DownloadsTab(
                downloads = uiState.value.allDownloads,
                isLoading = uiState.value.isLoading,
                onDeleteDownload = DeleteDownload(viewModel),
                onDeleteAllDownloads = DeleteAllDownloads(viewModel),
                cursorManager = cursorManager
            )
            2 -> HelpTab(cursorManager = cursorManager)
        }
    }

}
