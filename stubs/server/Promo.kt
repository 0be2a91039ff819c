// Part of the backend stand-in (see StubBackend.kt): promo codes. A code is made per device and "mailed": the
// mail goes to the outbox (and the console), as no mail can leave this machine. Answers are the app's raw values:
// send 0 error, 1 sent, 2 already sent once; validate 0 valid, 1 already used, 2 expired, 3 invalid.
package stubs.server

import java.security.SecureRandom
import java.util.concurrent.TimeUnit

class Promo {
    class Code(val code: String, val deviceId: String, val email: String, val issued: Long, var usedBy: String? = null)
    class Mail(val to: String, val lang: String, val text: String)

    private val codes = mutableMapOf<String, Code>()
    val outbox = mutableListOf<Mail>()

    @Synchronized
    fun send(deviceId: String, email: String, lang: String): Int {
        if (deviceId.isBlank() || !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(email)) return 0
        if (codes.values.any { it.deviceId == deviceId }) return 2
        val random = SecureRandom()
        val code = (1..8).map { ALPHABET[random.nextInt(ALPHABET.length)] }.joinToString("")
        codes[code] = Code(code, deviceId, email, System.currentTimeMillis())
        val text = if (lang.startsWith("fr")) "Votre code promo : $code (valable $DAYS jours)" else "Your promo code: $code (valid $DAYS days)"
        outbox += Mail(email, lang, text)
        println("[stub backend] mail to $email: $text")
        return 1
    }

    /** The first device that redeems a code owns it; a refresh only checks again and never redeems. */
    @Synchronized
    fun validate(code: String, deviceId: String, refresh: Boolean): Int {
        val found = codes[code] ?: return 3
        return when {
            System.currentTimeMillis() - found.issued > TimeUnit.DAYS.toMillis(DAYS) -> 2
            found.usedBy == deviceId -> 0
            found.usedBy != null -> 1
            refresh -> 3
            else -> 0.also { found.usedBy = deviceId }
        }
    }

    private companion object {
        const val ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        const val DAYS = 30L
    }
}
