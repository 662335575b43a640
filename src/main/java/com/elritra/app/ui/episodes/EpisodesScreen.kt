/*
 * Shows an anime's episode list, driven by the view model's UI state, in one of three modes: a
 * loading spinner, an offline list of downloaded episodes played from their local paths, or online
 * subtitled and dubbed tabs in a pager. In the online mode each episode number groups its server
 * entries, and the playback URL is built from a base URL looked up by server name plus the entry's
 * link. Every play action first calls addToRecents on the view model and then the navigation
 * callback passed in. On TV the list boxes request focus, and channel keys and overlay buttons
 * scroll the list. The optional TvCursorManager is handed to every clickable element.
 */
package com.elritra.app.ui.episodes

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elritra.app.data.model.EpisodeDetails
import com.elritra.app.data.model.WatchProgress
import com.elritra.app.ui.theme.CardGlass
import com.elritra.app.ui.tv.TvClickable
import com.elritra.app.ui.tv.TvCursorManager
import com.elritra.app.ui.tv.isAndroidTv
import kotlinx.coroutines.launch

/**
 * Maps server names to the labels shown on server buttons; a name missing here is shown as it
 * stands (see ServerButtons).
 */
private val serverDisplayNames = mapOf(
    "Gamma" to "Tokio", "Delta" to "Nara", "Alpha" to "Osaka", "Epsilon" to "Kioto"
)

/**
 * Base URLs keyed by the same server names as the display map; ServerButtons appends an entry's
 * link to the matching value.
 */
private val serverBaseUrls = mapOf(
    "Gamma" to "https://christopheruntilpoint.com/e/",
    "Alpha" to "https://dumbalag.com/e/",
    "Delta" to "https://byseraguci.com/e/",
    "Epsilon" to "https://luluvdoo.com/e/"
)

