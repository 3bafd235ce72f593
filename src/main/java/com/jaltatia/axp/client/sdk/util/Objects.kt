/*
 * Identity strings for logs: class simple name plus identity hash in hex, unaffected by overridden
 * hashCode.
 */
package com.jaltatia.axp.client.sdk.util

val Any.objectIdentity: String
    get() = "${this.javaClass.realSimpleName}@${this.identityHashString}"

val Any.identityHashString: String
    get() = Integer.toHexString(System.identityHashCode(this))

/**
 * Anonymous classes are named from their binary name instead of simpleName.
 */
val Class<*>.realSimpleName: String
    get() = if (this.isAnonymousClass) this.name.splitStringLast('.') else this.simpleName
