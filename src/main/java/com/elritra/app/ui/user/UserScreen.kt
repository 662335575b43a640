package com.elritra.app.ui.user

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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.elritra.app.data.model.Anime
import com.elritra.app.data.model.Download
import com.elritra.app.ui.components.AnimeCard
import com.elritra.app.ui.components.POSTER_BASE_URL
import com.elritra.app.ui.tv.TvClickable
import com.elritra.app.ui.tv.TvCursorManager

/**
 * Pestañas "Mi Lista", "Descargas" y "Ayuda"; el orden coincide con las páginas de PagerContent.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun UserScreen(
    onAnimeClick: (Int) -> Unit,
    cursorManager: TvCursorManager? = null,
    viewModel: UserViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    val tabs = listOf("Mi Lista", "Descargas", "Ayuda")
    val pagerState = rememberPagerState { tabs.size }
    val coroutineScope = rememberCoroutineScope()
    val focusRequester = remember { FocusRequester() }
    // El foco en la pantalla hace llegar las teclas del mando al cursor de MainScreen.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Column(modifier = Modifier.fillMaxSize().focusRequester(focusRequester).focusable()) {
        TabRow(selectedTabIndex = pagerState.currentPage) {
            TabList(tabs, cursorManager, this@Column, coroutineScope, pagerState).Content()
        }
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            PagerContent(onAnimeClick, cursorManager, uiState, viewModel).Content(this, page)
        }
    }
}

@Composable
fun MyListTab(animes: List<Anime>, isLoading: Boolean, onAnimeClick: (Int) -> Unit, cursorManager: TvCursorManager?) {
    when {
        isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        animes.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Tu lista está vacía. Añade animes desde su ficha.")
        }
        else -> LazyVerticalGrid(
            columns = GridCells.Adaptive(130.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(animes) { anime ->
                TvClickable(manager = cursorManager, onClick = { onAnimeClick(anime.id) }) {
                    AnimeCard(anime = anime, onAnimeClick = { onAnimeClick(anime.id) })
                }
            }
        }
    }
}

/**
 * Descargas agrupadas por anime (nombre y póster salen de las filas Download). Solo un anime se
 * despliega a la vez; borrar un episodio o un anime entero pide confirmación.
 */
@Composable
fun DownloadsTab(
    downloads: List<Download>,
    isLoading: Boolean,
    onDeleteDownload: (Download) -> Unit,
    onDeleteAllDownloads: (Int) -> Unit,
    cursorManager: TvCursorManager?
) {
    val expandedAnime = remember { mutableStateOf<Int?>(null) }
    val showDeleteDialog = remember { mutableStateOf<Download?>(null) }
    val showDeleteAnimeDialog = remember { mutableStateOf<Int?>(null) }
    val groupedByAnime = downloads.groupBy { it.animeId }
    val animeIds = groupedByAnime.keys.toList()

    when {
        isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
        downloads.isEmpty() -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("No tienes episodios descargados.")
        }
        else -> LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            items(animeIds.size) { index ->
                DownloadsItemContent(animeIds, groupedByAnime, cursorManager, expandedAnime, showDeleteAnimeDialog, showDeleteDialog)(this, index)
            }
        }
    }

    showDeleteDialog.value?.let { download ->
        val onDismiss = { setDownloadsTabShowDeleteDialog(showDeleteDialog, null) }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = { TextButton(onClick = DeleteEpisodeConfirm(onDeleteDownload, download, showDeleteDialog)) { Text("Eliminar") } },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
            title = { Text("¿Borrar el episodio ${download.episodeNumber}?") },
            text = { Text("Se borrará el archivo descargado de ${download.animeName}.") }
        )
    }
    showDeleteAnimeDialog.value?.let { animeId ->
        val onDismiss = { setDownloadsTabShowDeleteAnimeDialog(showDeleteAnimeDialog, null) }
        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(onClick = { onDeleteAllDownloads(animeId); onDismiss() }) { Text("Eliminar") }
            },
            dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
            title = { Text("¿Borrar todos los episodios?") },
            text = { Text("Se borrarán todas las descargas de ${groupedByAnime[animeId]?.firstOrNull()?.animeName ?: "este anime"}.") }
        )
    }
}

/**
 * Cabecera del anime (póster, nombre, número de episodios, borrar todo) y, desplegado, sus
 * episodios en orden numérico con su botón de borrar.
 */
@Composable
fun DownloadsTabCardContent(
    animeId: Int,
    episodes: List<Download>,
    expandedAnime: MutableState<Int?>,
    firstEpisode: Download?,
    cursorManager: TvCursorManager?,
    showDeleteAnimeDialog: MutableState<Int?>,
    showDeleteDialog: MutableState<Download?>
) {
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        Row(
            modifier = Modifier.clickable(onClick = ToggleAnimeExpanded(animeId, expandedAnime)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AsyncImage(
                model = POSTER_BASE_URL + firstEpisode?.animePoster,
                contentDescription = null,
                modifier = Modifier.size(width = 60.dp, height = 90.dp).clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop
            )
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(firstEpisode?.animeName ?: "", style = MaterialTheme.typography.titleMedium)
                Text(if (episodes.size == 1) "1 episodio" else "${episodes.size} episodios", style = MaterialTheme.typography.bodySmall)
            }
            TvClickable(manager = cursorManager, onClick = OpenDeleteAnimeDialog(animeId, showDeleteAnimeDialog)) {
                DeleteAnimeIconButton(animeId, showDeleteAnimeDialog)()
            }
        }
        if (downloadsTabExpandedAnime(expandedAnime) == animeId) {
            episodes.sortedWith(EpisodeNumberComparator()).forEach { download ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Episodio ${download.episodeNumber}", modifier = Modifier.weight(1f))
                    TvClickable(manager = cursorManager, onClick = OpenDeleteEpisodeDialog(download, showDeleteDialog)) {
                        DeleteEpisodeIconButton(download, showDeleteDialog)()
                    }
                }
            }
        }
    }
}

@Composable
fun HelpTab(cursorManager: TvCursorManager?) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        listOf(
            "Inicio muestra los animes recientes, nuevos, subtitulados y doblados. Desliza hacia abajo para actualizar el catálogo.",
            "En Buscar puedes escribir un nombre o filtrar por géneros.",
            "En la ficha de un anime puedes guardarlo en tu lista o pulsar \"Ver Episodios\": elige un episodio y un servidor para reproducirlo.",
            "El botón de descarga de cada episodio lo guarda para verlo sin conexión. Aquí puedes borrar un episodio o todos los de un anime.",
            "En Android TV mueve el cursor con las flechas del mando y pulsa OK para seleccionar; CH+/CH- desplazan las listas."
        ).forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
    }
}

internal fun downloadsTabExpandedAnime(state: MutableState<Int?>): Int? = state.value

internal fun setDownloadsTabExpandedAnime(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

internal fun setDownloadsTabShowDeleteDialog(state: MutableState<Download?>, value: Download?) {
    state.value = value
}

internal fun setDownloadsTabShowDeleteAnimeDialog(state: MutableState<Int?>, value: Int?) {
    state.value = value
}

/**
 * Icono del botón que borra todas las descargas de un anime.
 */
@Composable
internal fun DeleteAnimeIcon() = Icon(Icons.Default.Delete, contentDescription = "Eliminar anime")

/**
 * Icono del botón que borra un episodio descargado.
 */
@Composable
internal fun DeleteEpisodeIcon() = Icon(Icons.Default.Delete, contentDescription = "Eliminar episodio")
