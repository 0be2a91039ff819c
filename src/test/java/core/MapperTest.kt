/*
 * Checks four mappers: a theme becomes a list row by its type and id, a row set becomes a story
 * request, a book id becomes the author shown, and an OkHttp request becomes a curl command. Koin
 * is started with the test Resources before each test and stopped after it.
 */
package core

import android.app.Application
import android.content.res.Resources
import app.magician.Gender
import app.domain.ModelResolver
import app.mapper.ContributorDataMapper
import app.mapper.MagicianDataToGenerateStoryDataMapper
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.Contributor
import com.bridano.lorvirio.models.enums.BookCategory
import app.mapper.MagicianThemeToThemeRowMapper
import app.mapper.Mapper
import app.mapper.RequestToCurlMapper
import com.bridano.lorvirio.R
import com.bridano.lorvirio.models.database.MagicianTheme
import com.bridano.lorvirio.models.enums.CostType
import com.bridano.lorvirio.models.enums.MagicianType
import com.bridano.lorvirio.scenes.magician.models.MagicianData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MapperTest {
    private val resources = RuntimeEnvironment.getApplication().resources
    /**
     * Returns app_name for every id, so each row's detailed title is predictable.
     */
    private val detail = object : Mapper<Int, Int?> { override fun map(arg: Int) = R.string.app_name }
    /**
     * The same detail mapper fills both mapper arguments.
     */
    private val rows = MagicianThemeToThemeRowMapper(detail, detail)

    @Before
    fun koin() {
        startKoin { modules(module { single<Resources> { resources } }) }
    }

    @After
    fun stop() = stopKoin()

    /**
     * Every test theme is paid, so the row's cost can be checked against PAID.
     */
    private fun theme(id: String, type: MagicianType, gender: Gender) = MagicianTheme().apply {
        this.id = id
        this.type = type.rawValue
        this.gender = gender.value
        cost = CostType.PAID.rawValue
    }

    @Test
    fun aThemeBecomesARowByItsTypeAndIdAndAnUnknownOneIsDropped() {
        // A hero theme with id heroWitch maps to the witch title, keeps its cost, and takes
        // app_name as its detailed title from the detail mapper.
        val witch = rows.map(theme("heroWitch", MagicianType.HERO, Gender.FEMALE))!!
        assertEquals(R.string.magician_hero_witch, witch.title)
        assertEquals(CostType.PAID, witch.cost)
        assertEquals(R.string.app_name, witch.hiddenDetailedTitle)
        // An id with no matching hero gives no row.
        assertNull(rows.map(theme("heroNobody", MagicianType.HERO, Gender.FEMALE)))
        // A known id under the UNKNOWN type also gives no row, so both the type and the id must
        // match.
        assertNull(rows.map(theme("heroWitch", MagicianType.UNKNOWN, Gender.FEMALE)))
    }

    @Test
    fun theStoryRequestNamesTheHeroGenderOnlyForAGirlOrABoy() {
        val stories = MagicianDataToGenerateStoryDataMapper(resources)
        // The same row fills all three slots of MagicianData.
        fun data(gender: Gender) = rows.map(theme("heroWitch", MagicianType.HERO, gender)).let { MagicianData(it, it, it) }
        val girl = stories.map(data(Gender.FEMALE))
        // The hero text equals app_name, which is what the detail mapper returns, not the witch
        // title.
        assertEquals(resources.getString(R.string.app_name), girl.hero)
        assertEquals(resources.getString(Gender.FEMALE.titleRes), girl.heroGender)
        // No custom hero data is sent for a non-custom hero.
        assertNull(girl.customHeroData)
        // NO_MATTER names no gender in the request.
        assertNull(stories.map(data(Gender.NO_MATTER)).heroGender)
    }

    @Test
    fun theAuthorShownIsMineForOwnStoriesElseTheContributorOrUnknown() {
        val books = mutableMapOf<String, Book>()
        val author = Contributor().apply { id = "c"; name = "Ann"; websiteUrl = "site"; avatarUrl = "face" }
        // Returns books from the map by id and the contributor only for id c; every other lookup
        // gives null.
        val resolver = object : ModelResolver {
            override fun getBook(id: String?) = books[id]
            override fun getMagicianTheme(id: String?) = null
            override fun getHero(id: String?) = null
            override fun getContributor(id: String?) = author.takeIf { id == "c" }
            override fun getBookLocalization(id: String?) = null
        }
        books["b"] = Book().apply { id = "b"; contributorId = "c" }
        // This book has contributor c as well, so the expected mine-story name shows that the MINE
        // category takes precedence over the contributor.
        books["mine"] = Book().apply { id = "mine"; contributorId = "c"; category = BookCategory.MINE.rawValue }
        val authors = ContributorDataMapper(resources, resolver)

        // For an ordinary book the contributor's name, site and avatar pass through unchanged.
        assertEquals(listOf("Ann", "site", "face"), authors.map("b").run { listOf(name, websiteUrl, avatarUrl) })
        assertEquals(resources.getString(R.string.book_contributor_name_mine_story), authors.map("mine").name)
        // A book id missing from the map gives the unknown-author name instead of failing.
        assertEquals(resources.getString(R.string.book_contributor_name_unknown), authors.map("none").name)
    }

    @Test
    fun aMultipartTextPartIsLoggedAsACurlFormFieldUnderItsName() {
        // The part carries a file name, but the expected curl field uses the part name and the
        // text content.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("title", "title.txt", "Moon".toRequestBody("text/plain".toMediaType())).build()
        val curl = RequestToCurlMapper().map(Request.Builder().url("http://127.0.0.1/upload").post(body).build())
        // The curl text is the failure message, so a failing run shows the whole command.
        assertTrue(curl, curl.contains("--form 'title=Moon'"))
    }
}
