package com.elritra.app.ui.player

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun PlayerScreen(viewModel: PlayerViewModel = hiltViewModel()) {
    val uiState by viewModel.uiState.collectAsState()
    Box(Modifier.fillMaxSize().background(Color.Black), contentAlignment = Alignment.Center) {
        when (val state = uiState) {
            is PlayerUiState.Loading -> CircularProgressIndicator()
            is PlayerUiState.Error -> Text(state.message, color = Color.White)
            is PlayerUiState.Success -> VideoPlayer(state, viewModel)
        }
    }
}

@Composable
private fun VideoPlayer(state: PlayerUiState.Success, viewModel: PlayerViewModel) {
    val context = LocalContext.current
    val exoPlayer = remember(state) {
        val httpFactory = DefaultHttpDataSource.Factory().setDefaultRequestProperties(state.headers)
        state.headers["User-Agent"]?.let { httpFactory.setUserAgent(it) }
        // Los archivos locales llegan como ruta, no como URL
        val uri = if (state.m3u8Url.startsWith("http")) Uri.parse(state.m3u8Url) else Uri.fromFile(File(state.m3u8Url))
        ExoPlayer.Builder(context)
            .setMediaSourceFactory(DefaultMediaSourceFactory(DefaultDataSource.Factory(context, httpFactory)))
            .build().apply {
                setMediaItem(MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8).build())
                prepare()
                playWhenReady = true
            }
    }
    // El progreso llega por el hilo de Room y ExoPlayer solo se usa desde el hilo principal
    LaunchedEffect(exoPlayer) {
        withContext(Dispatchers.Main) {
            viewModel.getInitialProgress()?.let { if (it > 0) exoPlayer.seekTo(it) }
            // Guardado periódico del progreso mientras se reproduce
            while (true) {
                delay(5_000)
                if (exoPlayer.isPlaying) viewModel.saveProgress(exoPlayer.currentPosition, exoPlayer.duration)
            }
        }
    }
    DisposableEffect(exoPlayer) {
        onDispose {
            viewModel.saveProgress(exoPlayer.currentPosition, exoPlayer.duration)
            exoPlayer.release()
        }
    }
    AndroidView(factory = { PlayerView(it).apply { player = exoPlayer } }, modifier = Modifier.fillMaxSize())
}
