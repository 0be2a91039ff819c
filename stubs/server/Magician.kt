// Part of the backend stand-in (see StubBackend.kt): stories and continuations composed from the request with
// data/texts.json, quizzes (the XML of package selvibex) from a story, story audio, per-device counters and the
// default magician themes of data/themes.json.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.io.File
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

class Magician(private val catalogue: Catalogue, data: File) {
    private val texts = Gson().fromJson(File(data, "texts.json").readText(), JsonObject::class.java)
    private val themes = Gson().fromJson(File(data, "themes.json").readText(), JsonArray::class.java)
    private val stories = ConcurrentHashMap<String, Story>()
    private val counts = ConcurrentHashMap<String, Int>()

    private fun find(id: String, lang: String) = stories[id] ?: catalogue.story(id, lang)

    /** One line of a list of templates, picked by the seed, with {hero}, {location}, {object}... filled in. */
    private fun line(lang: String, key: String, seed: Random, values: Map<String, String>): String {
        val list = texts.getAsJsonObject(lang).getAsJsonArray(key)
        return values.entries.fold(list[seed.nextInt(list.size())].asString) { s, (k, v) ->
            s.replace("{$k}", v).replace("{${k.replaceFirstChar { it.uppercase() }}}", v.replaceFirstChar { it.uppercase() })
        }
    }

    private fun result(story: Story, summary: String): Map<String, Any> {
        stories[story.id] = story
        return mapOf("storyId" to story.id, "story" to story.text, "title" to story.title, "summary" to summary, "result" to 0)
    }

    private fun error() = mapOf("storyId" to "", "story" to "", "title" to "", "summary" to "", "result" to 1)

    /** A new story about the hero, the location and the object of the request. */
    fun story(request: JsonObject, lang: String): Map<String, Any> {
        val custom = request.get("customHeroData")?.takeIf { it.isJsonObject }?.asJsonObject
        val values = mapOf("hero" to request.str("hero"), "location" to request.str("location"), "object" to request.str("object"),
            "character" to (custom?.str("character") ?: ""), "type" to (custom?.str("type") ?: ""))
        if (values.values.take(3).any { it.isBlank() }) return error()
        val seed = Random(request.toString().hashCode() + stories.size)
        val keys = if (custom != null) listOf("custom", "open", "middle", "end") else listOf("open", "middle", "end")
        val text = keys.joinToString("\n\n") { line(lang, it, seed, values) }
        val story = Story(UUID.randomUUID().toString(), lang, line(lang, "title", seed, values), text,
            values.getValue("hero"), values.getValue("location"), values.getValue("object"))
        return result(story, line(lang, "summary", seed, values))
    }

    /** What happens next to the hero of an earlier story (a generated one or a catalogue book). */
    fun continuation(storyId: String, lang: String): Map<String, Any> {
        val before = find(storyId, lang) ?: return error()
        val values = mapOf("hero" to before.hero, "location" to before.location, "object" to before.thing, "title" to before.title,
            "last" to before.text.substringAfterLast("\n\n").substringAfterLast(". ").trimEnd('.'))
        val seed = Random(storyId.hashCode() + stories.size)
        val text = listOf("next", "middle", "end").joinToString("\n\n") { line(lang, it, seed, values) }
        val story = Story(UUID.randomUUID().toString(), before.lang, line(lang, "nextTitle", seed, values), text,
            before.hero, before.location, before.thing)
        return result(story, line(lang, "nextSummary", seed, values))
    }

    /** Questions on who, where and what of the story, each with its right answer among others from texts.json. */
    fun quiz(storyId: String, lang: String): Map<String, Any> {
        val story = find(storyId, lang) ?: return mapOf("id" to "", "quiz" to "", "result" to 1)
        val seed = Random(storyId.hashCode())
        val others = texts.getAsJsonObject(story.lang).getAsJsonObject("others")
        val questions = listOf("hero" to story.hero, "location" to story.location, "object" to story.thing).joinToString("") { (key, right) ->
            val wrong = others.getAsJsonArray(key).map { it.asString }.filter { !it.equals(right, true) }.shuffled(seed).take(2)
            val answers = (wrong.map { false to it } + (true to right)).shuffled(seed)
                .joinToString("") { (valid, text) -> "<answer isValid=\"$valid\">${xml(text)}</answer>" }
            "<question><ask>${xml(line(story.lang, "ask_$key", seed, mapOf("hero" to story.hero)))}</ask><answers>$answers</answers></question>"
        }
        return mapOf("id" to UUID.nameUUIDFromBytes("quiz-$storyId".toByteArray()).toString(),
            "quiz" to "<quizdata><questions>$questions</questions></quizdata>", "result" to 0)
    }

    private fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** The story read aloud: a tone as long as the story takes to read; for subscribers only (402 otherwise). */
    fun audio(storyId: String, premium: Boolean): StubBackend.Reply {
        val story = stories[storyId] ?: catalogue.story(storyId, "en") ?: catalogue.story(storyId, "fr")
            ?: return StubBackend.Reply(404, "text/plain", ByteArray(0))
        if (!premium) return StubBackend.Reply(402, "text/plain", "subscription required".toByteArray())
        return StubBackend.Reply(200, "audio/wav", StubBackend.wav(storyId, (story.text.split(' ').size / 2).coerceIn(2, 120)))
    }

    /** The device's story count: read (by null), raised (by +1) or reset (by 0). */
    fun count(deviceId: String, change: Int?): Int = when (change) {
        null -> counts[deviceId] ?: 0
        0 -> 0.also { counts[deviceId] = 0 }
        else -> counts.merge(deviceId, change, Int::plus)!!
    }

    fun themes() = mapOf("themes" to themes)
}
