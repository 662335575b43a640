/*
 * Orders downloads by episodeNumber parsed as a float, and any unparsable value counts as 0. For
 * example, "abc" ties with "0", and "2.5" sorts before "10".
 */
package com.elritra.app.ui.user

import com.elritra.app.data.model.Download

class EpisodeNumberComparator : Comparator<Download> {
    override fun compare(o1: Download, o2: Download): Int =
        compareValues(o1.episodeNumber.toFloatOrNull() ?: 0f, o2.episodeNumber.toFloatOrNull() ?: 0f)
}
