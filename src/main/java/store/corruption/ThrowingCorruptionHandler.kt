/*
 * Handles corruption by rethrowing the given CorruptionException unchanged, so it never produces a
 * replacement value.
 */
package store.corruption

import S.c_2
import androidx.datastore.core.CorruptionException

class ThrowingCorruptionHandler<T> : c_2<T> {
  @Throws(CorruptionException::class)
  override suspend fun a(ex: CorruptionException): T {
    throw ex
  }
}
