/*
 * Lifecycle states that a Dialog reports through its status property.
 */
package com.jaltatia.axp.client.sdk.core

enum class DialogStatus {
    PENDING, ACTIVE, TERMINATING, TERMINATED
}
