package com.jaltatia.axp.client.sdk.core

/**
 * Base type for failure result of AXP function invocation
 */
interface AxpSdkError
