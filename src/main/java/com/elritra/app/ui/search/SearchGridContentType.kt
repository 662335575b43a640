package com.elritra.app.ui.search

import com.elritra.app.data.model.Anime

internal class SearchGridContentType(
    private val contentType: (Anime) -> Any?,
    private val items: List<Anime>
) : (Int) -> Any? {
    /**
     * Looks up the anime at this index, then applies contentType to it.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
