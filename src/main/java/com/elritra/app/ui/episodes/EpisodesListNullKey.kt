/*
 * A key function that returns null whatever item it receives.
 */
package com.elritra.app.ui.episodes

internal object EpisodesListNullKey : (Any?) -> Any?
{

  override fun invoke(item: Any?): Any? = null

}
