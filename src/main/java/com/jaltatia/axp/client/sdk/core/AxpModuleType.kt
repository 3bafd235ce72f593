package com.jaltatia.axp.client.sdk.core

/**
 * Enumeration that determines all possible SDK module types.
 */
enum class AxpModuleType {
    /**
     * Loaded modules are reported as a set of these through AxpClientSdk.modules.
     */
    MESSAGING,
    CALLING,
    SCREEN_SHARING
}
