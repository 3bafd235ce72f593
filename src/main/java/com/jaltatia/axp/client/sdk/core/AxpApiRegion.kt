package com.jaltatia.axp.client.sdk.core

// Possible values of API region in [com.jaltatia.axp.client.sdk.core.AxpSdkConfig].
object AxpApiRegion {
    /**
     * Each code is meant to be passed as host to configureSdk, which then appends the cloud domain
     * suffix.
     */
    const val NORTH_AMERICA = "na"
    const val SOUTH_AMERICA = "sa"
    const val UNITED_KINGDOM = "uk"
    const val EUROPE = "eu"
    const val ASIA_PACIFIC = "ap"
    const val AUSTRALIA = "au"
    const val CANADA = "ca"
}
