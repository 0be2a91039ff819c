/*
 * Declares storage for a single, possibly absent, message token string.
 */
package app.auth

interface MessageTokenStore {
    fun getToken(): String?
    fun setToken(token: String)
}
