/*
 * Orders pages by ascending pageIndex, used to sort a localization's pages.
 */
package app.data

import com.bridano.lorvirio.models.database.Page

class PageIndexComparator : Comparator<Page> {
    override fun compare(o1: Page, o2: Page) = compareValues(o1.pageIndex, o2.pageIndex)
}
