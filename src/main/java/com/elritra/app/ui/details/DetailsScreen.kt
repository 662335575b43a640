/*
 * Renders a detail page for one anime from the state that DetailsViewModel exposes. DetailsScreen
 * collects that state and shows a centered spinner while loading. Once an anime is present, it
 * shows a scrollable list with two items: DetailsHeader draws the banner and DetailsContent draws
 * the text and buttons. DetailsContent only receives values and callbacks. The screen routes the
 * list toggle back to the ViewModel and passes the anime id to the caller's onEpisodesClick. The
 * only state owned here is whether the synopsis is expanded.
 */
package com.elritra.app.ui.details

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.elritra.app.data.model.Anime
import com.elritra.app.ui.theme.Black

/**
 * URL base para las imágenes de TMDB.
 */
const val BANNER_BASE_URL = "https://image.tmdb.org/t/p/w780"

/**
 * Recomposes on every new uiState emission. The loading flag is checked before the anime, so a
 * stale anime stays hidden while a reload is in progress.
 */
@Composable
fun DetailsScreen(
    viewModel: DetailsViewModel = hiltViewModel(),
    onEpisodesClick: (malId: Int) -> Unit
) {
    // Observa el estado del ViewModel.
    val uiState by viewModel.uiState.collectAsState()
    // Copying the property into a local val lets the compiler smart-cast it to non-null inside the
    // else-if branch, so the item lambdas below can use it without null checks.
    val anime = uiState.anime

    // When loading is false and no anime is present, neither branch runs and the screen draws
    // nothing.
    if (uiState.isLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator()
        }
    } else if (anime != null) {
        // Usamos una LazyColumn para que toda la pantalla sea scrolleable.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black) // Fondo negro para mejor contraste.
        ) {
            // Item 1: La cabecera con la imagen promocional.
            item {
                // The header and the content are separate lazy items, so the header scrolls off
                // together with the rest of the page.
                DetailsHeader(anime = anime)
            }

            // Item 2: El contenido debajo, solapado con la cabecera.
            item {
                // The episodes lambda captures the non-null anime and passes its id as the malId
                // argument, so DetailsContent never needs to know the id.
                DetailsContent(
                    anime = anime,
                    isInMyList = uiState.isInMyList,
                    onToggleMyListClick = { viewModel.onToggleMyListClick() },
                    onEpisodesClick = { onEpisodesClick(anime.id) }
                )
            }
        }
    }
}

/**
 * The header has a fixed height of 250dp. Children of a Box are drawn in order, so the gradient
 * added after the image is painted on top of it.
 */
@Composable
fun DetailsHeader(anime: Anime) {
    // The image URL is BANNER_BASE_URL plus the banner path, or the poster path only when the
    // banner is null. For example, a banner of "/x.jpg" loads ".../w780/x.jpg". The base has no
    // trailing slash, so stored paths must start with one. The gradient runs from transparent at
    // the top to Black at 0.9 alpha at the bottom, which darkens the area where the content
    // overlaps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(250.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Imagen promocional.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(BANNER_BASE_URL + (anime.banner ?: anime.poster)) // Usa el banner, o el póster como fallback.
                .crossfade(true)
                .build(),
            contentDescription = "Banner de ${anime.name}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Gradiente para que el texto de abajo sea legible.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(Color.Transparent, Black.copy(alpha = 0.9f))
                    )
                )
        )
    }
}

/**
 * Whether the anime is in the list is passed in as a value and changed only through
 * onToggleMyListClick. The expansion flag uses plain remember, so it resets to collapsed whenever
 * this lazy item leaves composition.
 */
@Composable
fun DetailsContent(
    anime: Anime,
    isInMyList: Boolean,
    onToggleMyListClick: () -> Unit,
    onEpisodesClick: () -> Unit
) {
    // Estado para controlar si la descripcion completa se muestra o se aplica el efecto "ver más".
    var isDescriptionExpanded by remember { mutableStateOf(false) }

    // The offset moves drawing up by 40dp without changing the measured size. The title therefore
    // sits over the bottom of the header's gradient, and the item still reserves its full height.
    Column(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .offset(y = (-40).dp), // Hacemos que el contenido se solape ligeramente con la cabecera.
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Título principal
        Text(
            text = anime.name,
            style = MaterialTheme.typography.headlineLarge,
            fontWeight = FontWeight.Bold,
            color = Color.White
        )

        // Nombres alternativos (ej. "Also known as...")
        if (!anime.alternativeNames.isNullOrBlank()) {
            // This line appears only when alternativeNames is neither null nor blank, so an empty
            // or whitespace value leaves no gap.
            Text(
                text = "También como: ${anime.alternativeNames}",
                style = MaterialTheme.typography.bodySmall,
                color = Color.White.copy(alpha = 0.7f),
                modifier = Modifier.padding(top = 4.dp)
            )
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Fila con el botón "Añadir a Mi Lista" y "Ver Episodios"
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Botón principal para añadir/quitar de "Mi Lista"
            Button(
                onClick = onToggleMyListClick,
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(
                    // Cambia el color del botón para indicar visualmente si está en la lista.
                    containerColor = if (isInMyList) {
                        // Both colors come from the theme. The filled state uses primaryContainer,
                        // and the not-added state uses secondaryContainer.
                        MaterialTheme.colorScheme.primaryContainer
                    } else {
                        MaterialTheme.colorScheme.secondaryContainer
                    }
                )
            ) {
                // The icon, the label and the container color all read the same isInMyList flag,
                // so they always switch together after a toggle.
                val icon = if (isInMyList) Icons.Default.Check else Icons.Default.Add
                val text = if (isInMyList) "En Mi Lista" else "Añadir a Mi Lista"
                // The content description is null because the label next to the icon already
                // describes the button.
                Icon(icon, contentDescription = null)
                Spacer(modifier = Modifier.width(8.dp))
                Text(text)
            }

            // Botón secundario para ver los episodios
            Button(
                onClick = { onEpisodesClick() },
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(12.dp)
            ) {
                // Both buttons use weight 1f, so they split the row width equally, minus the 8dp
                // gap between them.
                Text("Ver Episodios")
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = "Sinopsis",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = Color.White
            )
            Spacer(modifier = Modifier.height(8.dp))
            // When collapsed, the synopsis is cut at 4 lines and ends with an ellipsis. When
            // expanded, Int.MAX_VALUE removes the limit in practice. animateContentSize tweens the
            // height change over 200ms, and a null overview shows the fallback sentence instead.
            Text(
                text = anime.overview ?: "Sinopsis no disponible.",
                style = MaterialTheme.typography.bodyMedium,
                color = Color.White.copy(alpha = 0.9f),
                // Para controlar las lineas visibles del texto
                maxLines = if (isDescriptionExpanded) Int.MAX_VALUE else 4,
                overflow = TextOverflow.Ellipsis,
                // Para la animacion cuando se expande el texto
                modifier = Modifier
                    .animateContentSize(animationSpec = tween(200))
            )

            // Texto "Ver más" / "Ver menos" para expandir la descripción
            Text(
                text = if (isDescriptionExpanded) "Ver menos" else "Ver más",
                modifier = Modifier
                    .padding(top = 4.dp)
                    .clickable { isDescriptionExpanded = !isDescriptionExpanded },
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
