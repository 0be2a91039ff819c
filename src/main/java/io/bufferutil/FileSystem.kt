/*
 * Adds okio FileSystem helpers. createDirectories walks up from dir, collecting the ancestors that
 * exists() reports missing, then creates them root-first.
 */
package io.bufferutil

import okio.FileSystem
import okio.Path
import java.io.IOException

@Throws(IOException::class)
fun FileSystem.createDirectories(
  dir: Path,
  mustCreate: Boolean
) {
  val directories = ArrayDeque<Path>()
  var path: Path? = dir
  while (path != null && !exists(path)) {
    directories.addFirst(path)
    path = path.parent
  }
  // The deque is empty only when dir itself already exists, since it would otherwise hold at least
  // dir.
  if (mustCreate && directories.isEmpty()) {
    throw IOException("$dir already exists.")
  }
  // addFirst put the outermost missing ancestor at the front, so each parent is created before its
  // child.
  for (directory in directories) {
    createDirectory(directory)
  }
}

@Throws(IOException::class)
fun FileSystem.exists(path: Path): Boolean =
  metadataOrNull(path) != null
