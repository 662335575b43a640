/*
 * Draws a fixed-width, clickable poster card for an Anime, in two variants that differ only in
 * horizontal alignment. Each loads the poster through Coil by appending anime.poster to a fixed
 * prefix, with crossfade and both memory and disk caching on. The image is cropped into a 130 by
 * 195 dp box with 16 dp rounded corners, and the name sits 8 dp below it. The caller supplies the
 * click handling.
 */
package com.elritra.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.elritra.app.data.model.Anime

/**
 * The prefix has no trailing separator, so the poster path joined to it must supply its own.
 */
const val POSTER_BASE_URL = "https://image.tmdb.org/t/p/w342"

@Composable
fun AnimeCard(
    anime: Anime,
    onAnimeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, then the width and click handling, so the whole card,
    // image and title alike, calls onAnimeClick.
    Column(
        modifier = modifier
            .width(130.dp)
            .clickable { onAnimeClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val context = LocalContext.current
        // 130 by 195 dp is a 2:3 box; Crop fills it and trims whatever of the image falls outside.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(POSTER_BASE_URL + anime.poster)
                .crossfade(true)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .build(),
            contentDescription = "Póster de ${anime.name}",
            modifier = Modifier
                .width(130.dp)
                .height(195.dp)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        // Two lines at 16 sp line height cap the title at 32 sp tall; longer names end in an
        // ellipsis.
        Text(
            text = anime.name,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.width(130.dp)
        )
    }
}

@Composable
fun AnimeCardVertical(
    anime: Anime,
    onAnimeClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // This differs from AnimeCard only in centering the column here and the title text below.
    Column(
        modifier = modifier
            .width(130.dp)
            .clickable { onAnimeClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val context = LocalContext.current
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(POSTER_BASE_URL + anime.poster)
                .crossfade(true)
                .memoryCachePolicy(CachePolicy.ENABLED)
                .diskCachePolicy(CachePolicy.ENABLED)
                .build(),
            contentDescription = "Póster de ${anime.name}",
            modifier = Modifier
                .width(130.dp)
                .height(195.dp)
                .clip(RoundedCornerShape(16.dp)),
            contentScale = ContentScale.Crop
        )
        
        Spacer(modifier = Modifier.height(8.dp))
        
        Text(
            text = anime.name,
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
            lineHeight = 16.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(130.dp)
        )
    }
}
