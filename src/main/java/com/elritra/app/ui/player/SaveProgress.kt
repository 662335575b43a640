/*
 * Saves watch progress and counts 90% of a positive duration as completed, for example 5400000 of
 * 6000000 ms.
 */
package com.elritra.app.ui.player

import android.util.Log

internal suspend fun PlayerViewModel.saveProgressWork(durationMs: Long, progressMs: Long) {
    val isCompleted = durationMs > 0 && progressMs >= durationMs * 0.9
    // Zero progress on an unfinished episode is skipped, so it cannot overwrite progress that is
    // already saved.
    if (progressMs > 0 || isCompleted) {
        repository.saveWatchProgress(
            animeId = animeId!!,
            episodeNumber = episodeNumber!!,
            progressMs = progressMs,
            durationMs = durationMs,
            completed = isCompleted
        )
    } else {
        Log.d("PlayerSave", "⏭️ Skip save de 0ms para no pisar progreso bueno")
    }
    if (isCompleted) repository.removeFromRecentsIfCompleted(animeId!!)
}