/**
 * Entry composable. onServerClick receives the anime id, the episode number and the full server
 * URL, and onLocalPlayback receives the episode number and the file path; manager stays null when
 * no TV cursor is used.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun EpisodesScreen(
    model: EpisodesViewModel = hiltViewModel(),
    onServerClick: (Int, String, String) -> Unit,
    onLocalPlayback: (String, String) -> Unit,
    manager: TvCursorManager? = null
) {
    // Collected as Compose state, so every new uiState emission recomposes the screen.
    val uiState by model.uiState.collectAsState()
    val anime = uiState.anime
    val scope = rememberCoroutineScope()

    val focusManager = LocalFocusManager.current
    // Keyed on Unit, so it runs once when the screen enters composition and force-clears any focus
    // held at that moment.
    LaunchedEffect(Unit) {
        focusManager.clearFocus(force = true)
    }

    // Online play path: records the anime in recents, then navigates; while anime is still null
    // the id passed is 0.
    val addToRecentsAndExecute: (String, String) -> Unit = { epNum, url ->
        model.addToRecents()
        onServerClick(anime?.id ?: 0, epNum, url)
    }
    // Offline counterpart: also records recents, but hands a local file path instead of a server
    // URL and needs no anime id.
    val playLocal: (String, String) -> Unit = { epNum, path ->
        model.addToRecents()
        onLocalPlayback(epNum, path)
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { EpisodesScreenTitle(anime)() })
        }
    ) { padding ->
        when {
            // Branch order matters: loading wins over offline, and offline wins over the online
            // tab view.
            uiState.isLoading -> {
                Box(modifier = Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }
            uiState.isOffline -> {
                Column(modifier = Modifier.padding(padding)) {
                    Card(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                    ) {
                        Text("Sin conexión. Solo puedes ver los episodios descargados.", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onErrorContainer)
                    }

                    // Offline with nothing downloaded shows only the notice and this message, with
                    // no list and no banner.
                    if (uiState.downloadedEpisodes.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(
                                text = "No hay episodios descargados",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                                style = MaterialTheme.typography.bodyLarge
                            )
                        }
                    } else {
                        // The resume banner appears offline only when the last-watched episode is
                        // among the downloads and its localPath is non-null; otherwise just the
                        // list is shown.
                        uiState.lastWatchedEpisode?.let { lastWatched ->
                            val matchingItem = uiState.downloadedEpisodes.find { it.episodeNumber == lastWatched.episodeNumber }
                            matchingItem?.localPath?.let {
                                LastWatchedBannerOffline(lastWatched = lastWatched, localPath = it, onPlayClick = playLocal, manager = manager)
                            }
                        }
                        OfflineEpisodesList(episodes = uiState.downloadedEpisodes, onPlayClick = playLocal, manager = manager)
                    }
                }
            }
            else -> {
                val subEpisodes = uiState.subEpisodes
                val dubEpisodes = uiState.dubEpisodes

                // Tabs exist only for non-empty categories, so with no subtitled episodes the
                // dubbed tab becomes page 0; the list is rebuilt only when either episode list
                // changes.
                val tabs = remember(subEpisodes, dubEpisodes) {
                    mutableListOf<String>().apply {
                        if (subEpisodes.isNotEmpty()) add("Subtitulado")
                        if (dubEpisodes.isNotEmpty()) add("Doblado")
                    }
                }
                // The page count lambda reads tabs.size, so the pager follows the tab list; with
                // both lists empty it has zero pages, and the else branch below shows a message
                // instead.
                val pagerState = rememberPagerState { tabs.size }

                Column(modifier = Modifier.padding(padding)) {
                    if (tabs.isNotEmpty()) {
                        // The selected tab follows the pager's current page, so swiping the pager
                        // also moves the tab indicator.
                        TabRow(selectedTabIndex = pagerState.currentPage) {
                            tabs.forEachIndexed { index, title ->
                                val onTabClick = LaunchScrollToPage(scope, pagerState, index)
                                TvClickable(manager = manager, onClick = onTabClick) {
                                    Tab(selected = pagerState.currentPage == index, onClick = onTabClick, text = { Text(title) })
                                }
                            }
                        }

                        uiState.lastWatchedEpisode?.let { lastWatched ->
                            val isSubTab = if (subEpisodes.any { it.number == lastWatched.episodeNumber }) 0 else -1
                            val isDubTab = if (dubEpisodes.any { it.number == lastWatched.episodeNumber }) 1 else -1

                            // Prefer the list of the visible tab when the episode exists there
                            val episodesForThisBanner = when {
                                // Example: the episode exists in both lists and page 1 is showing,
                                // so the first test fails and the second picks dubEpisodes; if it
                                // is only in the subtitled list, the third case picks subEpisodes
                                // whatever page is showing.
                                isSubTab != -1 && pagerState.currentPage == isSubTab -> subEpisodes
                                isDubTab != -1 && pagerState.currentPage == isDubTab -> dubEpisodes
                                isSubTab != -1 -> subEpisodes
                                else -> dubEpisodes
                            }

                            // The banner gets the whole chosen list and filters it down to the
                            // last-watched episode number itself.
                            LastWatchedBanner(lastWatched = lastWatched, allEpisodes = episodesForThisBanner, onServerClick = addToRecentsAndExecute, manager = manager)
                        }

                        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
                            val pageEpisodes = if (tabs[page] == "Subtitulado") subEpisodes else dubEpisodes
                            // startDownload is passed by reference and gets the episode number
                            // together with its server entries from the item content.
                            EpisodesList(episodes = pageEpisodes, downloadedEpisodes = uiState.downloadedEpisodes, onServerClick = addToRecentsAndExecute, onDownloadClick = model::startDownload, manager = manager)
                        }
                    } else {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text("No se encontraron episodios.") }
                    }
                }
            }
        }
    }
}

/**
 * Offline list of downloaded episodes; each card plays its file directly through onPlayClick, with
 * no server choice.
 */
