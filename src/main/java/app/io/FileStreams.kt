/*
 * Writes a file's bytes into the receiver output stream.
 */
package app.io

import java.io.File
import java.io.OutputStream

private const val bufferSize = 8192

fun OutputStream.copyFileTo(file: File) {
  // Only the file's input stream is closed; the receiver stays open.
  file.inputStream().use { it.copyTo(this, bufferSize) }
}
