/*
 * Builds a BookData for a book key by resolving the book, its localization and that localization's
 * pages. Each page becomes a TextView, and some of them get a randomly chosen decoration drawable.
 * The decoration pools are instance fields, so picks made while loading one book carry over to
 * later calls on the same GetBook. A missing book or localization ends the run with null before
 * any pages are loaded.
 */
package com.bridano.lorvirio.usecases

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.TextView
import app.book.model.BookData
import app.extensions.dpToPx
import app.extensions.dropLast
import app.mapper.Mapper
import app.domain.BookRepository
import app.domain.ModelResolver
import usecase.SuspendUseCase
import usecase.UseCase
import androidx.core.content.ContextCompat
import com.bridano.lorvirio.R
import com.bridano.lorvirio.mappers.models.ContributorData
import com.bridano.lorvirio.models.database.BookLocalization
import com.bridano.lorvirio.models.database.Page
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.random.Random

class GetBook(
    private val context: Context,
    private val modelResolver: ModelResolver,
    private val bookRepository: BookRepository,
    private val pageToTextViewMapper: Mapper<Page, TextView>,
    private val getBookLocalization: SuspendUseCase<String, BookLocalization?>,
    private val getReaderContributor: SuspendUseCase<String, ContributorData>,
    dispatcher: CoroutineDispatcher
) : UseCase<String, BookData?>(dispatcher) {

    private companion object {
        const val CHANCE_DRAWABLE_SHOW_HORIZONTAL = 10f
    }

    /**
     * Pool of drawables not yet used for bottom decorations; nextDrawableId moves each pick from
     * here into usedHorizontalDrawableIds.
     */
    private val horizontalDrawableIds = mutableListOf(
        R.drawable.ic_decoration_star_1,
        R.drawable.ic_decoration_star_2,
        R.drawable.ic_decoration_star_3,
        R.drawable.ic_decoration_star_4,
        R.drawable.ic_decoration_star_5,
        R.drawable.ic_decoration_star_6,
        R.drawable.ic_decoration_star_7,
        R.drawable.ic_decoration_star_8,
        R.drawable.ic_decoration_cloud_1,
        R.drawable.ic_decoration_cloud_3,
        R.drawable.ic_decoration_cloud_2,
        R.drawable.ic_decoration_cloud_sun
    )

    private val usedHorizontalDrawableIds = mutableListOf<Int>()

    private val verticalDrawableIds = mutableListOf(
        R.drawable.ic_decoration_star_8,
        R.drawable.ic_decoration_cloud_1,
        R.drawable.ic_decoration_cloud_3,
        R.drawable.ic_decoration_cloud_2,
        R.drawable.ic_decoration_cloud_sun,
        R.drawable.ic_decoration_moon_1,
        R.drawable.ic_decoration_moon_2,
        R.drawable.ic_decoration_moon_3,
        R.drawable.ic_decoration_moon_4
    )

    private val usedVerticalDrawableIds = mutableListOf<Int>()

    /**
     * True when a random integer from 0 to 100 inclusive falls below this/outOf*100; for example,
     * 25f.rollChance(100f) succeeds for 25 of the 101 possible values.
     */
    private fun Float.rollChance(outOf: Float): Boolean {
        return (0..100).random(Random) < this / outOf * 100
    }

    /**
     * Draws without repetition: each pick moves from its pool to the matching used list. The pool
     * is refilled from the used list only once it is empty, so every id in a pool appears once
     * before any id repeats.
     */
    private fun nextDrawableId(isVertical: Boolean): Int {
        val drawableIds = if (isVertical) verticalDrawableIds else horizontalDrawableIds
        val usedDrawableIds = if (isVertical) usedVerticalDrawableIds else usedHorizontalDrawableIds

        if (drawableIds.isEmpty()) {
            drawableIds.addAll(usedDrawableIds)
            usedDrawableIds.clear()
        }

        val drawableId = drawableIds[Random.nextInt(0, drawableIds.size)]

        usedDrawableIds.add(drawableId)
        drawableIds.remove(drawableId)

        return drawableId
    }

    private fun applyDrawable(isVertical: Boolean, drawable: Drawable, tv: TextView) {
        // Only consulted for vertical drawables, where 0 puts the drawable on the left and 1 on
        // the right; horizontal ones always go to the bottom.
        val side = Random.nextInt(0, 2)

        if (!isVertical) tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, drawable)
        else if (side == 0) tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        else if (side == 1) tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)

        tv.compoundDrawablePadding = 8.dpToPx()
    }

    private fun setRandomDrawable(tv: TextView) {
        if (CHANCE_DRAWABLE_SHOW_HORIZONTAL.rollChance(CHANCE_DRAWABLE_SHOW_HORIZONTAL)) {
            ContextCompat.getDrawable(context, nextDrawableId(false))?.also { drawable ->
                applyDrawable(false, drawable, tv)
            }
        }
    }

    override suspend fun suspendRun(arg: String): BookData? {
        val book = modelResolver.getBook(arg) ?: return null
        val localization = getBookLocalization[book.id] ?: return null
        val pages = bookRepository.getPages(localization.id)
        val pageTvs = pages.map { page -> pageToTextViewMapper.map(page) }
        // Only the pages left by dropLast() get a chance at a decoration, while pageTvs itself
        // keeps every page for BookData.
        pageTvs.dropLast().forEach(::setRandomDrawable)

        return BookData(
            book,
            getReaderContributor[book.id],
            localization,
            pageTvs
        )
    }

}
