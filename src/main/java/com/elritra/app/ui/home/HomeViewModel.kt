/*
 * Drives the home screen state by running the repository's setup, then merging five repository
 * flows with live connectivity into one HomeUiState. Setup runs once at creation and again on each
 * refresh. The first success flips setupComplete and starts a single collector, so a failed first
 * setup leaves the lists unpopulated until a refresh succeeds. While online the collector builds
 * the newest, recent, sub and dub lists from the catalogue; while offline it publishes only the
 * downloaded titles. Connectivity is seeded from the active network at construction, then tracked
 * by a callback that is unregistered when the ViewModel is cleared.
 */
package com.elritra.app.ui.home

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elritra.app.data.repository.AnimeRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class HomeViewModel @Inject constructor(
    private val animeRepository: AnimeRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    /**
     * Must stay above _isOnline: property initializers run top to bottom, and _isOnline's initial
     * value queries this manager.
     */
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /**
     * Only the network callback writes this after construction, and each distinct change re-runs
     * the combine in observeDataChanges.
     */
    private val _isOnline = MutableStateFlow(isNetworkAvailable())

    private val _setupComplete = MutableStateFlow(false)
    val setupComplete: StateFlow<Boolean> = _setupComplete.asStateFlow()

    init {
        setupNetworkCallback()
        performInitialSetup()
    }

    private fun performInitialSetup() {
        viewModelScope.launch {
            try {
                animeRepository.initialSetup()
                // Observation starts only after setup succeeds; if setup throws, a later refresh
                // starts it.
                startObserving()
            } catch (e: Exception) {
                // Clears the spinner and shows the message; no collector is running yet, so
                // nothing fills the lists.
                _uiState.update { it.copy(isLoading = false, error = e.message) }
            }
        }
    }

    /** Whichever setup succeeds first marks the app ready and starts the one observer. */
    private fun startObserving() {
        // Both setup paths call this; there is no suspension between the check and the set, so
        // only the first successful caller gets past here.
        if (_setupComplete.value) return
        _setupComplete.value = true
        observeDataChanges()
    }

    private fun setupNetworkCallback() {
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            // Offline only once every connected network is lost (wifi to mobile overlaps).
            private val networks = mutableSetOf<Network>()
            // Adding to a set makes a repeated report of the same network harmless.
            override fun onAvailable(network: Network) { networks.add(network); _isOnline.value = true }
            override fun onLost(network: Network) { networks.remove(network); _isOnline.value = networks.isNotEmpty() }
        }
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()
        connectivityManager.registerNetworkCallback(request, networkCallback)
        // The callback is unregistered when the ViewModel is cleared.
        addCloseable { connectivityManager.unregisterNetworkCallback(networkCallback) }
    }

    private fun isNetworkAvailable(): Boolean {
        // Returns false when there is no active network or its capabilities can't be read.
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    private fun observeDataChanges() {
        viewModelScope.launch {
            // The flows are requested once; combine emits nothing until each of the five has
            // emitted at least once.
            val allAnimesFlow = animeRepository.getAllAnimes()
            val recentIdsFlow = animeRepository.getRecentIds()
            val myListIdsFlow = animeRepository.getMyListIds()
            val animeLanguagesFlow = animeRepository.getAnimeLanguages()
            val downloadedIdsFlow = animeRepository.getDownloadedAnimeIds()

            val combinedFlow = combine(
                allAnimesFlow,
                recentIdsFlow,
                myListIdsFlow,
                animeLanguagesFlow,
                downloadedIdsFlow
            ) { allAnimes, recentIds, myListIds, animeLanguages, downloadedIds ->
                FiveFlowsData(allAnimes, recentIds, myListIds, animeLanguages, downloadedIds)
            }

            // Combining with _isOnline recomputes the lists from the latest data whenever
            // connectivity flips, without querying the repository again; the destructuring follows
            // the FiveFlowsData constructor order.
            combinedFlow.combine(_isOnline) { (allAnimes, recentIds, myListIds, animeLanguages, downloadedIds), isOnline ->
                    if (allAnimes.isEmpty()) return@combine

                    // Id lists keep their own order through this lookup, and ids with no matching
                    // anime are dropped; for example, recent ids [5, 9] with no anime 9 give just
                    // anime 5.
                    val animesMap = allAnimes.associateBy { it.id }

                    if (!isOnline) {
                        // Only the downloaded list and the flags change here; the recent, new, sub
                        // and dub lists keep what the last online pass set.
                        val downloadedAnimes = downloadedIds.mapNotNull { animesMap[it] }
                        _uiState.update { it.copy(
                            downloadedAnimes = downloadedAnimes,
                            isOffline = true,
                            isLoading = false
                        ) }
                    } else {
                        // Top 20: all ordered by id desc
                        val topAnimes = allAnimes
                            .sortedByDescending { it.id }
                            .take(20)

                        // Recent: from recent ids
                        val recentAnimes = recentIds.mapNotNull { animesMap[it] }

                        // My List: from my list ids
                        val myListAnimes = myListIds.mapNotNull { animesMap[it] }

                        // Exclude animes in Recent or My List from Sub/Dub
                        val excludedIds = (recentAnimes + myListAnimes).map { it.id }.toSet()

                        // Build language map: animeId -> language entries
                        val languageMap = animeLanguages.groupBy { it.animeId }

                        // Sub and dub draw from the whole catalogue, in catalogue order, minus the
                        // recent and My List titles.
                        val availableAnimes = allAnimes.filter { it.id !in excludedIds }

                        // Language 0 is sub, language 1 is dub
                        val subbedAnimes = availableAnimes.filter { anime ->
                            val langs = languageMap[anime.id]?.map { it.language }?.toSet() ?: emptySet()
                            // An anime with language entries 0 and 1 passes both filters and shows
                            // in both lists; one with no entries shows in neither.
                            0 in langs
                        }
                        val dubbedAnimes = availableAnimes.filter { anime ->
                            val langs = languageMap[anime.id]?.map { it.language }?.toSet() ?: emptySet()
                            1 in langs
                        }

                        // newAnimes holds at most 20 titles: ids 1 to 30 give 30 down to 11.
                        _uiState.update { it.copy(
                            recentAnimes = recentAnimes,
                            newAnimes = topAnimes,
                            subbedAnimes = subbedAnimes,
                            dubbedAnimes = dubbedAnimes,
                            isOffline = false,
                            isLoading = false
                        ) }
                    }
                }
                .collect()
        }
    }

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing: StateFlow<Boolean> = _isRefreshing.asStateFlow()

    fun refresh() {
        viewModelScope.launch {
            _isRefreshing.value = true
            try {
                // Re-running setup lets the running observers pick up new data; if the first setup
                // failed, a successful one here starts them.
                animeRepository.initialSetup()
                startObserving()
            } catch (e: Exception) {
                // Unlike the first setup, this leaves isLoading unchanged and only records the
                // message.
                _uiState.update { it.copy(error = e.message) }
            } finally {
                // Runs on success and on failure, so the refresh indicator is cleared either way.
                _isRefreshing.value = false
            }
        }
    }
}
