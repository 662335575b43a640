/*
 * Turns each playlist line into its local form so it can be passed as a line transform. The key
 * tag points to the local key file, and segment URIs become absolute paths in the episode folder.
 */
package com.elritra.app.workers

import java.io.File
import java.util.concurrent.atomic.AtomicReference

class M3u8LineRewriter(
    private val localKeyPath: AtomicReference<String?>,
    private val tsUrls: List<String>,
    private val episodeFolder: File
) : (String) -> CharSequence {

    override fun invoke(line: String): CharSequence {
        val trimmed = line.trim()

        // Reemplazar línea de la clave
        if (trimmed.startsWith("#EXT-X-KEY") && localKeyPath.get() != null) {
            // The whole tag is replaced, so an IV or any other attribute on the source line is
            // dropped.
            return """#EXT-X-KEY:METHOD=AES-128,URI="${localKeyPath.get()}""""
        }

        // Reemplazar rutas de segmentos .ts o .m4s
        if (trimmed.contains(".ts") || trimmed.contains(".m4s")) {
            if (!trimmed.startsWith("#")) {
                // The index comes from matching the untrimmed line in tsUrls, so a line that is
                // not found gives -1. For example, "a/x.ts?t=1" at index 2 becomes seg_2_x.ts.
                val index = tsUrls.indexOf(line)
                val segName = "seg_${index}_${trimmed.substringAfterLast("/").substringBefore("?")}"
                val localPath = File(episodeFolder, segName).absolutePath
                return localPath
            }
        }

        // Si no cambió, regresa la línea original
        return line
    }
}
