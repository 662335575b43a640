/*
 * Sorts episode-number strings by float value, so "9.5" comes before "10"; an unparsable string
 * counts as 0.
 */
package com.elritra.app.ui.episodes

internal class EpisodeNumberComparator : Comparator<String> {

  override fun compare(first: String, second: String): Int {
    val num1 = first.toFloatOrNull() ?: 0f
    val num2 = second.toFloatOrNull() ?: 0f
    return compareValues(num1, num2)
  }

}
