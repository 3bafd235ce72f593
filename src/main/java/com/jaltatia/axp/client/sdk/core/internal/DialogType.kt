package com.jaltatia.axp.client.sdk.core.internal

/**
 * Separates dialogs by how their underlying communication object is managed.
 */
internal enum class DialogType {
    /** known by a distributable object, such as text messages or other non-real-time communication entities */
    MESSAGING,
    /** known by an object that is managed through a real-time call leg */
    CALL
}
