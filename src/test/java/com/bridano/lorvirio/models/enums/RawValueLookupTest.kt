/*
 * Checks that fromIndex on several enums turns a stored raw value into its entry and that an
 * unknown raw value, whether too high, negative or skipped, yields a fixed fallback entry instead
 * of failing.
 */
package com.bridano.lorvirio.models.enums

import com.bridano.lorvirio.models.UpdateInfo.Version.UpdatePriority
import com.bridano.lorvirio.sync.models.SendPromoCodeResult
import com.bridano.lorvirio.sync.models.ValidatePromoCodeResult
import org.junit.Assert.assertEquals
import org.junit.Test

class RawValueLookupTest {

    @Test
    fun storedRawValuesResolveToTheirEntries() {
        assertEquals(ValidatePromoCodeResult.VALID, ValidatePromoCodeResult.fromIndex(0))
        assertEquals(ValidatePromoCodeResult.EXPIRED, ValidatePromoCodeResult.fromIndex(2))
        assertEquals(SendPromoCodeResult.ALREADY_SENT_ONCE, SendPromoCodeResult.fromIndex(2))
        assertEquals(UpdatePriority.IMMEDIATE, UpdatePriority.fromIndex(2))
        assertEquals(CostType.PAID, CostType.fromIndex(1))
        // BookCategory raw values are not a sequence from zero, so 107 and 905 must each map to
        // their own entry.
        assertEquals(BookCategory.NR_CHRISTMAS, BookCategory.fromIndex(107))
        assertEquals(BookCategory.NR_LONG, BookCategory.fromIndex(905))
        assertEquals(Language.CZ, Language.fromIndex(10))
    }

    @Test
    fun unknownRawValuesFallBackToTheSafeEntry() {
        // 4 is outside the known values and falls back to INVALID.
        assertEquals(ValidatePromoCodeResult.INVALID, ValidatePromoCodeResult.fromIndex(4))
        // A negative index falls back to ERROR rather than throwing.
        assertEquals(SendPromoCodeResult.ERROR, SendPromoCodeResult.fromIndex(-1))
        assertEquals(UpdatePriority.NO_UPDATE, UpdatePriority.fromIndex(5))
        // Only 0 and 1 are cost values here, so 2 falls back to FREE.
        assertEquals(CostType.FREE, CostType.fromIndex(2))
        assertEquals(BookVisibility.NONE, BookVisibility.fromIndex(3))
        assertEquals(BookState.NORMAL, BookState.fromIndex(2))
        // 114 lies between defined category values and still maps to UNKNOWN.
        assertEquals(BookCategory.UNKNOWN, BookCategory.fromIndex(114))
        assertEquals(Language.FR, Language.fromIndex(11))
        assertEquals(StoryTextColor.WARM_GRAY, StoryTextColor.fromIndex(4))
        assertEquals(Voice.CHANEL, Voice.fromIndex(4))
    }
}
