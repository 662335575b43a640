/*
 * Merges three repository flows into one shared UI state, and deletes downloads by removing their
 * folders on disk before deleting the repository records.
 */
package com.elritra.app.ui.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elritra.app.data.model.Download
import com.elritra.app.data.repository.AnimeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class UserViewModel @Inject constructor(
    private val repository: AnimeRepository
) : ViewModel() {

    /**
     * Nothing is emitted until all three flows have emitted once, so the loading state holds until
     * then; upstream stays active 5 seconds after the last collector leaves.
     */
    val uiState: StateFlow<UserUiState> = combine(
        repository.getAllAnimes(),
        repository.getMyListIds(),
        repository.getAllDownloads()
    ) { allAnimes, myListIds, downloads ->
        val animeMap = allAnimes.associateBy { it.id }
        // Keeps myListIds order and drops ids with no loaded anime, e.g. ids [3, 9] with only
        // anime 3 loaded gives [anime 3].
        val myList = myListIds.mapNotNull { animeMap[it] }
        UserUiState(
            myListAnimes = myList,
            allDownloads = downloads,
            isLoading = false
        )
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = UserUiState(isLoading = true)
    )

    fun deleteDownload(download: Download) {
        viewModelScope.launch {
            try {
                val file = File(download.localPath)
                // Removes the file's whole parent folder; errors are swallowed so the record is
                // still deleted.
                file.parentFile?.deleteRecursively()
            } catch (_: Exception) {}
            repository.deleteDownload(download)
        }
    }

    fun deleteAllDownloadsForAnime(animeId: Int) {
        viewModelScope.launch {
            // Reads the last emitted state, so only downloads listed there lose their folders.
            val downloads = uiState.value.allDownloads.filter { it.animeId == animeId }
            downloads.forEach { download ->
                try {
                    File(download.localPath).parentFile?.deleteRecursively()
                } catch (_: Exception) {}
            }
            repository.deleteDownloadsForAnime(animeId)
        }
    }
}
