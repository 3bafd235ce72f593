package com.jaltatia.axp.client.sdk.core

/**
 * Exception raise in case of configuration parameter has unexpected value.
 *
 * @param extra Possible additional message about the nature of parameter value error.
 * It may describe why the parameter is invalid.
 */
class InvalidConfigParameterException(parameterName: String, val parameterValue: String, val extra: String? = null)
    : ConfigParameterException(parameterName, "Parameter \"$parameterName\" value $parameterValue is invalid." + (extra ?: "")) {
    /**
     * Uses the key's name and the value's toString(). The extra text is appended right after
     * "invalid." with no space.
     */
    constructor(parameterKey: SdkConfigKey, parameterValue: Any, extra: String? = null)
            : this(parameterKey.name, parameterValue.toString(), extra)
}
