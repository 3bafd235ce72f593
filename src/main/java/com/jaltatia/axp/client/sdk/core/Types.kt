/*
 * LogLevel is only another name for Int, so no range is enforced.
 */
package com.jaltatia.axp.client.sdk.core

typealias LogLevel = Int
