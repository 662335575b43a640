/*
 * Passes episodeNumber and localPath straight to handleLocalPlay, wrapped as a function object.
 */
package com.elritra.app.ui.episodes

internal class LocalPlayByLocalPath(val handleLocalPlay: (String, String) -> Unit) : (String, String) -> Unit {

  override fun invoke(
    episodeNumber: String,
    localPath: String
  ) {
    handleLocalPlay(episodeNumber, localPath)
  }

}
