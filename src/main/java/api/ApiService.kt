package api

import com.bridano.lorvirio.models.database.Param
import com.bridano.lorvirio.sync.models.BooksData
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * The catalogue. A null lastSyncDate (ISO, UTC) leaves the parameter out and asks for everything.
 */
interface ApiService {

    /**
     * Books changed since lastSyncDate in the language and visibility given by their raw values; deleted books come
     * with state DELETED.
     */
    @GET("books")
    suspend fun fetchBooks(
        @Query("lastSyncDate") lastSyncDate: String?,
        @Query("language") language: Int,
        @Query("visibility") visibility: Int
    ): BooksData

    @GET("params")
    suspend fun fetchParams(@Query("lastSyncDate") lastSyncDate: String?, @Query("language") language: Int): List<Param>
}
