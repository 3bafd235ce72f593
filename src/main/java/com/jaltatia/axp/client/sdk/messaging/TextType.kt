/*
 * Lists the formats an element's text can be declared in.
 */
package com.jaltatia.axp.client.sdk.messaging

enum class TextType {
    PLAINTEXT,
    HTML,
    MARKDOWN
}