@Composable
fun OfflineEpisodesList(
    episodes: List<DownloadedEpisode>,
    onPlayClick: (String, String) -> Unit,
    manager: TvCursorManager?
) {
    val context = LocalContext.current
    // Remembered, so the TV check runs once per composition entry and not on every recomposition.
    val isTV = remember { isAndroidTv(context) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val mainBoxFocusRequester = remember { FocusRequester() }

    // Gives focus to the surrounding box once so its onPreviewKeyEvent handler receives remote key
    // presses.
    LaunchedEffect(Unit) {
        mainBoxFocusRequester.requestFocus()
    }

    // Sorted numerically: "12.5" lands between "12" and "13", and a number that does not parse
    // counts as 0 and sorts first.
    val sortedEpisodes = episodes.sortedBy { it.episodeNumber.toFloatOrNull() ?: 0f }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(mainBoxFocusRequester)
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                if (!isTV) return@onPreviewKeyEvent false
                // Channel up/down on TV remotes scroll the list
                if (keyEvent.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    when (keyEvent.nativeKeyEvent.keyCode) {
                        AndroidKeyEvent.KEYCODE_CHANNEL_DOWN -> {
                            // Jumps five items past the first visible one, capped at the last
                            // index: with 10 episodes and item 8 first visible, it scrolls to 9.
                            scope.launch { listState.animateScrollToItem((listState.firstVisibleItemIndex + 5).coerceAtMost(sortedEpisodes.size - 1)) }
                            return@onPreviewKeyEvent true
                        }
                        AndroidKeyEvent.KEYCODE_CHANNEL_UP -> {
                            scope.launch { scrollListBack(listState) }
                            return@onPreviewKeyEvent true
                        }
                    }
                }
                false
            },
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(sortedEpisodes) { episode ->
                val onClick = { onPlayClick(episode.episodeNumber, episode.localPath) }
                TvClickable(manager = manager, onClick = onClick) {
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).focusable(enabled = false),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = CardGlass)
                    ) {
                        Text("Episodio ${episode.episodeNumber}", modifier = Modifier.padding(16.dp))
                    }
                }
            }
        }

        // The scroll hint and the jump buttons are overlaid only on TV when a cursor manager is
        // given.
        if (isTV && manager != null) {
            Surface(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 8.dp),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
            ) {
                Text("Usa CH+/CH- para desplazarte", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            }

            Column(
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // These buttons scroll to index 0 and to the last episode index respectively.
                TvClickable(manager = manager, onClick = { scope.launch { listState.animateScrollToItem(0) } }) { Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Ir al inicio", modifier = Modifier.padding(12.dp)) }
                TvClickable(manager = manager, onClick = { scope.launch { listState.animateScrollToItem(sortedEpisodes.size - 1) } }) { Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Ir al final", modifier = Modifier.padding(12.dp)) }
            }
        }
    }
}

/**
 * Online list for one tab: episodes arrive as one entry per server and are shown as one row per
 * episode number.
 */
