/*
 * Forwards an anime id to the view model so that every download of that anime is deleted.
 */
package com.elritra.app.ui.user

internal class DeleteAllDownloads(private val viewModel: UserViewModel) : (Int) -> Unit {
    override fun invoke(animeId: Int) {
        viewModel.deleteAllDownloadsForAnime(animeId)
    }

}
