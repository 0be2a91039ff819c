/*
 * Turns a possibly null book id into a contributor's display name, website and avatar. The book is
 * resolved first, then its contributor through the book's contributorId. Name and website fall
 * back to string resources when pieces are missing.
 */
package app.mapper

import android.content.res.Resources
import app.domain.ModelResolver
import com.bridano.lorvirio.R
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.database.Book
import com.bridano.lorvirio.models.database.Contributor
import com.bridano.lorvirio.models.enums.BookCategory

class ContributorDataMapper(
    private val resources: Resources,
    private val modelResolver: ModelResolver
) : Mapper<String?, ContributorData> {

    /**
     * Books in the MINE category always get the mine-story name, even when a contributor is found.
     * Otherwise a missing contributor or name gives the unknown-name string.
     */
    private fun resolveName(
        book: Book?,
        contributor: Contributor?
    ) = if (book?.category == BookCategory.MINE.rawValue) {
        resources.getString(R.string.book_contributor_name_mine_story)
    } else {
        contributor?.name ?: resources.getString(R.string.book_contributor_name_unknown)
    }

    /**
     * Without a contributor or its websiteUrl, the unknown-url string resource is returned.
     */
    private fun resolveWebsiteUrl(
        contributor: Contributor?
    ) = contributor?.websiteUrl ?: resources.getString(R.string.book_contributor_url_unknown)

    /**
     * Both lookups tolerate null. avatarUrl stays null when there is no contributor, because it has
     * no fallback string.
     */
    override fun map(arg: String?) = modelResolver.let {
        val book = it.getBook(id = arg)
        val contributor = it.getContributor(id = book?.contributorId)
        ContributorData(
            name = resolveName(
                book = book,
                contributor = contributor
            ),
            websiteUrl = resolveWebsiteUrl(
                contributor = contributor
            ),
            avatarUrl = contributor?.avatarUrl
        )
    }
}