@Composable
fun EpisodesList(
    episodes: List<EpisodeDetails>,
    downloadedEpisodes: List<DownloadedEpisode>,
    onServerClick: (String, String) -> Unit,
    onDownloadClick: (String, List<EpisodeDetails>) -> Unit,
    manager: TvCursorManager?
) {
    val context = LocalContext.current
    val isTV = remember { isAndroidTv(context) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val mainBoxFocusRequester = remember { FocusRequester() }

    LaunchedEffect(Unit) {
        mainBoxFocusRequester.requestFocus()
    }

    // Groups server entries by episode number: two entries numbered "3" from different servers
    // become the single key "3" with a list of two.
    val groupedEpisodes = episodes.groupBy { it.number }
    // Holds an episode number or null. It is shared by every item, which receives the same state
    // object.
    val expandedEpisode = remember { mutableStateOf<String?>(null) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .focusRequester(mainBoxFocusRequester)
            .focusable()
            .onPreviewKeyEvent { keyEvent ->
                if (!isTV) return@onPreviewKeyEvent false
                // Channel up/down on TV remotes scroll the list
                if (keyEvent.nativeKeyEvent.action == AndroidKeyEvent.ACTION_DOWN) {
                    when (keyEvent.nativeKeyEvent.keyCode) {
                        AndroidKeyEvent.KEYCODE_CHANNEL_DOWN -> {
                            // Forward scrolling is handled by scrollListForward, which gets the
                            // grouped map; backward scrolling uses the same helper as the offline
                            // list.
                            scope.launch { scrollListForward(listState, groupedEpisodes) }
                            return@onPreviewKeyEvent true
                        }
                        AndroidKeyEvent.KEYCODE_CHANNEL_UP -> {
                            scope.launch { scrollListBack(listState) }
                            return@onPreviewKeyEvent true
                        }
                    }
                }
                false
            },
        contentAlignment = Alignment.TopStart
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // The keys are ordered by EpisodeNumberComparator, and each item index below refers
            // into this sorted list.
            val sortedKeys = groupedEpisodes.keys.sortedWith(EpisodeNumberComparator())
            // Items are indexed rather than keyed, so the item content looks up sortedKeys[index]
            // in the grouped map it receives.
            items(sortedKeys.size) { index ->
                EpisodesListItemContent(sortedKeys, groupedEpisodes, downloadedEpisodes, onServerClick, manager, expandedEpisode, onDownloadClick)(this, index)
            }
        }

        if (isTV && manager != null) {
            Surface(
                modifier = Modifier.align(Alignment.TopCenter).padding(top = 8.dp),
                shape = RoundedCornerShape(20.dp),
                color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
            ) {
                Text("Usa CH+/CH- para desplazarte", modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            }

            Column(
                modifier = Modifier.align(Alignment.CenterEnd).padding(end = 16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                TvClickable(manager = manager, onClick = { scope.launch { listState.animateScrollToItem(0) } }) { Icon(Icons.Default.KeyboardArrowUp, contentDescription = "Ir al inicio", modifier = Modifier.padding(12.dp)) }
                // Here the last index comes from the number of groups, matching the row count
                // rather than the raw entry count.
                TvClickable(manager = manager, onClick = { scope.launch { listState.animateScrollToItem(groupedEpisodes.size - 1) } }) { Icon(Icons.Default.KeyboardArrowDown, contentDescription = "Ir al final", modifier = Modifier.padding(12.dp)) }
            }
        }
    }
}

/**
 * Card for one episode number. The card's clickable and the TV wrapper share onClick, and the card
 * is excluded from focus traversal.
 */
@Composable
fun EpisodeRow(
    episodeNumber: String,
    servers: List<EpisodeDetails>,
    isDownloaded: Boolean,
    isExpanded: Boolean,
    onClick: () -> Unit,
    onServerClick: (String) -> Unit,
    onDownloadClick: () -> Unit,
    manager: TvCursorManager?
) {
    TvClickable(manager = manager, onClick = onClick) {
        Card(
            modifier = Modifier.clickable(onClick = onClick).focusable(enabled = false),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = CardGlass)
        ) {
            EpisodeRowContent(
                isExpanded = isExpanded,
                isDownloaded = isDownloaded,
                manager = manager,
                episodeNumber = episodeNumber,
                servers = servers,
                onDownloadClick = onDownloadClick,
                onServerClick = onServerClick
            )
        }
    }
}

@Composable
fun LastWatchedBanner(
    lastWatched: WatchProgress,
    allEpisodes: List<EpisodeDetails>,
    onServerClick: (String, String) -> Unit,
    manager: TvCursorManager?
) {
    // Each matching entry is one server offering the last-watched episode; for example, three
    // servers carrying episode "7" give three buttons when expanded.
    val matchingServers = allEpisodes.filter { it.number == lastWatched.episodeNumber }
    // Local expansion state, kept only while the banner stays composed; it starts collapsed.
    val isExpanded = remember { mutableStateOf(false) }

    // The TV wrapper and the inner column's clickable flip the same state, so both toggle the
    // server list.
    TvClickable(manager = manager, onClick = { isExpanded.value = !isExpanded.value }) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .focusable(enabled = false),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer
            )
        ) {
            LastWatchedBannerContent(
                isExpanded = isExpanded,
                lastWatched = lastWatched,
                matchingServers = matchingServers,
                manager = manager,
                onServerClick = onServerClick
            )
        }
    }
}

