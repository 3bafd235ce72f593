/*
 * Sort directions; each value field holds the lowercase text desc or asc.
 */
package com.jaltatia.axp.client.sdk.core

enum class OrderBy(val value: String) {
    DESCENDING("desc"),
    ASCENDING("asc")
}
