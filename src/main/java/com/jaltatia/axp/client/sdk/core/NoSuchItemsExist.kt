package com.jaltatia.axp.client.sdk.core

/**
 * This error is returned when a page iterator attempts to access
 * next/previous pages when no further pages exist
 */
data object NoSuchItemsExist : AxpSdkError
