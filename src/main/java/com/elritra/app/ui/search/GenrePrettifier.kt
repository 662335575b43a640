/*
 * Capitalizes only a genre's first character, leaving the rest unchanged.
 */
package com.elritra.app.ui.search

internal class GenrePrettifier() : (String) -> CharSequence {
    override fun invoke(genre: String): CharSequence {
        return genre.replaceFirstChar { it.uppercase() }
    }
}
