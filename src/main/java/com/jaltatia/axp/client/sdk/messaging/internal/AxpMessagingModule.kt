/*
 * Registers messaging as the MESSAGING module type and builds an AxpMessagingFactory bound to the
 * given SDK when asked.
 */
package com.jaltatia.axp.client.sdk.messaging.internal

import com.jaltatia.axp.client.sdk.core.AxpModuleType
import com.jaltatia.axp.client.sdk.core.internal.AxpClientSdkForModules
import com.jaltatia.axp.client.sdk.core.internal.AxpModule
import com.jaltatia.axp.client.sdk.core.internal.AxpModuleFactory

internal class AxpMessagingModule : AxpModule {
    override val type = AxpModuleType.MESSAGING
    /**
     * Each call constructs a new factory.
     */
    override fun instantiateFactory(sdk: AxpClientSdkForModules): AxpModuleFactory = AxpMessagingFactory(sdk)
}
