/*
 * Declares plain String aliases naming user session ids and dialog ids.
 */
package com.jaltatia.axp.client.sdk.core.internal

typealias UserSessionId = String

typealias DialogId = String
