package flags

import config.RemoteConfig

/** Features switched on and off by the remote configuration. */
class FeatureFlags(private val remoteConfig: RemoteConfig) {
    /** The nursery rhymes tab. */
    fun isDiscoveryEnabled(arg: Any?) = remoteConfig.isEnabled("feature_flag_discovery")
}
