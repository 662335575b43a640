package com.elritra.app.ui.search

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

@Composable
fun SearchScreen(onAnimeClick: (Int) -> Unit, viewModel: SearchViewModel = hiltViewModel()) {
    val uiState = viewModel.uiState.collectAsState()
    val state = uiState.value
    val prettify = remember { GenrePrettifier() }
    // Géneros presentes en el catálogo, sin repetir y ordenados.
    val genres = remember(state.allAnimes) {
        state.allAnimes.flatMap { it.genres?.split(",").orEmpty() }.map { it.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
    }
    Column(modifier = Modifier.fillMaxSize()) {
        OutlinedTextField(
            value = state.searchQuery,
            onValueChange = viewModel::onSearchQueryChange,
            label = { Text("Buscar anime…") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(16.dp)
        )
        LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Limpiar reinicia la búsqueda y los géneros.
            item {
                TextButton(onClick = { viewModel.clearGenres(); viewModel.onSearchQueryChange("") }) { Text("Limpiar") }
            }
            items(genres) { genre ->
                FilterChip(
                    selected = genre in state.selectedGenres,
                    onClick = { viewModel.toggleGenre(genre) },
                    label = { Text(prettify(genre).toString()) }
                )
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Adaptive(130.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            content = SearchGridContent(uiState, onAnimeClick)
        )
    }
}
