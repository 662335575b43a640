/*
 * A key function that returns null for every index it is given.
 */
package com.elritra.app.ui.user

object DefaultItemKey : (Int) -> Int? {
    override operator fun invoke(it: Int): Int? = null
}
