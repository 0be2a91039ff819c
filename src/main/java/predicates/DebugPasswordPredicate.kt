package predicates

import app.mapper.Mapper
import predicate.Predicate

/**
 * Whether the input is the debug menu's password of one access level. The password is the
 * remote config value under key, as the given mapper decrypts it; with no value nothing matches.
 */
class DebugPasswordPredicate(
    private val remoteConfigStringMapper: Mapper<String, String?>,
    private val key: String
) : Predicate<String> {
    override fun apply(arg: String) = remoteConfigStringMapper.map(key)?.let { it == arg } ?: false
}
