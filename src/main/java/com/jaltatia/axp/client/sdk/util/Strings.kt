/*
 * String helpers for taking a suffix and decoding Base64 text.
 */
package com.jaltatia.axp.client.sdk.util

import java.nio.charset.StandardCharsets
import okio.ByteString.Companion.decodeBase64

/**
 * If c is absent, lastIndexOf gives -1, so the whole string is returned; for example, "a.b.c" with
 * '.' gives "c".
 */
fun String.splitStringLast(c: Char): String = substring(lastIndexOf(c) + 1)

fun String.decodeBase64Utf8String(): String? =
    this.decodeBase64()?.string(StandardCharsets.UTF_8)
