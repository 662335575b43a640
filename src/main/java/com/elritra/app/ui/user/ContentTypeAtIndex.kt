/*
 * Maps a list position to the content type of the id stored at that position.
 */
package com.elritra.app.ui.user

private class ContentTypeAtIndex(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>,
) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
