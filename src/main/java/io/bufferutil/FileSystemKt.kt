package io.bufferutil

import S8.k_2
import S8.z_2
import java.io.IOException

@Throws(IOException::class)
fun k_2.createDirectories(
  dir: z_2,
  mustCreate: Boolean
) {
  val directories = ArrayDeque<z_2>()
  var flushDir: z_2? = dir
  // Climbs parents until one exists; addFirst keeps the outermost missing directory first, so
  // parents are created before children.
  while (flushDir != null && !g(flushDir)) {
    directories.addFirst(flushDir)
    flushDir = flushDir.n()
  }
  // Fails only when dir itself already exists.
  if (mustCreate && directories.isEmpty()) {
    throw IOException("$dir already exists.")
  }
  for (directory in directories) {
    c(directory)
  }
}

@Throws(IOException::class)
fun k_2.exists(path: z_2): Boolean =
  h(path) != null