/**
 * Offline resume banner: a click plays the known local file at once, with no server list or
 * expansion.
 */
@Composable
fun LastWatchedBannerOffline(
    lastWatched: WatchProgress,
    localPath: String,
    onPlayClick: (String, String) -> Unit,
    manager: TvCursorManager?
) {
    val onClick = { onPlayClick(lastWatched.episodeNumber, localPath) }

    TvClickable(manager = manager, onClick = onClick) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .clickable(onClick = onClick)
                .focusable(enabled = false),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.primaryContainer
            )
        ) {
            Text("Continuar viendo: Episodio ${lastWatched.episodeNumber}", modifier = Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium)
        }
    }
}

/**
 * Episode number with its download button; when expanded, one button per server.
 */
@Composable
private fun EpisodeRowContent(
    isExpanded: Boolean,
    isDownloaded: Boolean,
    manager: TvCursorManager?,
    episodeNumber: String,
    servers: List<EpisodeDetails>,
    onDownloadClick: () -> Unit,
    onServerClick: (String) -> Unit
) {
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 lets the title take the spare width and pushes the download button to the
            // row's end.
            Text("Episodio $episodeNumber", modifier = Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
            TvClickable(manager = manager, onClick = onDownloadClick) {
                IconButton(onClick = onDownloadClick) {
                    Icon(
                        if (isDownloaded) Icons.Default.Check else Icons.Default.KeyboardArrowDown,
                        contentDescription = if (isDownloaded) "Descargado" else "Descargar"
                    )
                }
            }
        }
        // Server buttons are composed only while the row is expanded.
        if (isExpanded) ServerButtons(servers, manager, onServerClick)
    }
}

/**
 * Banner text; tapping it toggles the server list of the last-watched episode.
 */
@Composable
private fun LastWatchedBannerContent(
    isExpanded: MutableState<Boolean>,
    lastWatched: WatchProgress,
    matchingServers: List<EpisodeDetails>,
    manager: TvCursorManager?,
    onServerClick: (String, String) -> Unit
) {
    // This clickable toggles the same state object as the banner's TV wrapper.
    Column(modifier = Modifier.fillMaxWidth().clickable { isExpanded.value = !isExpanded.value }.padding(16.dp)) {
        Text("Continuar viendo: Episodio ${lastWatched.episodeNumber}", style = MaterialTheme.typography.titleMedium)
        // Adds the last-watched episode number to each server URL to fit the two-argument
        // onServerClick.
        if (isExpanded.value) ServerButtons(matchingServers, manager) { url -> onServerClick(lastWatched.episodeNumber, url) }
    }
}

/**
 * One button per server, labelled with its display name; the URL is the server's base URL plus
 * the link, as the view model builds it for downloads.
 */
@Composable
private fun ServerButtons(servers: List<EpisodeDetails>, manager: TvCursorManager?, onServerClick: (String) -> Unit) {
    // One full-width button per entry, in list order; an empty list renders nothing.
    servers.forEach { server ->
        val onClick = { onServerClick(serverBaseUrls[server.serverName] + server.link) }
        TvClickable(manager = manager, onClick = onClick) {
            Button(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
                // Falls back to the raw server name when it has no display label.
                Text(serverDisplayNames[server.serverName] ?: server.serverName)
            }
        }
    }
}
