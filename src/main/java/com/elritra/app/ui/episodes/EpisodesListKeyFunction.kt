/*
 * Turns a per-item key lambda into an index-based one using items[index].
 */
package com.elritra.app.ui.episodes

internal class EpisodesListKeyFunction(
  val key: (String) -> Any?,
  val items: List<String>
) : (Int) -> Any? {

  override fun invoke(index: Int): Any? = key(items[index])

}
