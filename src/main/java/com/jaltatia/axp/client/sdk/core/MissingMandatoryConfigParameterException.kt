package com.jaltatia.axp.client.sdk.core

/**
 * Exception thrown when a mandatory configuration parameter is missing
 */
class MissingMandatoryConfigParameterException(
    parameterKey: SdkConfigKey
) : ConfigParameterException(parameterKey.name, "Parameter \"${parameterKey.name}\" is required but was not provided.")
