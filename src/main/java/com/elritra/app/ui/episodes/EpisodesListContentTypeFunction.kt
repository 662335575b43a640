/*
 * Turns a per-item content-type lambda into an index-based one by looking up items[index].
 */
package com.elritra.app.ui.episodes

internal class EpisodesListContentTypeFunction(
  val contentType: (String) -> Any?,
  val items: List<String>
) : (Int) -> Any? {

  override fun invoke(index: Int): Any? = contentType(items[index])

}
