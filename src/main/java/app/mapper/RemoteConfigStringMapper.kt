/*
 * Reads a remote config string by key and decrypts it. A missing or blank value gives null without
 * calling decrypt.
 */
package app.mapper

import config.RemoteConfig
import app.extensions.StringDecryptorHolder
import app.extensions.nullIfBlank

class RemoteConfigStringMapper(
    private val remoteConfig: RemoteConfig
) : Mapper<String, String?> {

    override fun map(arg: String) = with(StringDecryptorHolder) {
        remoteConfig.getString(key = arg)?.nullIfBlank()?.let { decrypt(it) }
    }
}
