/*
 * Decrypts Base64 AES-CBC strings, deriving a 256-bit key on each call by PBKDF2-HMAC-SHA1 with
 * 10000 iterations from the password and seed constants, and taking the IV from the iv constant.
 * decrypt builds a fresh cipher, key and IV per call, so no state is shared between calls, and
 * every failure turns into null.
 */
package app.extensions

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class StringDecryptorHolder {

    companion object AesStringDecryptor {
        private fun createCipher(): Cipher =
            Cipher.getInstance("AES/CBC/PKCS7Padding")

        /**
         * This is the costly step of each decrypt, since all 10000 iterations rerun for every
         * string.
         */
        private fun buildSecretKey(): SecretKeySpec =
            SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(
                    PBEKeySpec(
                        secretPassword.toCharArray(),
                        seed.decodeBase64(),
                        10000,
                        256
                    )
                )
                .encoded
                .let {
                    SecretKeySpec(it, "AES")
                }

        /**
         * AES-CBC needs 16 bytes here; any other length makes cipher.init throw, which decrypt
         * turns into null.
         */
        private fun getIvSpec(): IvParameterSpec =
            IvParameterSpec(
                iv.decodeBase64()
            )

        private fun String.decodeBase64() =
            Base64.decode(this, Base64.DEFAULT)

        private const val iv = "eFQzNFNhR0c1NjMyMUExMQ=="

        private const val seed = "YWlGcjFhOTNTQWZkOGhpRHo="

        /**
         * Changing this, seed or iv changes the key or IV, so strings encrypted before the change
         * then decrypt to null.
         */
        private const val secretPassword = "REPLACE_WITH_SECRET_PASSWORD"

        // Decrypts a Base64 AES/CBC payload with a PBKDF2-derived key; returns null on failure.
        fun decrypt(strToDecrypt: String): String? {
            return try {
                val cipher = createCipher()
                cipher.init(
                    Cipher.DECRYPT_MODE,
                    buildSecretKey(),
                    getIvSpec()
                )
                String(
                    cipher.doFinal(Base64.decode(strToDecrypt, Base64.DEFAULT)),
                    Charsets.UTF_8
                )
            } catch (e: Exception) {
                println("Error while decrypting: $e")
                null
            }
        }
    }
}
