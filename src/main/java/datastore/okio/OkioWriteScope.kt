/*
 * Writes a value into a file: after f(), it opens a read-write handle from g() for h() and has
 * i().c write into a buffered sink over that handle, then flushes; use closes both.
 */
package datastore.okio

import S.A_2
import U.b_2
import U.c_2
import okio.FileSystem
import okio.Path
import okio.buffer
import okio.use

class OkioWriteScope<T>(
    fileSystem: FileSystem,
    path: Path,
    serializer: c_2<T>,
) : b_2<T>(fileSystem, path, serializer), A_2<T> {

    override suspend fun writeData(value: T) {
        f()
        val fileHandle = g().openReadWrite(h())
        fileHandle.use { handle ->
            handle.sink().buffer().use { sink ->
                i().c(value, sink)
                handle.flush()
            }
        }
    }
}
