// Part of the backend stand-in (see StubBackend.kt): the book catalogue of data/catalogue.json, its params,
// covers, page images, avatars and audio files.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.File
import java.util.Date

/** What a quiz or a continuation needs of a story. */
class Story(val id: String, val lang: String, val title: String, val text: String, val hero: String, val location: String, val thing: String)

class Catalogue(private val backend: StubBackend, data: File) {
    private val json = Gson().fromJson(File(data, "catalogue.json").readText(), JsonObject::class.java)
    private val books = json.getAsJsonArray("books").map { it.asJsonObject }
    private val audio = mutableMapOf<String, ByteArray>()

    private fun updated(o: JsonObject) = StubBackend.parseDate(o.str("updated"))!!
    private fun langCode(language: Int) = if (language == 0) "fr" else "en"

    /** Books changed after lastSyncDate, in the asked language and visibility; deleted ones are reported by id. */
    fun books(lastSyncDate: String?, language: Int, visibility: Int): Map<String, Any> {
        val since = StubBackend.parseDate(lastSyncDate) ?: Date(0)
        val lang = langCode(language)
        val changed = books.filter { updated(it).after(since) }
        val out = changed.mapNotNull { b ->
            if (b.str("state") == "1") return@mapNotNull mapOf("id" to b.str("id"), "state" to 1, "timestamp" to updated(b))
            val loc = b.getAsJsonObject(lang) ?: return@mapNotNull null
            val shown = loc.get("visibility")?.asInt ?: 2
            if (shown != 2 && !(visibility == 1 && shown == 1)) return@mapNotNull null
            book(b, lang, language, loc)
        }
        val contributorIds = out.mapNotNull { it["contributorId"] }.toSet()
        val contributors = json.getAsJsonArray("contributors").map { it.asJsonObject }
            .filter { it.str("id") in contributorIds }
            .map { mapOf("id" to it.str("id"), "name" to it.str("name"), "websiteUrl" to it.str("websiteUrl"),
                "avatarUrl" to "${backend.root}files/avatars/${it.str("id")}.png") }
        return mapOf("books" to out, "contributors" to contributors)
    }

    private fun book(b: JsonObject, lang: String, language: Int, loc: JsonObject): Map<String, Any?> {
        val id = b.str("id")
        val locId = "$id-$lang"
        val pages = loc.getAsJsonArray("pages").map { it.asString }
        val seconds = seconds(pages)
        val timestamp = updated(b)
        return mapOf(
            "id" to id, "author" to b.str("author"), "authorUrl" to "", "coverUrl" to "${backend.root}files/covers/$id.png",
            "selfRecordUrl" to "", "cost" to b.get("cost").asInt, "targetedAge" to b.get("age").asInt, "state" to 0,
            "category" to b.get("category").asInt, "trend" to b.get("trend").asInt, "usedCustomHero" to false,
            "contributorId" to b.str("contributor"), "type" to b.get("type").asInt, "timestamp" to timestamp,
            "bookLocalizations" to listOf(mapOf(
                "id" to locId, "bookId" to id, "readerId" to "", "language" to language, "title" to loc.str("title"),
                "summary" to loc.str("summary"), "tags" to loc.str("tags"), "musicIncluded" to (b.get("type").asInt == 1),
                "creationDate" to timestamp, "duration" to seconds, "visibility" to (loc.get("visibility")?.asInt ?: 2),
                "previousBookLocalizationId" to "", "progression" to 0, "timestamp" to timestamp,
                "pages" to pages.mapIndexed { i, text ->
                    mapOf("id" to "$locId-p$i", "bookLocalizationId" to locId, "pageIndex" to i, "contentText" to text,
                        "imageUrl" to "${backend.root}files/pages/$locId-p$i.png", "imageKeywords" to loc.str("tags"),
                        "timestamp" to timestamp)
                },
                "audioVoices" to listOf(mapOf(
                    "id" to "$locId-a", "bookLocalizationId" to locId, "voice" to (b.get("voice")?.asInt ?: 0),
                    "audioUrl" to "${backend.root}files/audio/$locId.wav",
                    "checksum" to StubBackend.sha512(wav(locId, seconds)), "timestamp" to timestamp))
            ))
        )
    }

    /** Narration time: about two words a second. */
    private fun seconds(pages: List<String>) = (pages.sumOf { it.split(' ').size } / 2).coerceIn(2, 60)

    private fun wav(locId: String, seconds: Int) = audio.getOrPut(locId) { StubBackend.wav(locId, seconds) }

    fun params(lastSyncDate: String?, language: Int): List<Map<String, Any>> {
        val since = StubBackend.parseDate(lastSyncDate) ?: Date(0)
        return json.getAsJsonArray("params").map { it.asJsonObject }
            .filter { updated(it).after(since) && it.has(langCode(language)) }
            .map { mapOf("id" to "${it.str("id")}-${langCode(language)}", "key" to it.get("key").asInt,
                "value" to it.str(langCode(language)), "timestamp" to updated(it)) }
    }

    fun story(id: String, lang: String): Story? {
        val b = books.firstOrNull { it.str("id") == id } ?: return null
        val loc = b.getAsJsonObject(lang) ?: return null
        return Story(id, lang, loc.str("title"), loc.getAsJsonArray("pages").joinToString("\n\n") { it.asString },
            loc.str("hero"), loc.str("location"), loc.str("object"))
    }

    /** covers/<book>.png, pages/<page>.png, avatars/<contributor>.png, audio/<localization>.wav */
    fun file(path: String): StubBackend.Reply {
        val name = path.substringAfter('/').substringBeforeLast('.')
        return when {
            path.endsWith(".png") -> StubBackend.Reply(200, "image/png", StubBackend.png(name))
            path.startsWith("audio/") -> {
                val b = books.firstOrNull { name.startsWith(it.str("id") + "-") }
                val pages = b?.getAsJsonObject(name.substringAfterLast('-'))?.getAsJsonArray("pages")?.map { it.asString }
                    ?: return StubBackend.Reply(404, "text/plain", ByteArray(0))
                StubBackend.Reply(200, "audio/wav", wav(name, seconds(pages)))
            }
            else -> StubBackend.Reply(404, "text/plain", ByteArray(0))
        }
    }
}
