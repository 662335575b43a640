package com.elritra.app.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.elritra.app.data.model.Anime
import com.elritra.app.ui.components.AnimeCard

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(onAnimeClick: (Int) -> Unit, viewModel: HomeViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    // Deslizar hacia abajo vuelve a ejecutar la sincronización.
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = viewModel::refresh, modifier = Modifier.fillMaxSize()) {
        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        } else {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                uiState.error?.let { error ->
                    item { Text(error, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(16.dp)) }
                }
                if (uiState.isOffline) {
                    item { Text("Sin conexión: mostrando tus descargas", modifier = Modifier.padding(16.dp)) }
                    animeRow("Descargados", uiState.downloadedAnimes, onAnimeClick)
                } else {
                    animeRow("Recientes", uiState.recentAnimes, onAnimeClick)
                    animeRow("Nuevos", uiState.newAnimes, onAnimeClick)
                    animeRow("Subtitulados", uiState.subbedAnimes, onAnimeClick)
                    animeRow("Doblados", uiState.dubbedAnimes, onAnimeClick)
                }
            }
        }
    }
}

// Una fila solo se muestra cuando tiene animes.
private fun LazyListScope.animeRow(title: String, animes: List<Anime>, onAnimeClick: (Int) -> Unit) {
    if (animes.isEmpty()) return
    item {
        Column {
            Text(title, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(16.dp))
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                items(animes) { anime ->
                    AnimeCard(anime = anime, onAnimeClick = { onAnimeClick(anime.id) })
                }
            }
        }
    }
}
