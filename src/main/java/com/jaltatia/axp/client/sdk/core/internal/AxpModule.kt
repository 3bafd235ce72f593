/*
 * Lets AxpClientSdkImpl discover modules through ServiceLoader and build one factory per module
 * type.
 */
package com.jaltatia.axp.client.sdk.core.internal

import com.jaltatia.axp.client.sdk.core.AxpModuleType

/**
 * AXP Client SDK module.
 */
internal interface AxpModule {
    val type: AxpModuleType
    fun instantiateFactory(sdk: AxpClientSdkForModules): AxpModuleFactory
}
