/*
 * Reads and writes the app's Intent extras through paired get and put extensions, so each value is
 * stored and read under one shared key string. When an extra is absent, the getters fall back to a
 * default. Ints become 0 and booleans become false. Hero id and origin become an empty string, and
 * the other strings and the purchase message become null. The put functions return the Intent from
 * putExtra, so they can be chained while building a launch intent.
 */
package app.extensions

import android.content.Intent
import android.os.Build
import android.os.Parcelable
import com.bridano.lorvirio.models.enums.BookType
import com.bridano.lorvirio.scenes.purchase.PurchaseActivity
import access.AccessRights

/**
 * Reads the same key as getBookIdOrNull and the key that putBookIdValue writes.
 */
fun Intent.getBookId(): String? = getStringExtra("com.bridano.lorvirio.BOOK_ID")

fun Intent.getBookType(): BookType {
    // A missing extra passes index 0 to BookType.fromIndex, while putBookType stores type.rawValue
    // under this key.
    val index = getIntExtra("com.bridano.lorvirio.KEY_BOOK_TYPE", 0)
    return BookType.fromIndex(index)
}

fun Intent.getDebugMenuRights(): AccessRights {
    val rights = getIntExtra("com.bridano.lorvirio.KEY_DEBUG_MENU_RIGHTS", 0)
    return AccessRights.fromRawValue(rights)
}

fun Intent.getGiftThemeId(): String? = getStringExtra("com.bridano.lorvirio.KEY_GIFT_THEME_ID")

fun Intent.getHeroId(): String = getStringExtra("com.bridano.lorvirio.KEY_HERO_ID").orEmpty()

fun Intent.getOrigin(): String = getStringExtra("com.bridano.lorvirio.KEY_ORIGIN").orEmpty()

fun Intent.getQuizId(): String? = getStringExtra("com.bridano.lorvirio.KEY_QUIZ_ID")

fun Intent.getQuizValidAnswersCount(): Int = getIntExtra("com.bridano.lorvirio.KEY_QUIZ_VALID_ANSWERS_COUNT", 0)

fun Intent.getWithGiftAnimation(): Boolean = getBooleanExtra("com.bridano.lorvirio.extra.KEY_WITH_GIFT_ANIMATION", false)

fun Intent.putBookType(type: BookType): Intent = putExtra("com.bridano.lorvirio.KEY_BOOK_TYPE", type.rawValue)

fun Intent.putDebugMenuRights(rights: AccessRights): Intent = putExtra("com.bridano.lorvirio.KEY_DEBUG_MENU_RIGHTS", rights.toRawValue())

fun Intent.putGiftThemeId(themeId: String): Intent = putExtra("com.bridano.lorvirio.KEY_GIFT_THEME_ID", themeId)

fun Intent.putHeroId(heroId: String): Intent = putExtra("com.bridano.lorvirio.KEY_HERO_ID", heroId)

fun Intent.putOrigin(origin: String): Intent = putExtra("com.bridano.lorvirio.KEY_ORIGIN", origin)

fun Intent.putQuizId(quizId: String): Intent = putExtra("com.bridano.lorvirio.KEY_QUIZ_ID", quizId)

fun Intent.putQuizValidAnswersCount(count: Int): Intent = putExtra("com.bridano.lorvirio.KEY_QUIZ_VALID_ANSWERS_COUNT", count)

fun Intent.putWithGiftAnimation(value: Boolean): Intent = putExtra("com.bridano.lorvirio.extra.KEY_WITH_GIFT_ANIMATION", value)

fun Intent.getBookIdOrNull(): String? = getStringExtra("com.bridano.lorvirio.BOOK_ID")

/**
 * From API 33 the typed overload is used; older versions use the deprecated untyped call with a
 * safe cast, so a Parcelable of another class also yields null.
 */
fun Intent.getPurchaseMessage(): PurchaseActivity.MessageInfo? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        getParcelableExtra("com.bridano.lorvirio.KEY_PURCHASE_MESSAGE", PurchaseActivity.MessageInfo::class.java)
    } else {
        @Suppress("DEPRECATION")
        getParcelableExtra<Parcelable>("com.bridano.lorvirio.KEY_PURCHASE_MESSAGE") as? PurchaseActivity.MessageInfo
    }

fun Intent.putBookIdValue(bookId: String): Intent = putExtra("com.bridano.lorvirio.BOOK_ID", bookId)

fun Intent.putPurchaseMessage(messageInfo: PurchaseActivity.MessageInfo?): Intent =
    putExtra("com.bridano.lorvirio.KEY_PURCHASE_MESSAGE", messageInfo)
