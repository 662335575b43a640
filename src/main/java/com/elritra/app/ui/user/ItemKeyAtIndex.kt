/*
 * Maps a list position to the key of the id stored at that position.
 */
package com.elritra.app.ui.user

private class ItemKeyAtIndex(
    private val key: (Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
