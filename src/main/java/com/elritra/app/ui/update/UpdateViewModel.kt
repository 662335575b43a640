/*
 * Runs the app-update flow: asks the repository for a newer version, decides whether to show a
 * prompt, and turns the APK download stream into progress state. All of it is published as one
 * StateFlow of UpdateUiState. Each change replaces the whole state via copy, so fields not named
 * keep their values. downloadedFile stays set after a successful download until
 * consumeInstallRequest clears it.
 */
package com.elritra.app.ui.update

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elritra.app.data.repository.DownloadStatus
import com.elritra.app.data.repository.UpdateRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class UpdateViewModel @Inject constructor(
    private val updateRepository: UpdateRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(UpdateUiState())
    val uiState: StateFlow<UpdateUiState> = _uiState.asStateFlow()

    fun checkForUpdates(silent: Boolean = false) {
        viewModelScope.launch {
            // Set before the suspending check so observers see the in-progress state while it
            // runs.
            _uiState.value = _uiState.value.copy(isChecking = true)

            val result = updateRepository.checkForUpdates()
            // A skipped version still ends up in updateResult; only the dialog is held back.
            val shouldShow = result.hasUpdate && !updateRepository.isVersionSkipped(
                result.latestVersion
            )

            // With silent=true the result is stored but no dialog opens, e.g. hasUpdate true, not
            // skipped, silent true gives showDialog false.
            _uiState.value = _uiState.value.copy(
                isChecking = false,
                updateResult = result,
                showDialog = shouldShow && !silent
            )
        }
    }

    fun getDownloadUrl(): String = updateRepository.getDownloadUrl()

    fun downloadUpdate() {
        // The URL is read once, before the coroutine starts.
        val url = updateRepository.getDownloadUrl()
        viewModelScope.launch {
            updateRepository.downloadApk(url).collect { status ->
                when (status) {
                    is DownloadStatus.Progress -> {
                        _uiState.value = _uiState.value.copy(
                            isDownloading = true,
                            downloadProgress = status.progress
                        )
                    }
                    is DownloadStatus.Success -> {
                        // Progress is set to 1f here whatever the last reported value was.
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            downloadProgress = 1f,
                            downloadedFile = status.file
                        )
                    }
                    is DownloadStatus.Error -> {
                        // downloadProgress keeps its last value, and error is not cleared anywhere
                        // in this class.
                        _uiState.value = _uiState.value.copy(
                            isDownloading = false,
                            error = status.message
                        )
                    }
                }
            }
        }
    }

    fun consumeInstallRequest() {
        _uiState.value = _uiState.value.copy(downloadedFile = null)
    }

    fun dismissDialog() {
        _uiState.value = _uiState.value.copy(showDialog = false)
    }

    fun skipVersion() {
        // Does nothing when no check has stored a result yet.
        _uiState.value.updateResult?.let { result ->
            // Updates with priority 2 cannot be skipped
            if (result.updateInfo?.priority != 2) {
                updateRepository.skipVersion(result.latestVersion)
                dismissDialog()
            }
        }
    }
}
