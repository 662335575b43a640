package com.elritra.app.ui.search

import com.elritra.app.data.model.Anime

/**
 * Every anime maps to null, so all grid cells share one content type.
 */
internal object SearchGridNullContentType : (Anime) -> Any? {
    override fun invoke(anime: Anime): Any? = null
}
