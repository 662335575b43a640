/*
 * Forwards one download to the view model for deletion, as a plain (Download) -> Unit callback.
 */
package com.elritra.app.ui.user

import com.elritra.app.data.model.Download

internal class DeleteDownload(private val viewModel: UserViewModel) : (Download) -> Unit {
    override fun invoke(download: Download) {
        viewModel.deleteDownload(download)
    }

}
