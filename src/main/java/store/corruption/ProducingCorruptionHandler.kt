/*
 * Handles corruption by passing the CorruptionException to produceNewData and returning the
 * replacement value it builds; anything that function throws propagates.
 */
package store.corruption

import S.c_2
import androidx.datastore.core.CorruptionException
import java.io.IOException

class ProducingCorruptionHandler<T>(
  private val produceNewData: (CorruptionException) -> T
) : c_2<T> {
  @Throws(IOException::class)
  override suspend fun a(ex: CorruptionException): T {
    return produceNewData(ex)
  }
}
